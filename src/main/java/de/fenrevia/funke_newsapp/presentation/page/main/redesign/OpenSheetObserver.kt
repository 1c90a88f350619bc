/*
 * Streams open-sheet requests from the main view model to OpenSheetCollector, which builds a
 * BottomSheetFragment for each request and opens it full screen.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * collect the MainViewModel open sheet events
 */
internal class OpenSheetObserver(val activity: MainActivityNew) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // collectLatest cancels any unfinished handling of an older request when a newer one
        // arrives.
        activity.mainViewModel.openSheet.collectLatest(
            OpenSheetCollector(activity)
        )
    }
}
