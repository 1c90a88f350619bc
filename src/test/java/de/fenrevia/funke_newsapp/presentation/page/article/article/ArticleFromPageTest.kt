/*
 * Opens an article the way a reader does, from a link in the start section's web page, and checks
 * the article bar. openFirstArticleOfTheStartPage reads the loaded page's HTML from the backend
 * and routes its first article link through the page's WebViewClient as a user tap. It then
 * replays the metadata the article page posts through the status bridge. The tests then check that
 * sharing sends the link, and that both the bookmark and the read article show up in the reader's
 * content tabs.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.article

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import de.fenrevia.funke_newsapp.LaunchApp
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.tap
import de.fenrevia.funke_newsapp.fragments
import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.idleUntil
import de.fenrevia.funke_newsapp.launchOnboarded
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.status.StatusHandler
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment
import de.fenrevia.funke_newsapp.texts
import de.fenrevia.funke_newsapp.webView
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ArticleFromPageTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aLinkInTheSectionPageOpensTheArticleWhoseBarSharesIt() {
        val activity = launchOnboarded()
        val articleUrl = openFirstArticleOfTheStartPage(activity)

        // isClickable is asserted first, so a disabled button fails the test instead of clicking
        // to no effect.
        activity.findViewById<View>(R.id.share_button).apply { assertTrue(isClickable) }.performClick()

        // The share is started as a chooser intent whose wrapped intent must carry the article
        // link as its text.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // This typed getParcelableExtra overload is the one available from API 33.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(articleUrl, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theBarsBookmarkAndTheReadArticleAreListedInMyContent() {
        val activity = launchOnboarded()
        openFirstArticleOfTheStartPage(activity)
        // Bookmarks the open article, then leaves it through the back button.
        activity.findViewById<View>(R.id.article_navigation_bookmark_button_container).apply { assertTrue(isClickable) }.performClick()
        activity.findViewById<View>(R.id.article_navigation_back_button).performClick()

        // Goes to the reader's content tabs by their visible labels, first the bookmark list.
        activity.tap("Für mich")
        activity.tap("Merkliste")
        // This is a lambda so that each poll looks the list up anew, since it may not exist yet
        // and findViewById then returns null.
        val bookmarks = { activity.findViewById<RecyclerView>(R.id.recyclerView) }
        idleUntil { (bookmarks()?.adapter?.itemCount ?: 0) > 0 }
        // The list's texts serve as the failure message if the headline is missing.
        assertTrue(texts(bookmarks()).toString(), texts(bookmarks()).contains("Hafenfest lockt Tausende an die Kaje"))

        // The read-articles tab must list the article opened earlier.
        activity.tap("Gelesen")
        val read = { activity.findViewById<RecyclerView>(R.id.readArticlesRecyclerView) }
        idleUntil { (read()?.adapter?.itemCount ?: 0) > 0 }
        assertTrue(texts(read()).toString(), texts(read()).contains("Hafenfest lockt Tausende an die Kaje"))
    }

    /**
     * Taps the first article link of the start page as the reader would, then lets the article page report its
     * metadata through the status bridge as its script does. Returns the article's URL.
     */
    private fun openFirstArticleOfTheStartPage(activity: FragmentActivity): String {
        // Finds the section WebView that has loaded a URL, skipping fragments without a view and
        // WebViews that have loaded nothing yet.
        val loaded = {
            activity.fragments<WebRessortFragment>().mapNotNull { it.view?.findViewById<WebView>(R.id.website_webview) }
                .firstOrNull { shadowOf(it).lastLoadedUrl != null }
        }
        idleUntil { loaded() != null }
        val page = loaded()!!
        // Fetches the loaded page's HTML again from the backend and takes the href of the first
        // article anchor; the !! fails the test if there is none.
        val link = Regex("<article><a href=\"([^\"]+)\"").find(URL(shadowOf(page).lastLoadedUrl).readText())!!.groupValues[1]
        // The request reports a user gesture on the main frame, so it looks like a tap. Returning
        // true means the client handled the navigation itself instead of loading it in the section
        // WebView.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, gestureRequest(link)))
        // Handling the link must add a UrlFragment.
        idleUntil { activity.fragments<UrlFragment>().isNotEmpty() }

        val article = webView(activity.fragments<UrlFragment>().single())
        // Only a prefix match is required, so anything appended to the link still passes.
        assertTrue(shadowOf(article).lastLoadedUrl, shadowOf(article).lastLoadedUrl.startsWith(link))
        // The article page passes its metadata in a script call to statusHandler.postMessage with
        // JSON.stringify. The lazy group captures only the object literal up to the first closing
        // script tag, and it is handed to the bridge as if the script had posted it.
        val meta = Regex("statusHandler\\.postMessage\\(JSON\\.stringify\\((.+?)\\)\\)</script>").find(URL(link).readText())!!.groupValues[1]
        (shadowOf(article).getJavascriptInterface(StatusHandler.NAME) as StatusHandler).postMessage(meta)
        // Lets the handler's posted work apply the metadata before the tests use the bar.
        idleMainLooper()
        return link
    }

    /**
     * A minimal request that passes as a user-initiated GET on the main frame, with no redirect
     * and no headers.
     */
    private fun gestureRequest(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
