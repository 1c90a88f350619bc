/*
 * Holds its view after attach, while click and detach do nothing. The companion caps bookmarks:
 * canAddBookMarks is true only while BookmarkService reports fewer than 100 entries, so 99 passes
 * and 100 fails.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter

class BookmarksPresenter : Presenter<BookmarksView> {

    private var view: BookmarksView? = null

    override fun attach(view: BookmarksView) {
        this.view = view
    }

    override fun onClick(card: Clickable) {

    }

    override fun detach() {

    }

    companion object {

        private fun maxBookmarkCount(): Int = 100

        fun canAddBookMarks(): Boolean =
            BookmarkService.getBookmarkListSize() < maxBookmarkCount()
    }
}
