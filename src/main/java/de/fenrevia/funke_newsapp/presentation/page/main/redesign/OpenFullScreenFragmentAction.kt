/*
 * Wraps MainActivity's full-screen fragment opening in a function value that takes the fragment to
 * show.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.fragment.app.Fragment

internal class OpenFullScreenFragmentAction(
    private val activity: MainActivity
) : (Fragment) -> Unit {
    override fun invoke(fragment: Fragment) {
        activity.openFragmentFullScreen(fragment)
    }
}
