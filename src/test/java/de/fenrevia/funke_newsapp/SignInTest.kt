package de.fenrevia.funke_newsapp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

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

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val backend = NewsBackend.start(0)
    private val userRepository get() = App.getComponent().dataModule.userRepository
    private lateinit var activity: Activity

    @Before
    fun launchWithOnboardingSeen() {
        val preferences = App.getComponent().dataModule.sharedPreferencesModule
        preferences.putBooleanSynchronously("ONBOARDING_SEEN", true)
        preferences.putBooleanSynchronously("UPDATE_ONBOARDING_SEEN", true)
        installBrowser()
        activity = LaunchApp.launch(null)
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
        tap(menuEntry("Lea Leser"))
        tap(find(activity.window.decorView, "Abmelden")!!)
        assertNull(browse(activity))
        idleUntil { userRepository.currentUser == null }
        LaunchApp.settle(activity)
        menuEntry("Anmelden")
        assertTrue(openPremiumArticle(), openPremiumArticle().contains("hasPaidContentAccess=false"))
    }

    @Test
    fun aWrongPasswordShowsTheSignInErrorAndStaysSignedOut() {
        page<NativeScreenHandler>("nativeScreenHandler").postMessage("""{"action":"openLogin"}""")
        val shown = browse(activity, mapOf("username" to "leser@example.org", "password" to "lesen321"))

        assertTrue(shown, shown!!.contains("E-Mail-Adresse oder Passwort ist falsch."))
        LaunchApp.settle(activity)
        assertNull(userRepository.currentUser)
        menuEntry("Anmelden")
    }

    /** The section page's JS interface of the given name, as the page's script calls it. */
    private fun <T> page(name: String): T {
        @Suppress("UNCHECKED_CAST")
        return shadowOf(webViews(activity.window.decorView).first()).getJavascriptInterface(name) as T
    }

    /** The section page links to the Plus article; returns the URL the app hands the article's WebView. */
    private fun openPremiumArticle(): String {
        page<NavigationHandler>("navigationHandler").postMessage(
            """{"action":"openArticleSimple","id":"mieten-107","url":"${backend.url()}/edition/nord/article/plus/article107/mieten-107.html"}""")
        LaunchApp.settle(activity)
        return webViews(activity.window.decorView).mapNotNull { shadowOf(it).lastLoadedUrl }.last { it.contains("mieten-107") }
    }

    /** Scrolls the sheet's menu as the user does until the entry shows. */
    private fun menuEntry(title: String): View {
        val menu = activity.findViewById<RecyclerView>(R.id.menu_list)
        for (position in 0 until menu.adapter!!.itemCount) {
            menu.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            find(menu, title)?.let { return it }
        }
        throw AssertionError("no menu entry $title in\n" + LaunchApp.screen(activity))
    }

    private fun tap(view: View) {
        var target = view
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        LaunchApp.settle(activity)
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
