/*
 * Closed set of main-page events, so a when over MainEvent can cover every case without an else
 * branch.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.bottomsheet.BottomSheetStates
import de.fenrevia.funke_newsapp.bottomsheet.main.SheetType

sealed class MainEvent {
    data object SyncBookmarks : MainEvent()
    data class ShowAlertMessage(val message: String) : MainEvent()
    data class BottomSheetChange(val newState: BottomSheetStates) : MainEvent()
    /**
     * data defaults to null when a sheet needs no extra string parameters.
     */
    data class OpenSheet(val sheetType: SheetType, val data: Map<String, String>? = null) : MainEvent()
}
