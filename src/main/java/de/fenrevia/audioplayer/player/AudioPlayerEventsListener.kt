/*
 * Callback contract through which AudioPlayer reports playback state, progress and notification
 * button presses, and asks whether the notification should offer its skip buttons.
 */
package de.fenrevia.audioplayer.player

import de.fenrevia.audioplayer.ProgressCompletion
import de.fenrevia.audioplayer.models.PlayItem

/**
 * Events of AudioPlayer; calls arrive on the main thread.
 */
interface AudioPlayerEventsListener {
    fun onPlayerStartedPlaying()
    fun onPlayerPausedPlaying()
    fun onPlayerResumed()
    fun onPlayerEndedPlaying(item: PlayItem?)
    fun onPlayerError(localizedMessage: String?)
    fun onProgressUpdated(currentPlaybackTime: Int, currentItemDuration: Int)
    fun onPlayerPlayProgressUpdated(progress: ProgressCompletion)
    fun onPlayFromNotification()
    fun onPauseFromNotification()
    fun onRewind10SFromNotification()
    fun onForward10SFromNotification()
    fun onSkipToNextFromNotification()
    fun onSkipToPreviousFromNotification()
    /**
     * An implementation returns false to keep the skip button out of the notification.
     */
    fun isSkipNextAvailableToShowInNotification(): Boolean
    fun isSkipPreviousAvailableToShowInNotification(): Boolean
}
