/*
 * Labels the default mini player's close control for ViewType reporting.
 */
package de.fenrevia.audioplayer.ui.playerLayouts

enum class MiniPlayerDefaultViewType(override val type: String) : ViewType {
    CLOSE("Close");

    override val category: String
        get() = "MiniPlayer_Default"
}
