/*
 * Opens a given fragment bottom in, bottom out on the activity, as a (Fragment) -> Unit callback.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.fragment.app.Fragment

internal class OpenInBottomLambda(val activity: MainActivityNew) : (Fragment) -> Unit {
    override fun invoke(p1: Fragment) {
        activity.openFragmentBottomInBottomOut(p1)
    }
}
