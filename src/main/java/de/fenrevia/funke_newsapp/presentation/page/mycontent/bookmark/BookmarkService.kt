/*
 * Adds and removes bookmarks through BookmarkController, then reports each change with a
 * snackbar-style alert and a SyncBookmarks event via MainEventListener. The controller is always
 * updated first, so listeners reacting to SyncBookmarks see the new list. Adding and native
 * removal also send a tracking event, while web removal does not. Queries read the controller's
 * current bookmark list directly.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.repository.tracking.BookmarkTrackEvent
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEvent
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEventListener

object BookmarkService {

    /**
     * Used as the source ressort when tracking deletions, whatever screen the removal came from.
     */
    const val BOOKMARK_RESSORT_ID = "bookmarksRessortId"

    /**
     * Bookmarks a card and dispatches a snackbar message
     */
    fun addArticle(
            ressortId: String,
            articleCard: ArticleCard,
            clickArea: String,
            preventTracking: Boolean = false,
            elementParent: String = "",
            elementParentLabel: String = "",
            elementPosition: String = ""
    ) {

        BookmarkController.addBookmark(articleCard)

        // Tracking is skipped when preventTracking is set or when trackingRepository is null.
        if (!preventTracking) App.getComponent().dataModule.trackingRepository?.trackBookmark(
                event = BookmarkTrackEvent.ADD,
                articleCard = articleCard,
                sourceRessortId = ressortId,
                eventLabel = clickArea,
                elementParent = elementParent,
                elementParentLabel = elementParentLabel,
                elementPosition = elementPosition
        )

        MainEventListener.dispatch(MainEvent.ShowAlertMessage(
                message = "Artikel in Merkliste gespeichert"
                )
        )

        MainEventListener.dispatch(MainEvent.SyncBookmarks)
    }

    /**
     * Removes a card from the bookmark and dispatches a snackbar message
     */
    fun removeArticleNative(
            articleCard: ArticleCard,
            clickArea: String,
            elementParent: String = "",
            elementParentLabel: String = "",
            elementPosition: String = ""
    ) {

        BookmarkController.removeBookmark(articleCard.articleId)

        // Unlike addArticle, this path cannot suppress tracking.
        App.getComponent().dataModule.trackingRepository?.trackBookmark(
                event = BookmarkTrackEvent.DELETE,
                articleCard = articleCard,
                sourceRessortId = BOOKMARK_RESSORT_ID,
                eventLabel = clickArea,
                elementParent = elementParent,
                elementParentLabel = elementParentLabel,
                elementPosition = elementPosition
        )

        MainEventListener.dispatch(MainEvent.ShowAlertMessage(
                message = "Artikel aus Merkliste entfernt"
                )
        )

        MainEventListener.dispatch(MainEvent.SyncBookmarks)
    }

    /**
     * Removes a card from the bookmark and dispatches a snackbar message
     */
    fun removeArticleFromWebRessort(
            articleId: String
    ) {

        // No tracking here, only the alert and the sync event.
        BookmarkController.removeBookmark(articleId)

        MainEventListener.dispatch(MainEvent.ShowAlertMessage(
                message = "Artikel aus Merkliste entfernt"
                )
        )

        MainEventListener.dispatch(MainEvent.SyncBookmarks)
    }

    fun isBookmarked(articleId: String?, articleUrl: String?) : Boolean {

        // With neither key there is nothing to match, so the list is not scanned.
        if (articleId == null && articleUrl == null) {
            return false
        }

        // A bookmark matches on either key, and a null argument never matches. For example, id
        // null and url "u" matches a bookmark whose articleUrl is "u".
        return BookmarkController.getBookmarksRef().value.find {
            (articleId != null && articleId == it.articleId) ||
                    (articleUrl != null && articleUrl == it.articleUrl)
        } != null
    }

    /**
     * Converts all items in the current bookmark list into a bookmark string
     */
    fun getBookmarkString() : String {

        // Bookmarks without an articleId are dropped here.
        val bookmarkIds = BookmarkController.getBookmarksRef().value.mapNotNull {
            it.articleId
        }

        // Ids "a" and "b" give [{"article_id":"a"},{"article_id":"b"}], and an empty list gives
        // "[]".
        return  bookmarkIds.joinToString(
                prefix = "[",
                postfix = "]",
                transform = {"{\"article_id\":\"${it}\"}"}
        )
    }

    fun getBookmarkListSize() : Int {
       // Counts every bookmark, including those without an id, so it can exceed the number of
       // entries in getBookmarkString.
       return BookmarkController.getBookmarksRef().value.size
    }
}
