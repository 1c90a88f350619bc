package de.fenrevia.funke_newsapp.presentation.page.search

import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort

/**
 * Interface to pass search results to caller.
 */
interface SearchApiResult {
    /**
     * Called with the root ressort that holds the search results.
     */
    fun onResult(resort: RootRessort)
}
