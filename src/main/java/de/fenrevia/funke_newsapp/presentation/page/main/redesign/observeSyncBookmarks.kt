/*
 * Refreshes the bottom sheet's bookmarks button on each bookmark sync signal, ignoring the emitted
 * value.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import kotlinx.coroutines.flow.collectLatest

internal suspend fun MainActivity.observeSyncBookmarks() {
    mainViewModel.syncBookmarks.collectLatest {
        mainBottomSheetView.syncBookmarksButton()
    }
}
