package de.fenrevia.funke_newsapp.presentation.page.website

import android.webkit.WebView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.ScreenHostActivity
import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortType
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerAdapter
import de.fenrevia.funke_newsapp.useEdition

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebRessortFragmentTest {

    @Test
    fun loadsTheSectionUrlThatTheRessortPagerHandsItOnceActivated() {
        useEdition("http://127.0.0.1:9/nord")
        val activity = Robolectric.buildActivity(ScreenHostActivity::class.java).setup().get()
        val adapter = RessortPagerAdapter(activity.supportFragmentManager, activity.lifecycle)
        adapter.setData(listOf(
            RessortItemViewModel("Home", "home", RessortType.Web, "http://127.0.0.1:9/nord/home", false),
            RessortItemViewModel("Sport", "sport", RessortType.Web, "http://127.0.0.1:9/nord/sport", false)
        ))

        val pages = (0..1).map { adapter.createFragment(it) as WebRessortFragment }
        pages.forEach { activity.supportFragmentManager.beginTransaction().add(R.id.main_fragment_container, it).commitNow() }
        idleMainLooper()
        val webViews = pages.map { shadowOf(it.requireView().findViewById<WebView>(R.id.website_webview)) }

        assertTrue(webViews[0].lastLoadedUrl, webViews[0].lastLoadedUrl.startsWith("http://127.0.0.1:9/nord/home?"))
        assertNull(webViews[1].lastLoadedUrl)
        assertEquals(1, adapter.getResortIndexById("sport"))

        adapter.maybeActivateFragment(1)
        assertTrue(webViews[1].lastLoadedUrl, webViews[1].lastLoadedUrl.startsWith("http://127.0.0.1:9/nord/sport?"))
        assertTrue(webViews[1].lastAdditionalHttpHeaders.containsKey("X-Platform"))
    }
}
