package de.fenrevia.funke_newsapp.presentation.page.ressortpager


import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.ScreenHostActivity
import de.fenrevia.funke_newsapp.idleUntil
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel
import de.fenrevia.funke_newsapp.util.Util

import newsbackend.NewsBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RessortPagerTabsTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun eachTabOpensTheStoredOrElseTheDefaultSubRessortOfItsSection() {
        val activity = Robolectric.buildActivity(ScreenHostActivity::class.java).setup().get()
        val sportKey = Util.getRessortIdKey("sport")
        val prefs = App.getComponent().dataModule.sharedPreferencesModule

        var tabs = openNewsTabs(activity)
        assertEquals(listOf("Startseite", "Politik", "Sport", "Kultur", "Lokales", "Plus"), tabs.map { it.ressortTitle })
        assertTrue(tabs[1].url, tabs[1].url.endsWith("/politik/?format=html"))
        assertTrue(tabs[2].url, tabs[2].url.endsWith("/fussball/?format=html"))
        assertEquals(listOf(false, false, true, false, true, false), tabs.map { it.shouldShowRegionSelectionItem })
        assertEquals("fussball", prefs.getStringSynchronously(sportKey))

        // the reader picks another region of Sport; the pager built next opens that one
        prefs.putStringSynchronously(sportKey, "handball")
        tabs = openNewsTabs(activity)
        assertTrue(tabs[2].url, tabs[2].url.endsWith("/handball/?format=html"))
    }

    /**
     * Opens the News screen as the bottom navigation does and waits for the tabs its pager builds from the
     * structure the backend serves.
     */
    private fun openNewsTabs(activity: ScreenHostActivity): List<RessortItemViewModel> {
        activity.openMainFragment("News")
        val pager = {
            activity.supportFragmentManager.findFragmentByTag("News")?.childFragmentManager
                ?.findFragmentByTag(RessortPagerFragment.TAG) as RessortPagerFragment?
        }
        idleUntil { (pager()?.viewPagerAdapter?.itemCount ?: 0) > 0 }
        val adapter = pager()!!.viewPagerAdapter
        return (0 until adapter.itemCount).map { adapter.getDataAtPosition(it)!! }
    }
}
