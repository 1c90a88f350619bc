package de.fenrevia.funke_newsapp

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.test.platform.app.InstrumentationRegistry

import com.google.android.material.tabs.TabLayout

import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment

import newsbackend.NewsBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theNewsTabShowsTheBackendsSectionsAsTabsEachOnItsPageAndPlusAndSpieleTheirPages() {
        val activity = launchOnboarded()
        // This is a lambda, not a value, because the fragment is looked up again on each call and
        // may not exist yet.
        val pager = { activity.supportFragmentManager.findFragmentByTag("News") as RessortPagerFragment? }
        // The sections come from the backend, so the test waits until the adapter has at least
        // one; a missing pager counts as zero.
        idleUntil { (pager()?.viewPagerAdapter?.itemCount ?: 0) > 0 }
        val tabs = pager()!!.requireView().findViewById<TabLayout>(R.id.pager_tab_layout)
        // Finds a page by the tag the pager gives its child fragments: "f" followed by the item
        // id. For example, item id 3 gives the tag f3.
        val page = { position: Int -> shadowOf(webView(pager()!!.childFragmentManager.findFragmentByTag("f${pager()!!.viewPagerAdapter.getItemId(position)}"))) }
        val ressorts = "${backend.url()}/edition/nord/ressort"

        // a section's page is loaded once its tab is chosen; Sport opens its default region
        assertNull(page(1).lastLoadedUrl)
        // Pairs each tab position with its label and the ressort path its page must load; Lokales
        // opens hafen.
        listOf("Startseite" to "start", "Politik" to "politik", "Sport" to "fussball", "Kultur" to "kultur",
            "Lokales" to "hafen", "Plus" to "plus-artikel").forEachIndexed { position, (title, path) ->
            val tab = tabs.getTabAt(position)!!
            assertEquals(title, tab.customView!!.findViewById<TextView>(R.id.tab_text).text.toString())
            tab.view.performClick()
            // Idling the main looper lets the tab selection reach the page before its URL is read.
            idleMainLooper()
            // The URL must start with the section path followed by ?format=html&, so more
            // parameters may follow. On failure, the message shows the actual URL.
            assertTrue(page(position).lastLoadedUrl, page(position).lastLoadedUrl.startsWith("$ressorts/$path/?format=html&"))
            assertTrue(page(position).lastAdditionalHttpHeaders.containsKey("X-Platform"))
        }

        // Plus and Spiele are also bottom bar tabs. After each tap, the page checked is the last
        // visible fragment of the activity's own manager.
        mapOf("Plus" to "$ressorts/plus-artikel/?", "Spiele" to "$ressorts/app-page/games/?").forEach { (title, url) ->
            bottomTab(activity, title).performClick()
            idleMainLooper()
            val shown = activity.supportFragmentManager.fragments.last { it.isVisible }
            assertTrue(shadowOf(webView(shown)).lastLoadedUrl.startsWith(url))
        }
    }

    @Test
    fun aLinkOpensItsArticleAndASectionLinkReachingTheRunningAppItsSection() {
        val link = backend.url().replace("https://", "nachrichten://")
        val activity = launchOnboarded("$link/edition/nord/article/politik/article103/haushalt-103.html")
        idleUntil { shownPageUrl(activity) != null }
        assertEquals("${backend.url()}/edition/nord/article/politik/article103/haushalt-103.html", shownPageUrl(activity))

        // the app runs on (singleTask), so Android hands the next link to the same activity
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
            Intent(Intent.ACTION_VIEW, Uri.parse("$link/edition/nord/ressort/kultur/")))
        // The test waits for the kultur URL specifically, because the article from the first link
        // stays shown until the new intent takes effect.
        idleUntil { shownPageUrl(activity)?.endsWith("/kultur/") == true }
        assertEquals("${backend.url()}/edition/nord/ressort/kultur/", shownPageUrl(activity))
    }

    private fun bottomTab(activity: MainActivity, title: String): View {
        val found = ArrayList<View>()
        activity.mainBottomSheetView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        // The text view with id tab_title sits two levels below the clickable tab, so its
        // grandparent is returned. first throws when no title view has that id.
        return found.first { it.id == R.id.tab_title }.parent.parent as View
    }
}
