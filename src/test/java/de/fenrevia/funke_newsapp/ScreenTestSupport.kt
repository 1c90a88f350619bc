/*
 * Shared helpers for the Robolectric screen tests. They seed app state (the Remote Config edition,
 * onboarding flags, consent), install a browser package, and drive the UI as a user would. Most
 * lookups consider only shown views, collected by shownViews. Most waits go through await, which
 * advances the main looper 100 ms of virtual time and sleeps 50 ms of real time per round for up
 * to a minute, so both app timers and other threads can make progress. shownView resolves a '#id'
 * or a text to a view, and tap, switchOf, openSection and openMenuEntry build on it. browse plays
 * the browser and redirect side of an AppAuth flow.
 */
package de.fenrevia.funke_newsapp

import android.app.Activity
import android.graphics.Rect
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import androidx.test.platform.app.InstrumentationRegistry

import com.google.gson.Gson
import com.snowplowanalytics.snowplow.TrackerWebViewInterface

import de.fenrevia.funke_newsapp.bottomsheet.main.BottomSheetFragment
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment
import de.fenrevia.funke_newsapp.presentation.page.article.article.UrlFragment
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment

import net.norrorel.cm_sdk_android_v3.CMPUserPreferencesServiceImpl

import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Loads a Remote Config with one local edition whose URLs point at baseUrl, as the app keeps it.
 */
fun useEdition(baseUrl: String) {
    // The JSON holds one default edition, nord, whose URLs all start with baseUrl; search appends
    // the term after q=.
    val holder = Gson().fromJson(
        """{"config":{"userAgent":"NewsApp-Test","bookmarksSettings":{},"localEditions":[{"id":"nord","isDefault":true,
            "ressortUrl":"$baseUrl","articleRootUrl":"$baseUrl","imageRootUrl":"$baseUrl",
            "searchUrl":"$baseUrl/search?q="}]},"style":{}}""",
        FirebaseDataHolder::class.java
    )
    // Both the holder and the current local edition are set, so code that reads either one sees
    // the nord edition.
    App.setFirebaseDataHolder(holder)
    ConfigurationManager.getInstance().setCurrentLocalEdition(holder.config.localEditions[0])
}

/**
 * Starts the app from the launcher (or from a link) after the onboarding, which the app's own preferences keep as seen.
 */
fun launchOnboarded(deepLink: String? = null): MainActivity {
    // The flags are written before the launch, so the very first start already reads them.
    onboardingSeen()
    return LaunchApp.launch(deepLink) as MainActivity
}

fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Idles the main looper until the condition holds, for answers that arrive from another thread.
 */
fun idleUntil(condition: () -> Boolean) {
    // Runs up to 400 rounds of idling plus a 50 ms sleep, about 20 seconds of real time. If the
    // condition never holds, it returns without failing, and the caller's next assertion reports
    // the problem.
    repeat(400) {
        idleMainLooper()
        // The condition is checked after idling, so work that is already posted runs before the
        // first check.
        if (condition()) return
        Thread.sleep(50)
    }
}

/**
 * What an earlier start left: the onboarding and the update onboarding seen.
 */
fun onboardingSeen() {
    val preferences = App.getComponent().dataModule.sharedPreferencesModule
    // Both flags are set, so neither the first-run onboarding nor the update onboarding is due.
    preferences.putBooleanSynchronously("ONBOARDING_SEEN", true)
    preferences.putBooleanSynchronously("UPDATE_ONBOARDING_SEEN", true)
}

/**
 * A consent that the consent layer's page handed in on an earlier start, stored as the consent SDK stores it.
 */
fun storeConsent(vendorConsents: String) = CMPUserPreferencesServiceImpl(App.getApplication())
    .saveConsentData("""{"cmpString":"CMP-1","consentstring":"TC-1","vendorConsents":$vendorConsents}""", "\"CMP-1\"")

/**
 * The page shown in the screen's web view sends a structured event through the Snowplow interface the app gave it.
 */
