/*
 * Stores the user's bookmarked articles as one JSON list in shared preferences and reports
 * additions and removals to the tracking repository. Nothing is cached in memory: every public
 * method parses the stored string again through getBookmarks. Adding and removing build a new full
 * list and replace the stored value through saveBookmarks, so the stored string is the only state
 * the methods share.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.bookmark

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.repository.tracking.BookmarkTrackEvent

import timber.log.Timber

class BookmarkService {

    companion object {
        const val bookmarksRessortId: String = "bookmarksRessortId"
    }

    private val prefs = App.getComponent().dataModule.sharedPreferencesModule
    /**
     * Preferences key under which the entire bookmark list is kept as a single JSON string.
     */
    private val key = "bookmarks_key"

    /**
     * Serialises the list with Gson and replaces the stored value, so callers must pass the
     * complete list, not only the changes.
     */
    private fun saveBookmarks(toSave: List<ArticleBookmark>) {
        val jsonData = Gson().toJson(toSave)
        prefs.putStringSynchronously(key, jsonData)
    }

    fun addArticle(
        ressortId: String,
        articleCard: ArticleCard,
        clickArea: String,
        preventTracking: Boolean = false,
        elementParent: String = "",
        elementParentLabel: String = "",
        elementPosition: String = ""
    ) {
        val currentBookmarks = getBookmarks()
        val editableBookmarks = ArrayList(currentBookmarks)
        // No check is made for an existing entry with the same article id, so adding twice stores
        // two bookmarks; removeArticle later drops both.
        editableBookmarks.add(ArticleBookmark(ressortId, System.currentTimeMillis(), articleCard))

        // Tracking is skipped when preventTracking is set or no tracking repository is available;
        // the bookmark is saved in either case.
        if(!preventTracking) {
            val trackingRepository = App.getComponent().dataModule.trackingRepository
            //TODO is it possible that App component makes it possible that this if statement is not needed? its not good to have this in implementation views
            if(trackingRepository != null) {
                Timber.d("Tracked 'Added Article to BookMark' Ressort ID %s Article Id %s", ressortId, articleCard.articleId)
                trackingRepository?.trackBookmark(
                    BookmarkTrackEvent.ADD,
                    articleCard,
                    ressortId,
                    clickArea,
                    elementParent,
                    elementParentLabel,
                    elementPosition
                )
            }
        }
        saveBookmarks(editableBookmarks)
    }

    /**
     * Builds one {"article_id": id} object per distinct article id; bookmarks without a card or id
     * are left out. For example, two bookmarks for "a1" give [{"article_id":"a1"}]. Because the
     * ids pass through a HashSet, the output order need not match the saved order.
     */
    fun getBookmarkString(): String {
        val array = JsonArray()

        for (articleCard in getBookmarks().mapNotNull {
            return@mapNotNull it.articleCard?.articleId
        }.toHashSet()) {
            val userInfo = JsonObject()
            userInfo.addProperty("article_id", articleCard)
            array.add(userInfo)
        }
        return array.toString()
    }

    fun getBookmarks(): List<ArticleBookmark> {
        val savedBookmarksAsJsonString = prefs.getStringSynchronously(key)
        // A missing or empty value, or the preferences module's not-found marker, means nothing
        // has been saved yet.
        if (savedBookmarksAsJsonString.isNullOrEmpty() || savedBookmarksAsJsonString == "shared.preferences.keyNotFound"
        ) {
            return emptyList()
        }

        // Any parse failure is printed and treated as an empty list, so the next addArticle saves
        // a list holding only the new bookmark.
        return try {
            // The TypeToken keeps the generic element type, so Gson builds ArticleBookmark objects
            // rather than maps.
            val listType = object : TypeToken<List<ArticleBookmark>>() {}.type
            Gson().fromJson(savedBookmarksAsJsonString, listType)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            return emptyList()
        }
    }

    /**
     * Check if current item is present in bookmarked list
     */
    fun isBookmarked(bookmarkedItemId: String?, bookmarkedItemUrl: String?): Boolean {
        val savedBookmarks = getBookmarks()
        for (x in savedBookmarks) {
            // Matching is by substring: a stored id "12345" matches a query "234". Either an id
            // match or a URL match is enough, a null query argument skips its check, and bookmarks
            // without a card never match.
            val shouldShowAsBookmarked = if (x.articleCard != null) {
                (bookmarkedItemId != null && x.articleCard.articleId?.contains(bookmarkedItemId) == true)
                        || (bookmarkedItemUrl != null && x.articleCard.articleUrl?.contains(bookmarkedItemUrl) == true)
            } else {
                false
            }
            if (shouldShowAsBookmarked) {
                return true
            }
        }
        return false
    }

    fun removeArticle(
        articleId: String,
        clickArea: String,
        preventTracking: Boolean = false,
        elementParent: String = "",
        elementParentLabel: String = "",
        elementPosition: String = ""
    ) {
        val currentBookmarks = getBookmarks()

        val editableBookmarks = ArrayList(currentBookmarks)
        val bookmarksWithoutCurrentArticle = ArrayList<ArticleBookmark>()

        // Uses exact id equality, unlike isBookmarked. Each matching bookmark is tracked
        // separately, so duplicates produce one delete event each.
        val articleBookmarks = editableBookmarks.filter {
            it.articleCard?.articleId == articleId
        }

        if(!preventTracking && articleBookmarks?.isNotEmpty() == true) {
            val trackingRepository = App.getComponent()?.dataModule?.trackingRepository
            if(trackingRepository != null) {
                for (articleBookmark in articleBookmarks) {
                    Timber.d("Tracked 'Removed Article from BookMark' Ressort ID %s Article Id %s", articleBookmark.ressortId, articleBookmark.articleCard?.articleId)
                    trackingRepository?.trackBookmark(
                        BookmarkTrackEvent.DELETE,
                        articleBookmark.articleCard,
                        articleBookmark.ressortId,
                        clickArea,
                        elementParent,
                        elementParentLabel,
                        elementPosition
                    )
                }
            }
        }

        // Keeps every bookmark whose id differs, including entries with no card, and the remaining
        // list replaces the stored one.
        for (articleBookmark in editableBookmarks) {
            if (articleBookmark.articleCard?.articleId != articleId) {
                bookmarksWithoutCurrentArticle.add(articleBookmark)
            }
        }

        saveBookmarks(bookmarksWithoutCurrentArticle)
    }
}
