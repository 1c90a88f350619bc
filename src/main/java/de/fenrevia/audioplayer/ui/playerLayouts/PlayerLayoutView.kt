/*
 * Contract for a player layout: setup, playback commands, player and notification events, and
 * layout changes such as expanding or making room for a bottom navigation bar.
 */
package de.fenrevia.audioplayer.ui.playerLayouts

import de.fenrevia.audioplayer.models.PlayItem
import de.fenrevia.audioplayer.ui.AudioPlayerViewInterface
import de.fenrevia.audioplayer.ui.playlist.PlayListControllerView

/**
 * A player layout that AudioPlayerView shows and hands the player's events to.
 */
interface PlayerLayoutView : PlayListControllerView {
    /**
     * AudioPlayerView runs initPlayerView once on a newly added layout, before any setResources
     * call.
     */
    fun initPlayerView()
    fun playItem(item: PlayItem)
    fun getCurrentlyPlayingItem(): PlayItem?
    fun setBottomMenuListener(listener: AudioPlayerViewInterface?)
    fun onPlayerStartedPlaying()
    fun onPlayerPaused()
    fun onPlayerResumed()
    fun onPlayerEndedPlaying(item: PlayItem?)
    fun onProgressUpdated(currentPlaybackTime: Int, currentPlaybackDuration: Int)
    fun onPlayFromNotification()
    fun onPauseFromNotification()
    fun onRewind10SFromNotification()
    fun onForward10SFromNotification()
    fun updateFullPlayerUI()
    fun expandLayout()
    fun collapseLayout()
    fun showPlayListUI()
    fun addSpaceForBottomNavigation()
    fun removeSpaceForBottomNavigation()
}
