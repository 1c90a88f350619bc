/*
 * Streams bookmark sync events from the main view model to SyncBookmarksCollector, which refreshes
 * the bottom menu's bookmarks button and ignores the event's text.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * listens to the syncBookmarks events in the viewmodel
 */
internal class SyncBookmarksObserver(val activity: MainActivityNew) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        activity.mainViewModel.syncBookmarks.collectLatest(
            SyncBookmarksCollector(activity)
        )
    }
}
