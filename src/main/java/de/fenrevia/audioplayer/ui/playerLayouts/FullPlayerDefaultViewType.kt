/*
 * Labels the default full player's play, pause and close controls under one shared category.
 */
package de.fenrevia.audioplayer.ui.playerLayouts

enum class FullPlayerDefaultViewType(override val type: String) : ViewType {
    PLAY("Play"),
    PAUSE("Pause"),
    CLOSE("Close");

    override val category: String
        get() = "FullPlayer_Default"
}
