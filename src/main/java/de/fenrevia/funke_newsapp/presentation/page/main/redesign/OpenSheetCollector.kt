package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.bottomsheet.main.BottomSheetFragment
import de.fenrevia.funke_newsapp.bottomsheet.main.SheetType

/**
 * shared MainViewModel open sheet data
 * to open the requested sheet full screen
 */
internal class OpenSheetCollector(val activity: MainActivityNew) :
    suspend (Pair<SheetType, Map<String, String>?>) -> Unit {
    /**
     * The map in the pair may be null; it is passed on to newInstance unchanged.
     */
    override suspend fun invoke(p1: Pair<SheetType, Map<String, String>?>) {
        // Every event builds a new BottomSheetFragment instance.
        activity.openFragmentFullScreen(
            BottomSheetFragment.newInstance(
                p1.first,
                p1.second
            )
        )
    }
}
