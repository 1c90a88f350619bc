package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.fenrevia.funke_newsapp.util.SnackbarHelper

object BookmarkEventListener {

    /**
     * Holds only the latest event: postValue is asynchronous and several posts before delivery
     * coalesce into the last one.
     */
    private val bookmarkChangeEvent = MutableLiveData<BookmarkEvent>()

    /**
     * Sync bookmark with a universal live data variable that can be observed by all article item viewHolder
     * @param view for placing snackbar
     * @param isViewHolderVisible true if bookmark has been clicked, false if bookmarks has been removed at other position
     */
    fun postBookmarkChange(view: View?, selected: Boolean, articleId: String, isViewHolderVisible: Boolean = true, isFromBookmarkFragment: Boolean = false, isCarouselTeaser: Boolean = false) {
        // postValue may be called from any thread; observers receive the event later on the main
        // thread.
        bookmarkChangeEvent.postValue(BookmarkEvent(
                articleId = articleId,
                isBookmarked = selected,
                isViewHolderVisible = isViewHolderVisible,
                isFromBookmarkFragment = isFromBookmarkFragment,
                isCarouselTeaser = isCarouselTeaser
        ))

        // The snackbar is shown on every call, including when isViewHolderVisible is false.
        SnackbarHelper.showMessage(view, selected, null, true)
    }

    /**
     * Exposed read-only so only postBookmarkChange can emit events.
     */
    fun syncBookmarkForItem() : LiveData<BookmarkEvent> {
        return bookmarkChangeEvent
    }
}
