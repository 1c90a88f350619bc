/*
 * Subclasses supply the swipe handling; this base decides only whether rows may swipe.
 */
package de.fenrevia.audioplayer.ui.playlist

import android.content.Context

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe to the left removes a row; rows can only be swiped while the view allows it. Moving rows
 * is left to the drag helper.
 */
abstract class SwipeToDeleteCallback(
    context: Context,
    private val swipeView: SwipeToDeleteCallbackView
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Asked for each row before a swipe starts: 0 turns swiping off for that row, otherwise
        // the left direction from the constructor applies.
        return if (swipeView.allowedToSwipe()) super.getSwipeDirs(recyclerView, viewHolder) else 0
    }

    /**
     * Every move is refused, matching the drag directions of 0.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false
}
