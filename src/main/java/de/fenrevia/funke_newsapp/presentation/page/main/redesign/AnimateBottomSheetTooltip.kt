/*
 * Runs the main bottom sheet's first-start animation and then the tooltip's view animation,
 * logging any exception instead of rethrowing it.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.presentation.lib.tooltip.BottomSheetTooltip
import timber.log.Timber

fun animateBottomSheetTooltip(activity: MainActivity, bottomSheetTooltip: BottomSheetTooltip) {
    try {
        activity.mainBottomSheetView.animateBottomSheetOnFirstStart()
        bottomSheetTooltip.animateViews()
    } catch (e: Exception) {
        Timber.e(e)
    }
}
