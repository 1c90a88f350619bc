/*
 * Callback for a playlist row that the user swiped to remove.
 */
package de.fenrevia.audioplayer.ui.playlist

/**
 * The view that hosts a PlayListController and hears which item the user swiped away.
 */
interface PlayListControllerView {
    fun itemSwipedToBeRemoved(item: PlayListModel)
}
