/*
 * Runs the bottom sheet's first-start animation and then the tooltip's view animation on a
 * MainActivityNew.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.presentation.lib.tooltip.BottomSheetTooltip
import timber.log.Timber

internal fun MainActivityNew.animateBottomSheetTooltip(bottomSheetTooltip: BottomSheetTooltip) {
    try {
        mainBottomSheetView.animateBottomSheetOnFirstStart()
        bottomSheetTooltip.animateViews()
    } catch (e: Exception) {
        Timber.e(e)
    }
}
