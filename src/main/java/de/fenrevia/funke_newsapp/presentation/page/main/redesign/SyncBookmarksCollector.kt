package de.fenrevia.funke_newsapp.presentation.page.main.redesign

/**
 * syncs the bookmarks button of the bottom sheet menu
 * on every bookmark sync event coming from the viewmodel
 */
internal class SyncBookmarksCollector(val activity: MainActivityNew) :
    suspend (String) -> Unit {
    /**
     * The event string is ignored; any event only refreshes the bookmarks button.
     */
    override suspend fun invoke(p1: String) {
        activity.mainBottomSheetView.syncBookmarksButton()
    }
}
