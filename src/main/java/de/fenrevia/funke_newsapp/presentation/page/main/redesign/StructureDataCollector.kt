package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.data.app.model.structure.Structure

/**
 * shared structure data value
 * to open the main fragment and set up the bottom sheet menu
 */
internal class StructureDataCollector(val activity: MainActivityNew) :
    suspend (Structure?) -> Unit {
    override suspend fun invoke(p1: Structure?) {
        // A null structure is skipped, so the main fragment and the menu are only set up once data
        // exists.
        if (p1 != null) {
            // open the main fragment
            activity.navigationHelper.openMainFragment(
                "News"
            )
            // Runs after the main fragment is opened, and again on every non-null structure value.
            activity.mainBottomSheetView.setupBottomSheetMenu(
                BottomMenuItemLambdaOne(activity),
                BottomMenuItemLambdaTwo(activity)
            )
        }
    }
}