fun trackPageEvent(activity: Activity, action: String) {
    // This is a lambda, so each idle round searches the shown views again for a web view that
    // carries the SnowplowWebInterface bridge.
    val shown = { activity.window.decorView.shownViews().filterIsInstance<WebView>()
        .firstOrNull { shadowOf(it).getJavascriptInterface("SnowplowWebInterface") != null } }
    // Once such a web view shows, trackStructEvent is called on its bridge with category Page, the
    // given action, and nulls for the other fields.
    idleUntil { shown() != null }
    (shadowOf(shown()!!).getJavascriptInterface("SnowplowWebInterface") as TrackerWebViewInterface)
        .trackStructEvent("Page", action, null, null, null, null, null)
}

/**
 * This view and its descendants, each as far as it is shown, parents before their children.
 */
fun View.shownViews(): List<View> = if (!isShown) emptyList()
    else listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).shownViews() } } ?: emptyList())

/** The shown texts under the view. */
fun texts(view: View): List<String> = view.shownViews().filterIsInstance<TextView>().map { it.text.toString().trim() }

/** The fragments of this type anywhere in the activity's fragment tree. */
inline fun <reified T : Fragment> FragmentActivity.fragments(): List<T> = allFragments(supportFragmentManager).filterIsInstance<T>()

/**
 * Depth first: each fragment comes before the fragments of its child manager, at any depth.
 */
fun allFragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

/**
 * The host's browser app, installed on the device: a full browser for http and https links, in which AppAuth opens
 * its pages.
 */
fun installBrowser() {
    val browser = ComponentName("org.example.browser", "org.example.browser.BrowserActivity")
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    // Installs the package with a signature, then registers its activity and a VIEW filter for
    // http and https data with the DEFAULT and BROWSABLE categories, which is the shape a browser
    // lookup for web links matches.
    packageManager.installPackage(PackageInfo().apply {
        packageName = browser.packageName
        signatures = arrayOf(Signature("00"))
    })
    packageManager.addActivityIfNotPresent(browser)
    packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addCategory(Intent.CATEGORY_BROWSABLE)
        addDataScheme("http")
        addDataScheme("https")
    })
}

/**
 * The host's part of a sign-in or sign-out that the app started: Android starts the activity the app asks for, the
 * browser opens its page and submits a login form there with what the user types; a redirect back into the app goes
 * to the app's redirect receiver, whose result reaches the running activity as a new intent, as Android delivers it.
 * Returns the page the browser shows when no redirect comes.
 */
fun browse(activity: Activity, typed: Map<String, String> = emptyMap()): String? {
    // The application shadow records the activities started from it. nextStartedActivity takes the
    // next one off that record, while peek leaves it, so the order of the calls below matters.
    val host = shadowOf(activity.application)
    idleUntil { host.peekNextStartedActivity() != null }
    // The first started intent goes to AppAuth's management activity, which is built and set up
    // with it.
    val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, host.nextStartedActivity).setup()
    // The next started intent carries the page URL in its data. Redirects are not followed, so
    // that a Location header can be read.
    var page = URL(host.nextStartedActivity.dataString).openConnection() as HttpURLConnection
    page.instanceFollowRedirects = false
    // A form is submitted only when something is typed; otherwise the first page's response is
    // used as it is.
    if (typed.isNotEmpty()) {
        val form = page.inputStream.reader().readText()
        // Collects each input's name and value, with an empty string where an input has no value.
        // Typed entries are added last and replace fields of the same name; for example, inputs
        // user and csrf=x with typed user=a give user=a and csrf=x.
        val fields = Regex("<input[^>]* name=\"([^\"]+)\"(?: value=\"([^\"]*)\")?").findAll(form)
            .associate { it.groupValues[1] to it.groupValues[2] } + typed
        // The form is posted to its action URL, which is opened as it stands and so must be
        // absolute.
        page = URL(Regex("<form[^>]* action=\"([^\"]+)\"").find(form)!!.groupValues[1]).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        page.doOutput = true
        page.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Only the values are URL-encoded; the keys are written as they stand.
        page.outputStream.write(fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.toByteArray())
    }
    // A missing Location header means no redirect: the page body is returned and nothing reaches
    // the app.
    val redirect = page.getHeaderField("Location") ?: return page.inputStream.reader().readText()
    // Creating the receiver with the redirect makes it start an activity, and the next line takes
    // that intent as the management activity's new intent.
    Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create()
    // The management activity goes to the background and comes back with the result. The activity
    // it then starts is handed to the caller's activity as a new intent.
    management.pause().stop().newIntent(host.nextStartedActivity).restart().resume()
    InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, host.nextStartedActivity)
    return null
}

