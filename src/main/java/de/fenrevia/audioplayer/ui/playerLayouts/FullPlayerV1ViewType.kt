/*
 * Uses the same labels as the default full player, under the V1 category.
 */
package de.fenrevia.audioplayer.ui.playerLayouts

enum class FullPlayerV1ViewType(override val type: String) : ViewType {
    PLAY("Play"),
    PAUSE("Pause"),
    CLOSE("Close");

    override val category: String
        get() = "FullPlayer_V1"
}
