/*
 * Adapts openFragmentBottomInBottomOut on the activity into a function value, so it can be passed
 * wherever a (Fragment) -> Unit is expected.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.fragment.app.Fragment

class OpenFragmentBottomInBottomOutAction(private val activity: MainActivity) :
    (Fragment) -> Unit {
    override fun invoke(fragment: Fragment) {
        activity.openFragmentBottomInBottomOut(fragment)
    }
}