/**
 * Runs the main looper as time passes until the screen (as LaunchApp.screen prints it) shows what is awaited, for
 * up to a minute of real time (timers of the app run in real time); returns that screen, or fails with the last.
 */
fun Activity.awaitScreen(awaited: (String) -> Boolean): String =
    await({ LaunchApp.screen(this).takeIf(awaited) }) { "the awaited screen did not come:\n" + LaunchApp.screen(this) }

/** Runs the main looper as time passes until found gives a value, for up to a minute of real time, or fails. */
private fun <T : Any> await(found: () -> T?, failure: () -> String): T {
    // The deadline is in real time. Each round advances the looper 100 ms and sleeps 50 ms, so at
    // most about 1200 rounds run.
    val deadline = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < deadline) {
        // found is checked before idling, so a result that is already there returns at once.
        found()?.let { return it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(50)
    }
    // The failure text is built only here, so it shows the last state, such as the final screen
    // dump.
    throw AssertionError(failure())
}

/**
 * The topmost shown view whose text is the given one, or whose id is it after a "#", preferring one inside the
 * screen's bounds (Robolectric's default screen, 320x470 dp, is smaller than a phone's and cuts some views off);
 * runs the main looper as time passes until one shows.
 */
fun Activity.shownView(shown: String): View = await({
    // A '#'-prefixed string matches by resource entry name; any other string matches a TextView's
    // exact text.
    val matches = window.decorView.shownViews().filter {
        // Only ids that are positive and whose top byte is 0x7f, the package byte of the app's own
        // resources, are looked up, so framework ids and views without an id never match.
        if (shown.startsWith("#")) it.id > 0 && it.id ushr 24 == 0x7f && it.resources.getResourceEntryName(it.id) == shown.substring(1)
        else (it as? TextView)?.text?.toString() == shown
    }
    // shownViews lists parents before children, so a later match is drawn on top. A match with a
    // visible part on screen wins; otherwise the last match is taken, and null keeps await
    // waiting.
    matches.lastOrNull { it.getGlobalVisibleRect(Rect()) } ?: matches.lastOrNull()
}) { "no $shown on the screen:\n" + LaunchApp.screen(this) }

/** Taps the shown view with that text or id as the user would: on it or on the nearest parent that takes taps. */
fun Activity.tap(shown: String) {
    // Climbs from the matched view to the first clickable ancestor. If none is clickable, the !!
    // throws.
    var view: View? = shownView(shown)
    while (view != null && !view.isClickable) view = view.parent as? View
    view!!.performClick()
}

/** The switch in the row that shows the text. */
fun Activity.switchOf(rowText: String): CompoundButton {
    // Searches the row, then each enclosing parent in turn, for the first shown CompoundButton, so
    // a switch that sits beside the text is found as well as one inside it.
    var row: View? = shownView(rowText)
    while (row != null) {
        row.shownViews().filterIsInstance<CompoundButton>().firstOrNull()?.let { return it }
        row = row.parent as? View
    }
    throw AssertionError("no switch beside $rowText")
}

/** The URL that the News tab's section page with that ressort id handed its web view last. */
fun Activity.sectionUrl(ressortId: String): String {
    // Searches the whole fragment tree for the WebRessortFragment whose id argument matches, and
    // first throws when there is none. An empty string stands for a page that has loaded nothing
    // yet.
    val page = allFragments((this as FragmentActivity).supportFragmentManager)
        .filterIsInstance<WebRessortFragment>().first { it.arguments?.getString("id") == ressortId }
    return shadowOf(webView(page)).lastLoadedUrl ?: ""
}

