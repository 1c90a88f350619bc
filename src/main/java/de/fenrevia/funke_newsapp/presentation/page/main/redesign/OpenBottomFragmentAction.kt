/*
 * Wraps MainActivity's bottom-in, bottom-out fragment opening in a function value that takes the
 * fragment to show.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.fragment.app.Fragment

internal class OpenBottomFragmentAction(
    private val activity: MainActivity
) : (Fragment) -> Unit {
    override fun invoke(fragment: Fragment) {
        activity.openFragmentBottomInBottomOut(fragment)
    }

}
