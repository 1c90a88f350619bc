/*
 * Declares a callback that receives a RootRessort when a result is ready.
 */
package de.fenrevia.funke_newsapp.util.bottomsheet

import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort

interface SearchApiResult {

    fun onResult(resort: RootRessort)

}