/** Opens a section of the News tab as the user does: swipes its tab strip along and taps the section's tab. */
fun Activity.openSection(title: String) {
    // Waits for the tab label, then scrolls the strip 1000 px to the right so that later tabs come
    // into view before the tap.
    awaitScreen { "#tab_text  \"$title\"" in it }
    shownView("#pager_tab_layout").scrollBy(1000, 0)
    tap(title)
    LaunchApp.settle(this)
}

/** Pulls the main menu sheet up, scrolls its list to the entry and taps it. */
fun Activity.openMenuEntry(title: String) {
    // The sheet is tapped first, and the menu list is searched only after LaunchApp.settle
    // returns.
    tap("#bottom_sheet")
    LaunchApp.settle(this)
    // menuEntry scrolls the entry into view, so tap, which prefers views inside the screen, can
    // find it.
    menuEntry(title)
    tap(title)
}

/** Scrolls the sheet's menu as the user does until the entry shows. */
fun Activity.menuEntry(title: String): View {
    val menu = findViewById<RecyclerView>(R.id.menu_list)
    // Scrolls one position at a time, idling 50 ms each step, and returns the first shown text
    // view whose text matches exactly. If every position fails, it throws with the screen dump.
    for (position in 0 until menu.adapter!!.itemCount) {
        menu.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        menu.shownViews().firstOrNull { it is TextView && it.text.toString() == title }?.let { return it }
    }
    throw AssertionError("no menu entry $title in\n" + LaunchApp.screen(this))
}

/** The WebView of an article screen or of a section page. */
fun webView(fragment: Fragment?): WebView =
    fragment!!.requireView().findViewById(if (fragment is UrlFragment) R.id.article_web_view else R.id.website_webview)

/** The page that the shown article screen handed its WebView, without the parameters the app adds. */
fun shownPageUrl(activity: MainActivity): String? = (activity.supportFragmentManager.fragments.lastOrNull() as? UrlFragment)
    ?.let { shadowOf(webView(it)).lastLoadedUrl?.substringBefore('?') }

/** Opens the search from the menu's search field, as a tap on it does. */
fun searchSheet(activity: MainActivity): View {
    // Focusing the search field is what opens the sheet here. The helper waits for a
    // BottomSheetFragment and then requires exactly one.
    activity.findViewById<EditText>(R.id.search_edit_text).requestFocus()
    idleUntil { activity.supportFragmentManager.fragments.any { it is BottomSheetFragment } }
    return activity.supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single().requireView()
}

/**
 * Sets the term and fires the IME search action, as the keyboard's search key does, then lets the
 * screen settle.
 */
fun submit(activity: MainActivity, field: EditText, term: String) {
    field.setText(term)
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    LaunchApp.settle(activity)
}

/** Searches the term and taps the hit with the title; returns the article page that the pager shows. */
fun openHit(activity: MainActivity, term: String, title: String): ArticleFragment {
    // The field is taken from the sheet's view, so it is the sheet's search field that receives
    // the term.
    submit(activity, searchSheet(activity).findViewById(R.id.search_edit_text), term)
    val found = ArrayList<View>()
    activity.window.decorView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
    // single requires exactly one view on the screen with the title text.
    var teaser = found.single()
    // Climbs to the nearest view with a click listener; hasOnClickListeners is checked here,
    // unlike tap, which checks isClickable.
    while (!teaser.hasOnClickListeners()) teaser = teaser.parent as View
    teaser.performClick()
    val pager = { activity.supportFragmentManager.fragments.filterIsInstance<ArticlePagerFragment>().singleOrNull() }
    // Waits until exactly one pager exists and holds an ArticleFragment whose view has been
    // created, so the returned fragment can be inspected.
    idleUntil { pager()?.childFragmentManager?.fragments?.any { it is ArticleFragment && it.view != null } == true }
    return pager()!!.childFragmentManager.fragments.filterIsInstance<ArticleFragment>().first()
}
