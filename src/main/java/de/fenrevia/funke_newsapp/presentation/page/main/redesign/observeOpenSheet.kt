/*
 * Turns each open-sheet request from the main view model into a full-screen bottom sheet fragment,
 * suspending while the flow is collected.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.bottomsheet.main.BottomSheetFragment
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MainActivity.observeOpenSheet() {
    mainViewModel.openSheet.collectLatest { (tab, params) ->
        openFragmentFullScreen(
            BottomSheetFragment.newInstance(
                tab,
                params,
            )
        )
    }
}
