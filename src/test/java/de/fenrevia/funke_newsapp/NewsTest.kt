package de.fenrevia.funke_newsapp

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.test.platform.app.InstrumentationRegistry

import com.google.android.material.tabs.TabLayout

import de.fenrevia.audioplayer.notification.MediaPlayerService
import de.fenrevia.audioplayer.notification.PlayerBroadCastReceiver
import de.fenrevia.audioplayer.player.AudioPlayer
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.audio.AudioHandler
import de.fenrevia.funke_newsapp.presentation.page.article.article.UrlFragment
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment

import java.net.URL

import newsbackend.NewsBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        val pager = { activity.supportFragmentManager.findFragmentByTag("News") as RessortPagerFragment? }
        idleUntil { (pager()?.viewPagerAdapter?.itemCount ?: 0) > 0 }
        val tabs = pager()!!.requireView().findViewById<TabLayout>(R.id.pager_tab_layout)
        val page = { position: Int -> shadowOf(webView(pager()!!.childFragmentManager.findFragmentByTag("f$position"))) }
        val ressorts = "${backend.url()}/edition/nord/ressort"

        // a section's page is loaded once its tab is chosen; Sport opens its default region
        assertNull(page(1).lastLoadedUrl)
        listOf("Startseite" to "start", "Politik" to "politik", "Sport" to "fussball", "Kultur" to "kultur",
            "Lokales" to "hafen", "Plus" to "plus-artikel").forEachIndexed { position, (title, path) ->
            val tab = tabs.getTabAt(position)!!
            assertEquals(title, tab.customView!!.findViewById<TextView>(R.id.tab_text).text.toString())
            tab.view.performClick()
            idleMainLooper()
            assertTrue(page(position).lastLoadedUrl, page(position).lastLoadedUrl.startsWith("$ressorts/$path/?format=html&"))
            assertTrue(page(position).lastAdditionalHttpHeaders.containsKey("X-Platform"))
        }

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
        idleUntil { shownPageUrl(activity)?.endsWith("/kultur/") == true }
        assertEquals("${backend.url()}/edition/nord/ressort/kultur/", shownPageUrl(activity))
    }

    @Test
    fun aPagesPlayShowsTheMiniPlayerWithTheItemAndTheNotificationsPausePausesIt() {
        val article = "/edition/nord/article/kultur/article106/theater-106.html"
        val activity = launchOnboarded(backend.url().replace("https://", "nachrichten://") + article)
        idleUntil { shownPageUrl(activity) != null }
        val page = shadowOf(webView(activity.supportFragmentManager.fragments.last()))

        // the page's audio button hands its item to the bridge
        val play = Regex("JSON\\.stringify\\((.*?)\\)\\)").find(URL(backend.url() + article).readText())!!.groupValues[1]
        (page.getJavascriptInterface(AudioHandler.NAME) as AudioHandler).postMessage(play.replace("&quot;", "\"").replace("&amp;", "&"))
        val player = AudioPlayer.getInstance(activity)
        activity.awaitScreen { player.isPlaying() } // the player's own thread runs on the clock, which has to move

        val miniPlayer = activity.mainBottomSheetView.audioPlayerView
        assertTrue(player.isPlaying())
        assertTrue(miniPlayer.isShown)
        assertEquals("Theater eröffnet Saison mit Komödie (Audio)",
            miniPlayer.findViewById<TextView>(de.fenrevia.audioplayer.R.id.audioPlayerTitles).text.toString())

        // Android starts the player's service, which shows the notification, and hands its pause to the manifest's
        // receiver (Robolectric delivers explicit broadcasts only to receivers registered with a matching filter)
        val started = mutableListOf<Intent>()
        val playerStart = { started.firstOrNull { it.component?.className == MediaPlayerService::class.java.name } }
        idleUntil { generateSequence { shadowOf(activity.application).nextStartedService }.toCollection(started); playerStart() != null }
        val service = Robolectric.buildService(MediaPlayerService::class.java, playerStart()).create().startCommand(0, 1).get()
        val pause = shadowOf(service).lastForegroundNotification.actions.first { it.title == "Pause" }
        PlayerBroadCastReceiver().onReceive(activity.application, shadowOf(pause.actionIntent).savedIntent)
        idleUntil { !player.isPlaying() }
        // paused, not played to its end
        assertFalse(player.isPlaying() || player.getExoPlayer().playWhenReady)
    }

    private fun webView(fragment: Fragment?): WebView =
        fragment!!.requireView().findViewById(if (fragment is UrlFragment) R.id.article_web_view else R.id.website_webview)

    /** The page that the shown article screen handed its WebView, without the parameters the app adds. */
    private fun shownPageUrl(activity: MainActivity): String? = (activity.supportFragmentManager.fragments.lastOrNull() as? UrlFragment)
        ?.let { shadowOf(webView(it)).lastLoadedUrl?.substringBefore('?') }

    private fun bottomTab(activity: MainActivity, title: String): View {
        val found = ArrayList<View>()
        activity.mainBottomSheetView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        return found.first { it.id == R.id.tab_title }.parent.parent as View
    }
}
