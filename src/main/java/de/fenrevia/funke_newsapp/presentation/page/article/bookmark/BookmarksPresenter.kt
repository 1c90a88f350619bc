/*
 * Supplies bookmark cards to an attached BookmarksView, and through its companion answers bookmark
 * questions from one shared BookmarkService and the remote config in App.firebaseDataHolder.
 * attach must run before fetchBookmarks, because results go only to the stored view. detach does
 * nothing, so that reference stays.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.bookmark

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService
import timber.log.Timber

class BookmarksPresenter : Presenter<BookmarksView> {
    private var view: BookmarksView? = null

    override fun attach(view: BookmarksView) {
        this.view = view
    }

    override fun onClick(clickable: Clickable) {}
    override fun detach() {}
    fun fetchBookmarks() {
        val bookmarks = bookMarksList
        // An empty result is still pushed as an empty list, so the view can clear what it showed.
        if (bookmarks.isEmpty()) {
            view?.onBookmarksAvailable(ArrayList())
            Timber.d("BookMark List is empty")
            return
        }
        //Convert Article bookmarks to Article cards before sending it to adapter
        val cards: List<ArticleCard> = bookmarks
                .mapNotNull { articleBookmark -> articleBookmark.articleCard }
                .onEach { articleCard: ArticleCard? ->
                    articleCard?.id = "bookmarksRessortId"
                    articleCard?.variant = ""
                    articleCard?.viewType = 19
                }
        view?.onBookmarksAvailable(cards.reversed())
    }

    companion object {
        private val bookmarkService = BookmarkService()

        val bookMarksList: List<ArticleBookmark>
            get() = bookmarkService.getBookmarks()
        val maxItemReachedMessage: String
            get() = App.firebaseDataHolder?.config?.bookmarkSettings?.maxBookmarkCountReachedHintText?.replace("{0}", maxBookmarkCount().toString()) ?: ""

        fun canAddBookMarks(): Boolean {
            // With a limit of 50, 49 bookmarks allow one more and 50 allow none.
            return bookMarksList.size < maxBookmarkCount()
        }

        fun isArticleBookmarked(articleId: String, articleUrl: String): Boolean {
            return bookmarkService.isBookmarked(articleId, articleUrl)
        }

        fun isBookMarkEnabled(): Boolean {
            // Disabled when no config has been loaded.
            return App.firebaseDataHolder?.config?.bookmarkSettings?.enabled ?: false
        }

        fun maxBookmarkCount(): Int {
            // Falls back to 50 when the config or the setting is missing.
            return App.firebaseDataHolder?.config?.bookmarkSettings?.maxBookmarkCount
                    ?: 50
        }
    }
}
