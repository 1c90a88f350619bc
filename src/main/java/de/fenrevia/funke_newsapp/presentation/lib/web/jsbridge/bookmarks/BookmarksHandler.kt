/*
 * Handles messages that the web page sends through a JavaScript interface and answers by running
 * script through evaluateJs. postMessage moves each message to the main thread and chooses a path
 * by its "action" field. Adding or removing a bookmark first updates BookmarkService, then tells
 * the native button through bookmarkToggle, then broadcasts the change, and last replies to the
 * page. Both the add and the remove path always reply, with true or false; GET_ALL_BOOKMARKS
 * instead sends the stored list.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.bookmarks

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import com.google.gson.Gson

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridge.Companion.ACTION
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridgeParentData
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.Native2Web
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandlerModels
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarksPresenter
import de.fenrevia.funke_newsapp.util.FunkeUtils

import org.json.JSONObject

/**
 * Keeps the bookmarks of a web page in sync with the native bookmark list: the page adds and
 * removes articles and asks for the whole list.
 */
class BookmarksHandler(
    private val evaluateJs: (String) -> Unit,
    private val bookmarkToggle: (Boolean, String) -> Unit,
    private val parentDataGetter: JsBridgeParentData
) {
    companion object {
        const val NAME = "bookmarkHandler"
    }

    /**
     * Called on a JavaScript binder thread, so the work is posted to the main looper.
     */
    @JavascriptInterface
    fun postMessage(data: String) {
        // A new Handler is built on each call. The post makes the bookmark work and every
        // evaluateJs call run on the main thread.
        Handler(Looper.getMainLooper()).post {
            try {
                // A message without "action", or one that is not valid JSON, throws here and is
                // only printed. An action that matches none of the three cases does nothing and
                // gets no reply.
                when (JSONObject(data).getString(ACTION)) {
                    // The list comes from BookmarkService as a string and is wrapped into script
                    // by Native2Web before it is run in the page.
                    GET_ALL_BOOKMARKS -> evaluateJs(Native2Web.Bookmarks.setAllBookmarks(BookmarkService.getBookmarkString()))
                    ADD_BOOKMARK -> handleAddBookmark(data)
                    REMOVE_BOOKMARK -> handleRemoveBookmark(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun handleAddBookmark(data: String) {
        try {
            // The whole message is read as one article, so its fields are taken from the top level
            // of the JSON by name.
            val article = Gson().fromJson(data, NavigationHandlerModels.TArticle::class.java)
            // A full list refuses the article, as the native bookmark buttons do.
            if (article != null && BookmarksPresenter.canAddBookMarks()) {
                val articleCard = FunkeUtils.transformJSBridgeArticleData(article, article.url)
                // A missing ressort id is stored as an empty string instead of null.
                BookmarkService.addArticle(parentDataGetter.getRessortId() ?: "", articleCard, "WebView")
                // The native button is switched before the broadcast and the reply, so the UI
                // matches the stored list by the time the page hears back.
                bookmarkToggle(true, article.id)
                sendSetBookmarksBroadcast()
                returnAddBookmark(true)
            } else {
                returnAddBookmark(false)
            }
        } catch (e: Exception) {
            // Any failure while parsing or storing still sends false, so the page is not left
            // waiting for an answer.
            returnAddBookmark(false)
        }
    }

    private fun handleRemoveBookmark(data: String) {
        try {
            // The page names the article only by its id.
            val articleId = JSONObject(data).getString("id")
            BookmarkService.removeArticleFromWebRessort(articleId)
            bookmarkToggle(false, articleId)
            sendSetBookmarksBroadcast()
            returnRemoveBookmark(true)
        } catch (e: Exception) {
            returnRemoveBookmark(false)
        }
    }

    /**
     * Tells the other web pages of the app to take over the changed list.
     */
    private fun sendSetBookmarksBroadcast() {
        // setPackage limits delivery to this app's own package, so the broadcast stays within the
        // app.
        App.getApplication().sendBroadcast(Intent("actionSetBookmarks").setPackage(App.getApplication().packageName))
    }

    private fun returnAddBookmark(hasSuccessfullyAdded: Boolean) {
        // The Boolean is interpolated as the JavaScript literal true or false.
        evaluateJs("window.Web2Native2Web.Web2Native.Bookmark.returnAddBookmark($hasSuccessfullyAdded);")
    }

    private fun returnRemoveBookmark(hasSuccessfullyRemoved: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.Bookmark.returnRemoveBookmark($hasSuccessfullyRemoved);")
    }
}
