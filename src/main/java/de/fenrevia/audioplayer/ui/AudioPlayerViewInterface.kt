/*
 * Callbacks the host app implements to follow the player view. AudioPlayerView forwards bottom
 * menu choices to them, and the layout gets the same object as its bottom menu listener.
 */
package de.fenrevia.audioplayer.ui

import de.fenrevia.audioplayer.config.BottomMenuOption
import de.fenrevia.audioplayer.models.PlayItem
import de.fenrevia.audioplayer.ui.playerLayouts.ViewType

/**
 * What the host app hears from the player view: playback state, taps on the view and the
 * notification, and the bottom menu choice.
 */
interface AudioPlayerViewInterface {
    fun onPlayerStartedPlaying()
    fun onPlayerPaused()
    fun onPlayerResumed()
    fun onPlayerEndedPlaying(item: PlayItem?)
    fun onProgressUpdated(currentPlaybackTime: Int, currentPlaybackDuration: Int)
    fun onPlayerError(localizedMessage: String?)
    fun onPlayerViewToggled(isFullPlayerShown: Boolean)
    fun onPlayerViewClosed()
    /**
     * itemType is one of the ViewType enums, such as a NotificationViewType button.
     */
    fun onViewItemInteracted(itemType: ViewType)
    fun onBottomMenuOptionSelected(playItem: PlayItem?, bottomMenuOption: BottomMenuOption)
}
