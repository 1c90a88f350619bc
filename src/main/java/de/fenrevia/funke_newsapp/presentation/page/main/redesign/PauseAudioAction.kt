/*
 * Pauses the audio player in the main bottom sheet, logging rather than rethrowing any exception
 * from the call.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import timber.log.Timber

class PauseAudioAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        try {
            activity.mainBottomSheetView.audioPlayerView.pausePlayer()
        } catch (e: Exception){
            Timber.e(e)
        }
    }
}
