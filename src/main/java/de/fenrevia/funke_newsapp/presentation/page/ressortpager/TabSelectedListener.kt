/*
 * Only the tab's custom view is restyled; the null-safe call skips tabs without one. Reselecting a
 * tab hands the scroll to the fragment with the tab's position.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager

import android.graphics.drawable.Drawable
import com.google.android.material.tabs.TabLayout

/**
 * Moves the selected background onto the chosen tab; choosing the shown tab again scrolls its page to the top.
 */
internal class TabSelectedListener(
    private val selectedBackground: Drawable?,
    private val fragment: RessortPagerFragment
) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        tab.customView?.background = selectedBackground
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // Null clears the background entirely rather than restoring a default one.
        tab.customView?.background = null
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        fragment.scrollToRessort(tab.position)
    }
}
