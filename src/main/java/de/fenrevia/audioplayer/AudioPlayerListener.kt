/*
 * Callbacks the view implements; AudioPlayerModule forwards each player event to the matching
 * method here, with onPlayerPausedPlaying arriving as onPlayerPaused. The module asks the two
 * isSkip queries on the notification's behalf and answers false itself while no listener is set.
 * onBottomMenuOptionSelected receives the item playing at that moment, which may be null.
 */
package de.fenrevia.audioplayer

import de.fenrevia.audioplayer.config.BottomMenuOption
import de.fenrevia.audioplayer.models.PlayItem

/**
 * What AudioPlayerModule reports to the player view: playback events, notification buttons and
 * the bottom menu choice.
 */
interface AudioPlayerListener {
    fun onPlayerStartedPlaying()
    fun onPlayerPaused()
    fun onPlayerResumed()
    fun onPlayerEndedPlaying(item: PlayItem?)
    fun onProgressUpdated(currentPlaybackTime: Int, currentPlaybackDuration: Int)
    fun onPlayerError(localizedMessage: String?)
    fun onPlayFromNotification()
    fun onPauseFromNotification()
    fun onRewind10SFromNotification()
    fun onForward10SFromNotification()
    fun onSkipToNextFromNotification()
    fun onSkipToPreviousFromNotification()
    fun isSkipNextAvailableToShowInNotification(): Boolean
    fun isSkipPreviousAvailableToShowInNotification(): Boolean
    fun onBottomMenuOptionSelected(item: PlayItem?, option: BottomMenuOption)
}
