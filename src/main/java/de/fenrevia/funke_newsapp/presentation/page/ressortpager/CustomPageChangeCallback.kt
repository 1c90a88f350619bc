/*
 * ViewPager2 calls onPageSelected for each newly selected page. The fragment activates that
 * position first; tracking then reads the fragment's current item rather than the position passed
 * in.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager

import androidx.viewpager2.widget.ViewPager2
import de.fenrevia.funke_newsapp.App

/**
 * Activates the ressort page that is swiped or tapped to and reports it to tracking.
 */
internal class CustomPageChangeCallback(private val fragment: RessortPagerFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        fragment.maybeActivateFragment(position)
        App.getComponent().dataModule.trackingRepository.trackRessort(fragment.viewPagersCurrentItem)
    }
}
