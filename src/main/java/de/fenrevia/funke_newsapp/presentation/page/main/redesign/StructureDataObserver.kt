/*
 * Streams structure data from the main view model to StructureDataCollector, which opens the main
 * fragment and sets up the bottom menu only when the data is non-null.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * collect the MainViewModel structure data
 */
internal class StructureDataObserver(val activity: MainActivityNew) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        activity.mainViewModel.structureData.collectLatest(
            StructureDataCollector(activity)
        )
    }
}
