/*
 * Labels the V1 mini player's buttons and its swipe-to-close gesture.
 */
package de.fenrevia.audioplayer.ui.playerLayouts

enum class MiniPlayerV1ViewType(override val type: String) : ViewType {
    PLAY("Play"),
    PAUSE("Pause"),
    REPLAY("Replay"),
    SWIPE_CLOSE_GESTURE("SwipeClose");

    override val category: String
        get() = "MiniPlayer_V1"
}
