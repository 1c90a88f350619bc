package de.fenrevia.funke_newsapp

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson

import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment

import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * Activity holding the containers that NABaseActivity opens screens in.
 */
class ScreenHostActivity : NABaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply {
            addView(FrameLayout(context).apply { id = R.id.main_fragment_container })
            addView(FrameLayout(context).apply { id = R.id.full_screen_container })
        })
    }
}

/**
 * Loads a Remote Config with one local edition whose URLs point at baseUrl, as the app keeps it.
 */
fun useEdition(baseUrl: String) {
    val holder = Gson().fromJson(
        """{"config":{"userAgent":"NewsApp-Test","bookmarksSettings":{},"localEditions":[{"id":"nord","isDefault":true,
            "ressortUrl":"$baseUrl","articleRootUrl":"$baseUrl","imageRootUrl":"$baseUrl",
            "searchUrl":"$baseUrl/search?q="}]},"style":{}}""",
        FirebaseDataHolder::class.java
    )
    App.setFirebaseDataHolder(holder)
    ConfigurationManager.getInstance().setCurrentLocalEdition(holder.config.localEditions[0])
}

fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Idles the main looper until the condition holds, for answers that arrive from another thread.
 */
fun idleUntil(condition: () -> Boolean) {
    repeat(400) {
        idleMainLooper()
        if (condition()) return
        Thread.sleep(50)
    }
}

/**
 * Runs the main looper as time passes until the screen (as LaunchApp.screen prints it) shows what is awaited, for
 * up to a minute of real time (timers of the app run in real time); returns that screen, or fails with the last.
 */
fun Activity.awaitScreen(awaited: (String) -> Boolean): String {
    val deadline = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < deadline) {
        val screen = LaunchApp.screen(this)
        if (awaited(screen)) return screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(50)
    }
    throw AssertionError("the awaited screen did not come:\n" + LaunchApp.screen(this))
}

/**
 * The topmost shown view whose text is the given one, or whose id is it after a "#", preferring one inside the
 * screen's bounds (Robolectric's default screen, 320x470 dp, is smaller than a phone's and cuts some views off);
 * runs the main looper as time passes until one shows.
 */
fun Activity.shownView(shown: String): View {
    val deadline = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < deadline) {
        val matches = shownViews(window.decorView).filter {
            if (shown.startsWith("#")) it.id > 0 && it.id ushr 24 == 0x7f && it.resources.getResourceEntryName(it.id) == shown.substring(1)
            else (it as? TextView)?.text?.toString() == shown
        }.toList()
        (matches.lastOrNull { it.getGlobalVisibleRect(Rect()) } ?: matches.lastOrNull())?.let { return it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(50)
    }
    throw AssertionError("no $shown on the screen:\n" + LaunchApp.screen(this))
}

/** Taps the shown view with that text or id as the user would: on it or on the nearest parent that takes taps. */
fun Activity.tap(shown: String) {
    var view: View? = shownView(shown)
    while (view != null && !view.isClickable) view = view.parent as? View
    view!!.performClick()
}

/** The switch in the row that shows the text. */
fun Activity.switchOf(rowText: String): CompoundButton {
    var row: View? = shownView(rowText)
    while (row != null) {
        shownViews(row).filterIsInstance<CompoundButton>().firstOrNull()?.let { return it }
        row = row.parent as? View
    }
    throw AssertionError("no switch beside $rowText")
}

private fun shownViews(view: View): Sequence<View> = sequence {
    if (!view.isShown) return@sequence
    yield(view)
    if (view is ViewGroup) (0 until view.childCount).forEach { yieldAll(shownViews(view.getChildAt(it))) }
}

/** The URL that the News tab's section page with that ressort id handed its web view last. */
fun Activity.sectionUrl(ressortId: String): String {
    val page = allFragments((this as FragmentActivity).supportFragmentManager)
        .filterIsInstance<WebRessortFragment>().first { it.arguments?.getString("id") == ressortId }
    return shadowOf(page.requireView().findViewById<WebView>(R.id.website_webview)).lastLoadedUrl ?: ""
}

private fun allFragments(manager: FragmentManager): List<Fragment> =
    manager.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

/** Opens a section of the News tab as the user does: swipes its tab strip along and taps the section's tab. */
fun Activity.openSection(title: String) {
    awaitScreen { "#tab_text  \"$title\"" in it }
    shownView("#pager_tab_layout").scrollBy(1000, 0)
    tap(title)
    LaunchApp.settle(this)
}

/** Pulls the main menu sheet up, scrolls its list down to the entry and taps it. */
fun Activity.openMenuEntry(title: String) {
    tap("#bottom_sheet")
    LaunchApp.settle(this)
    shownView("#menu_list").scrollBy(0, 2000)
    tap(title)
}
