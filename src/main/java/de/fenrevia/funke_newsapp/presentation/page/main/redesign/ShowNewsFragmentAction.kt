/*
 * Finds the fragment tagged "News" and, if it exists, asks it to activate its page at index 0.
 * When no fragment with that tag is found, the action does nothing.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment

class ShowNewsFragmentAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        (activity.supportFragmentManager.findFragmentByTag("News") as RessortPagerFragment?)?.let {
            it.maybeActivateFragment(0)
        }
    }
}
