/*
 * Opens a given fragment full screen on the activity, as a (Fragment) -> Unit callback.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.fragment.app.Fragment

internal class OpenFullScreenLambda(val activity: MainActivityNew) : (Fragment) -> Unit {
    override fun invoke(p1: Fragment) {
        activity.openFragmentFullScreen(p1)
    }
}
