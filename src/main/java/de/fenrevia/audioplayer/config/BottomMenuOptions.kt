package de.fenrevia.audioplayer.config

/**
 * The options of the bottom menu and of its subscribe sub menu, in the order they are listed.
 */
data class BottomMenuOptions(
    val menuOptions: List<BottomMenuOption>,
    val subscribeOptions: List<BottomMenuOption>
)
