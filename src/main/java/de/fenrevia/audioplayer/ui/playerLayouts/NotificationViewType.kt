/*
 * Labels each media notification button, such as SkipNext or Rewind10s, under one shared category.
 */
package de.fenrevia.audioplayer.ui.playerLayouts

enum class NotificationViewType(override val type: String) : ViewType {
    PLAY_NOTIFICATION_BUTTON("Play"),
    PAUSE_NOTIFICATION_BUTTON("Pause"),
    SKIP_NEXT_NOTIFICATION_BUTTON("SkipNext"),
    SKIP_PREVIOUS_NOTIFICATION_BUTTON("SkipPrevious"),
    REWIND_10S_NOTIFICATION_BUTTON("Rewind10s"),
    FORWARD_10S_NOTIFICATION_BUTTON("Forward10s");

    override val category: String
        get() = "Notification_View"
}
