/*
 * Covers sign-in, sign-out, the account sheet, the app rating prompt and a failed login, all
 * against a local NewsBackend. Before each test a browser is installed and the app is launched
 * past onboarding. The section page's openLogin message then leads to a login that browse
 * completes with the given form fields. browse returns null when the flow ends and the page text
 * when an error stays on screen. Sign-in state is read from the user repository. Whether an
 * article is unlocked is judged from what the backend serves for the URL the app gave the article
 * WebView.
 */
package de.fenrevia.funke_newsapp

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen.NativeScreenHandler
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandler
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity

import newsbackend.NewsBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val backend = NewsBackend.start(0)
    /**
     * This is a getter, so each read looks the repository up through the app component again.
     */
    private val userRepository get() = App.getComponent().dataModule.userRepository
    /**
     * The rating test reassigns it when it relaunches the activity.
     */
    private lateinit var activity: Activity

    @Before
    fun launchWithABrowserInstalled() {
        // The browser is installed before the launch, so the app starts with it already present.
        installBrowser()
        activity = launchOnboarded()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun openLoginSignsTheReaderInAndAbmeldenSignsOut() {
        signIn()
        val signedIn = openPremiumArticle()
        // Signed in, the fetched article holds its full text.
        assertTrue(signedIn, signedIn.contains("Am stärksten stiegen die Angebotsmieten in Hafennähe."))

        activity.onBackPressed()
        activity.openMenuEntry("Lea Leser")
        activity.tap("Abmelden")
        // Abmelden also passes through the browser and ends with null, as a successful sign-in
        // does.
        assertNull(browse(activity))
        // The user is cleared asynchronously, so the wait comes before settling and before the
        // menu is checked.
        idleUntil { userRepository.currentUser == null }
        LaunchApp.settle(activity)
        activity.menuEntry("Anmelden")
        val signedOut = openPremiumArticle()
        // Signed out, the same article serves only the Plus notice and none of its text.
        assertTrue(signedOut, signedOut.contains("Dieser Artikel ist Plus-Abonnenten vorbehalten.") && !signedOut.contains("Am stärksten"))
    }

    @Test
    fun theAccountSheetOpensTheServedAccountDeletionAndAnEmptyPurchasesScreen() {
        signIn()
        activity.openMenuEntry("Lea Leser")
        activity.tap("Konto löschen")
        // The deletion page opens in the app's own WebView. The wait ends once any URL is shown,
        // and that URL must be the backend's account deletion path.
        idleUntil { shownPageUrl(activity as MainActivity) != null }
        assertEquals(backend.url() + "/account/delete", shownPageUrl(activity as MainActivity))

        activity.onBackPressed()
        activity.openMenuEntry("Lea Leser")
        activity.tap("Käufe wiederherstellen")
        activity.awaitScreen { "Fragment: PurchaseFragment" in it }
        // A missing adapter counts as 0 items, so the check holds whether the list was never bound
        // or was bound empty.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.purchases_recycler_view).adapter?.itemCount ?: 0)
    }

    @Test
    fun aReaderIsAskedForARatingOnceTheIntervalHasPassedAgainAfterSpaeterAndNoMoreOnceRated() {
        signIn()
        openHit(activity as MainActivity, "Theater", "Theater eröffnet Saison mit Komödie")
        LaunchApp.settle(activity) // a signed-in reader's pager searches twice; the reader waits for the second answer
        activity.onBackPressed() // leaving the article pager counts an article read
        val preferences = App.getComponent().dataModule.sharedPreferencesModule
        /** A later start, after the stored time of the last prompt is moved back by the days given; the prompt it shows. */
        fun laterStart(daysBack: Long): Dialog? {
            // daysBack times 24 is subtracted from the stored time value, so 7 moves it back by
            // 168 and 0 leaves it unchanged.
            preferences.putLongSynchronously("time", preferences.getLongSynchronously("time", 0) - daysBack * 24)
            activity.finish()
            // The new activity replaces the finished one, and the prompt is looked for on it.
            activity = LaunchApp.launch(null)
            // Only a dialog that is still showing and holds the rating headline counts, and the
            // last one shown wins.
            val prompt = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.app_rating_headline) != null } }
            // With 0 days no prompt is expected, so there is nothing to wait for and the prompt is
            // read at once.
            if (daysBack > 0) idleUntil { prompt() != null }
            return prompt()
        }
        // single fails the test unless exactly one shown TextView carries this text.
        fun Dialog.tap(text: String) = window!!.decorView.shownViews().filterIsInstance<TextView>().single { it.text == text }.performClick()

        // The first start shows no prompt but records the time, which is then no longer 0.
        assertNull(laterStart(0))
        assertNotEquals(0L, preferences.getLongSynchronously("time", 0))
        val first = laterStart(7)!!
        assertTrue(texts(first.window!!.decorView).contains("Gefällt Ihnen die App?"))
        first.tap("Später")
        // After Später the prompt comes back once another 7 days have passed. Jetzt bewerten then
        // opens the store.
        laterStart(7)!!.tap("Jetzt bewerten")
        val host = shadowOf(activity.application)
        // The loop drains the started activities until the market intent for this package turns
        // up.
        assertTrue(generateSequence { host.nextStartedActivity }.any { it.dataString == "market://details?id=${activity.packageName}" })
        // Once the app has been rated, even 7 more days bring no prompt.
        assertNull(laterStart(7))
    }

    @Test
    fun aWrongPasswordShowsTheSignInErrorAndStaysSignedOut() {
        page<NativeScreenHandler>("nativeScreenHandler").postMessage("""{"action":"openLogin"}""")
        // With a wrong password the flow stays on the login page and browse returns its text.
        val shown = browse(activity, mapOf("username" to "leser@example.org", "password" to "lesen321"))

        assertTrue(shown, shown!!.contains("E-Mail-Adresse oder Passwort ist falsch."))
        LaunchApp.settle(activity)
        // The user stays null, and the menu still offers Anmelden.
        assertNull(userRepository.currentUser)
        activity.menuEntry("Anmelden")
    }

    /** Signs the backend's test user in from the section page's openLogin, in the host's browser. */
    private fun signIn() {
        page<NativeScreenHandler>("nativeScreenHandler").postMessage("""{"action":"openLogin"}""")
        // null means the browser flow ran to its end. The user arrives asynchronously, so the wait
        // comes before settling.
        assertNull(browse(activity, mapOf("username" to "leser@example.org", "password" to "lesen123")))
        idleUntil { userRepository.currentUser != null }
        LaunchApp.settle(activity)
    }

    /** The section page's JS interface of the given name, as the page's script calls it. */
    private fun <T> page(name: String): T {
        // The cast is unchecked. The caller names the handler type that is registered under that
        // name.
        @Suppress("UNCHECKED_CAST")
        return shadowOf(webViews().first()).getJavascriptInterface(name) as T
    }

    /** The section page links to the Plus article; returns what the backend serves for the URL that the app hands the article's WebView. */
    private fun openPremiumArticle(): String {
        page<NavigationHandler>("navigationHandler").postMessage(
            """{"action":"openArticleSimple","id":"mieten-107","url":"${backend.url()}/edition/nord/article/plus/article107/mieten-107.html"}""")
        LaunchApp.settle(activity)
        // mapNotNull skips WebViews that never loaded anything, and last takes the most recent
        // load naming the article. readText then fetches that URL anew over HTTP.
        return URL(webViews().mapNotNull { shadowOf(it).lastLoadedUrl }.last { it.contains("mieten-107") }).readText()
    }

    /**
     * Only shown views count, so WebViews of hidden fragments are left out.
     */
    private fun webViews(): List<WebView> = activity.window.decorView.shownViews().filterIsInstance<WebView>()
}
