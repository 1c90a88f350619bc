/*
 * Reopens the main fragment and rewires the bottom sheet menu each time the main view model emits
 * structure data.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import kotlinx.coroutines.flow.collectLatest

internal suspend fun MainActivity.observeStructureData() {
    mainViewModel.structureData.collectLatest { structureModel ->
        structureModel?.let {
            navigationHelper.openMainFragment("News")

            mainBottomSheetView.setupBottomSheetMenu(
                { fragment ->
                    openFragmentFullScreen(fragment)
                },
                { fragment ->
                    openFragmentBottomInBottomOut(fragment)
                }
            )
        }
    }
}
