package de.fenrevia.funke_newsapp

import android.app.Activity
import android.webkit.WebView

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen.NativeScreenHandler
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandler

import newsbackend.NewsBackend

import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val backend = NewsBackend.start(0)
    private val userRepository get() = App.getComponent().dataModule.userRepository
    private lateinit var activity: Activity

    @Before
    fun launchWithABrowserInstalled() {
        installBrowser()
        activity = launchOnboarded()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun openLoginSignsTheReaderInAndAbmeldenSignsOut() {
        page<NativeScreenHandler>("nativeScreenHandler").postMessage("""{"action":"openLogin"}""")
        assertNull(browse(activity, mapOf("username" to "leser@example.org", "password" to "lesen123")))
        idleUntil { userRepository.currentUser != null }
        LaunchApp.settle(activity)
        assertTrue(openPremiumArticle(), openPremiumArticle().contains("hasPaidContentAccess=true"))

        activity.onBackPressed()
        activity.menuEntry("Lea Leser")
        activity.tap("Lea Leser")
        activity.tap("Abmelden")
        assertNull(browse(activity))
        idleUntil { userRepository.currentUser == null }
        LaunchApp.settle(activity)
        activity.menuEntry("Anmelden")
        assertTrue(openPremiumArticle(), openPremiumArticle().contains("hasPaidContentAccess=false"))
    }

    @Test
    fun aWrongPasswordShowsTheSignInErrorAndStaysSignedOut() {
        page<NativeScreenHandler>("nativeScreenHandler").postMessage("""{"action":"openLogin"}""")
        val shown = browse(activity, mapOf("username" to "leser@example.org", "password" to "lesen321"))

        assertTrue(shown, shown!!.contains("E-Mail-Adresse oder Passwort ist falsch."))
        LaunchApp.settle(activity)
        assertNull(userRepository.currentUser)
        activity.menuEntry("Anmelden")
    }

    /** The section page's JS interface of the given name, as the page's script calls it. */
    private fun <T> page(name: String): T {
        @Suppress("UNCHECKED_CAST")
        return shadowOf(webViews().first()).getJavascriptInterface(name) as T
    }

    /** The section page links to the Plus article; returns the URL the app hands the article's WebView. */
    private fun openPremiumArticle(): String {
        page<NavigationHandler>("navigationHandler").postMessage(
            """{"action":"openArticleSimple","id":"mieten-107","url":"${backend.url()}/edition/nord/article/plus/article107/mieten-107.html"}""")
        LaunchApp.settle(activity)
        return webViews().mapNotNull { shadowOf(it).lastLoadedUrl }.last { it.contains("mieten-107") }
    }

    private fun webViews(): List<WebView> = activity.window.decorView.shownViews().filterIsInstance<WebView>()
}
