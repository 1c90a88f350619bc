/*
 * Drives search end to end under Robolectric against a local NewsBackend. Each test launches the
 * app past onboarding, then either submits a term through the search sheet or opens a hit, and
 * idles the main looper until the screen dump or the fragment state shows the outcome. The tests
 * cover the hit list and the search history, the paywall with a purchase that does not go through,
 * the offline snackbar on the article pager, and the font screen, whose choice is written both to
 * a preference and to the article's cookie.
 */
package de.fenrevia.funke_newsapp

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen.NativeScreenHandler
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment
import de.fenrevia.funke_newsapp.presentation.page.paywall.modal.PaywallModal
import de.fenrevia.funke_newsapp.presentation.page.search.SearchResultFragment

import newsbackend.NewsBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Port 0 lets the backend take a free port. JUnit builds a new instance for every test method,
     * so each test gets its own backend, which stopBackend stops afterwards.
     */
    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun twoWordsGiveTheBackendsHitsWhichTheHistoryKeepsAndAnEmptySearchDoesNothing() {
        val activity = launchOnboarded()
        val field = searchSheet(activity).findViewById<EditText>(R.id.search_edit_text)

        // Input of only spaces must not add a result fragment. The check runs straight after
        // submit, without idling.
        submit(activity, field, "   ")
        assertTrue(activity.supportFragmentManager.fragments.none { it is SearchResultFragment })

        submit(activity, field, "hafen stadt")
        // The wait is on the hit count text, not the fragment, so the hits have loaded before the
        // screen is read. The answer for both words holds exactly the two articles checked below
        // and not the Derbysieg one.
        idleUntil { LaunchApp.screen(activity).contains("2 Treffer für") }
        val screen = LaunchApp.screen(activity)
        assertTrue(screen, screen.contains("Fragment: SearchResultFragment"))
        assertTrue(screen, screen.contains("\"Hafenfest lockt Tausende an die Kaje\"") && screen.contains("Was die Mieten in der Stadt wirklich treibt"))
        assertFalse(screen, screen.contains("Derbysieg"))

        // the search opened again lists the term once; a tap searches it again
        val history = searchSheet(activity).findViewById<RecyclerView>(R.id.rv_search_history)
        // Idling lets the reopened sheet lay out its history rows before getChildAt reads them.
        idleMainLooper()
        assertEquals(1, history.adapter!!.itemCount)
        assertEquals("hafen stadt", history.getChildAt(0).findViewById<TextView>(R.id.tv_search_history_term).text.toString())
        history.getChildAt(0).performClick()
        // A tap on the row runs the search again and adds a second result fragment instead of
        // replacing the first. The item count staying at 1 shows that the repeated term is not
        // stored twice.
        idleUntil { activity.supportFragmentManager.fragments.count { it is SearchResultFragment } == 2 }
        assertEquals(1, history.adapter!!.itemCount)
    }

    @Test
    fun aPremiumArticleShowsThePaywallAndAPurchaseAttemptEndsUnpaidWithThePaywallStaying() {
        val activity = launchOnboarded()
        // The Plus article among the Mieten hits is opened. Its paywall is a child fragment of the
        // article, so the wait looks in the article's fragment manager.
        val article = openHit(activity, "Mieten", "Was die Mieten in der Stadt wirklich treibt")
        idleUntil { article.childFragmentManager.fragments.any { it is PaywallFragment } }
        assertTrue(activity.findViewById<View>(R.id.paywallButtonTestPlus).isShown)

        // the article page asks for the payment modal, where the reader tries to buy
        val page = shadowOf(article.requireView().findViewById<WebView>(R.id.article_web_view))
        (page.getJavascriptInterface("nativeScreenHandler") as NativeScreenHandler).postMessage("""{"action":"openCustomModal","type":"payment"}""")
        // The modal is found by its class name used as the tag. The wait ends once the bridge call
        // has committed it.
        idleUntil { activity.supportFragmentManager.findFragmentByTag(PaywallModal::class.java.name) != null }
        val modal = activity.supportFragmentManager.findFragmentByTag(PaywallModal::class.java.name)!!
        // The modal's own paywall is inflated in a later pass, so its button is waited for on its
        // own.
        idleUntil { modal.view?.findViewById<View>(R.id.paywallButtonTestPlus) != null }
        modal.requireView().findViewById<View>(R.id.paywallButtonTestPlus).performClick()
        LaunchApp.settle(activity)

        // After the attempt settles, the purchase flag stays false and both paywalls remain: the
        // one in the modal's container and the one in the article.
        assertFalse(ConfigurationManager.getInstance().userHasInAppPurchase)
        assertTrue(modal.isVisible)
        assertTrue(modal.childFragmentManager.findFragmentById(R.id.paywall_modal_container) is PaywallFragment)
        assertTrue(article.childFragmentManager.fragments.any { it is PaywallFragment })
    }

    @Test
    fun theArticlePagerTellsOfALostConnectionAndRecoversOnceTheNetworkIsBack() {
        val activity = launchOnboarded()
        openHit(activity, "Theater", "Theater eröffnet Saison mit Komödie")
        val pager = activity.findViewById<View>(R.id.article_viewpager)
        // Each call sends a new ACTION_DOWN to the pager. The asserts expect it to be consumed
        // only while the network is back.
        val touch = { pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)) }
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!

        // the host: the network loses its internet access and Android tells the registered callbacks
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        // Idling puts the changed capabilities in place before the callbacks hear of the loss.
        idleMainLooper()
        // The loop runs over a copy of the registered callbacks, so registration changes made
        // during the calls do not affect it.
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(network) }
        // This is the expected line as the screen dump writes it: the view id, then the text
        // shown.
        val offline = "#snackbar_text  \"Keine Internetverbindung\""
        idleUntil { LaunchApp.screen(activity).contains(offline) }
        assertTrue(LaunchApp.screen(activity), LaunchApp.screen(activity).contains(offline))
        assertFalse(touch())

        // Connectivity is restored in the shadow before onAvailable is sent, which is the order in
        // which Android reports it.
        LaunchApp.online()
        idleMainLooper()
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onAvailable(network) }
        idleUntil { !LaunchApp.screen(activity).contains(offline) }
        assertFalse(LaunchApp.screen(activity).contains(offline))
        assertTrue(touch())
    }

    @Test
    fun aLoadedArticleOffersTheFontScreenWhoseLargeSizeIsStoredAndSetAsTheArticlesCookie() {
        val activity = launchOnboarded()
        val page = openHit(activity, "Theater", "Theater eröffnet Saison mit Komödie").webView!!
        // The font area stays hidden until the page reports that it has finished loading.
        assertFalse(activity.findViewById<View>(R.id.font_change_click_area).isShown)

        // the host: the article's page has finished loading
        val url = shadowOf(page).lastLoadedUrl
        // Robolectric loads no pages, so onPageFinished is called by hand with the last loaded
        // URL. The cookie below is read for that same URL.
        shadowOf(page).webViewClient.onPageFinished(page, url)
        activity.tap("#font_change_click_area")
        activity.awaitScreen { "Fragment: ArticleFontManageFragment" in it }
        activity.tap("Groß")
        activity.tap("Speichern")
        activity.awaitScreen { "Fragment: ArticleFontManageFragment" !in it }
        idleMainLooper()

        // Choosing Groß stores 2 under key_article_font_size, where 1 is what the read would
        // return if nothing had been stored. It also sets pp_fs=2 for the article's URL.
        assertEquals(2L, App.getComponent().dataModule.sharedPreferencesModule.getLongSynchronously("key_article_font_size", 1L))
        assertTrue(CookieManager.getInstance().getCookie(url).contains("pp_fs=2"))
    }
}
