/*
 * Streams alert messages from the main view model into AlertMessageCollector, which shows each one
 * as a top alert on the activity.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * collect the MainViewModel alert messages
 */
internal class AlertMessageObserver(val activity: MainActivityNew) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        activity.mainViewModel.showAlertMessage.collectLatest(
            AlertMessageCollector(activity)
        )
    }
}
