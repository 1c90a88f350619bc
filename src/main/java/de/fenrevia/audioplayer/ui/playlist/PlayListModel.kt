/*
 * Pairs a play item with its list index; equality compares both.
 */
package de.fenrevia.audioplayer.ui.playlist

import de.fenrevia.audioplayer.models.PlayItem

data class PlayListModel(val playItem: PlayItem, val listItemIndex: Int)
