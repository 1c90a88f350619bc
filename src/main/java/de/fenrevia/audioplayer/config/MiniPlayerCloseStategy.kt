package de.fenrevia.audioplayer.config

/**
 * id is the swipe direction that closes the mini player (null: no swipe closes it);
 * closeOnStopAction shows the close button that stops playback and closes the mini player.
 */
data class MiniPlayerCloseStategy(
    val id: SwipeDirection?,
    val closeOnStopAction: Boolean
)
