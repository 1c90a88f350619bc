/*
 * Selects which rows BottomSheetFragment builds and how it handles a tap.
 */
package de.fenrevia.audioplayer.sheets

enum class BottomSheetType {
    /** The player's menu: share, subscribe and the other options the config lists. */
    AudioPlayer,
    /** The playback speeds to choose from. */
    SpeedMenu
}
