/*
 * Immutable payload describing one bookmark change for an article, plus flags about where it
 * happened.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

data class BookmarkEvent(
        val articleId: String,
        val isBookmarked: Boolean,
        val isViewHolderVisible: Boolean,
        val isFromBookmarkFragment: Boolean,
        val isCarouselTeaser: Boolean
)
