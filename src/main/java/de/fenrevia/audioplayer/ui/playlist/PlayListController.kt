/*
 * Builds the playlist rows and lets the user reorder entries by dragging and remove them by
 * swiping. Setting playItems or isDragModeActive requests a model rebuild. buildModels then adds
 * one plain or draggable row per entry, in list order, and refreshes selectedItemIDs. A drag calls
 * moveSelectedItemFromTo and a swipe calls removeItemFromPlayList; each writes a new list to
 * playItems, which starts the next rebuild, and swiped entries are also reported to
 * controllerView.
 */
package de.fenrevia.audioplayer.ui.playlist

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyTouchHelper
import com.airbnb.epoxy.EpoxyViewHolder

class PlayListController(
    val controllerView: PlayListControllerView,
    val recyclerView: EpoxyRecyclerView,
    val context: Context
) : EpoxyController(), SwipeToDeleteCallbackView {

    /**
     * Drag mode switches every row to the draggable type, the only drag target and the only row
     * whose swipe removes an entry.
     */
    var isDragModeActive: Boolean = false
        set(value) {
            field = value
            requestModelBuild()
        }
    var playItems: List<PlayListModel>? = null
        set(value) {
            field = value
            requestModelBuild()
        }

    init {
        EpoxyTouchHelper
            .initDragging(this)
            .withRecyclerView(recyclerView)
            .forVerticalList()
            .withTarget(EpoxyDraggablePlayListItem_::class.java)
            .andCallbacks(object : EpoxyTouchHelper.DragCallbacks<EpoxyDraggablePlayListItem_>() {
                override fun onModelMoved(
                    fromPosition: Int,
                    toPosition: Int,
                    modelBeingMoved: EpoxyDraggablePlayListItem_?,
                    itemView: View?
                ) {
                    println("fromPosition $fromPosition toPosition $toPosition")
                    moveSelectedItemFromTo(fromPosition, toPosition)
                }
            })
        // Add ItemTouchHelper for swipe to delete
        val swipeHandler = object : SwipeToDeleteCallback(context, this) {
            // Only a draggable row carries a PlayListModel. Swipes on other rows, or on holders
            // without a bound model, leave the list unchanged.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val epoxyViewHolder =
                    if (viewHolder is EpoxyViewHolder) viewHolder else null
                if (epoxyViewHolder != null) {
                    if (epoxyViewHolder.holder != null) {
                        val itemModel: PlayListModel? =
                            ((viewHolder as EpoxyViewHolder).model as? EpoxyDraggablePlayListItem_)?.model
                        if (itemModel != null) {
                            println("Item ${itemModel.playItem.episodeTitle} swiped.")
                            removeItemFromPlayList(itemModel)
                            // The list is updated locally first, and then the view is told which
                            // entry left.
                            controllerView.itemSwipedToBeRemoved(itemModel)
                        }
                    }
                }
            }
        }
        ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView)
    }

    /**
     * Holds article IDs in the current row order. It is rebuilt from playItems on every
     * buildModels, so it is set before any row exists to drag.
     */
    private lateinit var selectedItemIDs: MutableList<String>
    private fun setSelectedItemIds() {
        selectedItemIDs = mutableListOf()
        playItems?.forEach {
            selectedItemIDs.add(it.playItem.articleId)
        }
    }


    override fun buildModels() {
        setSelectedItemIds()
        playItems?.let { items ->
            items.forEach { item ->
                if (!isDragModeActive) {
                    buildPlayItemModel(item)
                } else {
                    buildPlayItemModelDraggable(item)
                }
            }
        }
    }

    private fun buildPlayItemModel(item: PlayListModel) {
        add(
            EpoxyPlayListItem_()
                .id("playitem_${item.playItem.articleId}")
                .itemTitle(item.playItem.episodeTitle)
                .itemSubTitle(item.playItem.podcastTitle ?: "")
                .itemImage(item.playItem.imageUrl ?: "")
        )
    }

    /**
     * Row ids are keyed by articleId with a different prefix per mode, so toggling drag mode
     * replaces all rows instead of updating them. A null subtitle or image becomes an empty
     * string.
     */
    private fun buildPlayItemModelDraggable(item: PlayListModel) {
        add(
            EpoxyDraggablePlayListItem_()
                .id("playitem_draggable_${item.playItem.articleId}")
                .model(item)
                .itemTitle(item.playItem.episodeTitle)
                .itemSubTitle(item.playItem.podcastTitle ?: "")
                .itemImage(item.playItem.imageUrl ?: "")
        )
    }

    /**
     * Positions are adapter positions, which match playItems indices because each entry yields
     * exactly one row. Example: moving [A, B, C] from 0 to 2 removes A, giving [B, C], then
     * inserts it at 2, giving [B, C, A].
     */
    private fun moveSelectedItemFromTo(oldPos: Int, newPos: Int) {
        val movedItem: String = selectedItemIDs.removeAt(oldPos)
        if (movedItem.isNotEmpty()) {
            selectedItemIDs.add(newPos, movedItem)
            playItems?.let { items ->
                val newItems: MutableList<PlayListModel> = mutableListOf()
                newItems.addAll(items)
                newItems.add(newPos, newItems.removeAt(oldPos))
                printItems(newItems)
                // Assigning a new list goes through the setter, which rebuilds the models.
                playItems = newItems
            }
        }
    }

    internal fun removeItemFromPlayList(item: PlayListModel) {
        playItems?.let { items ->
            val newItems: MutableList<PlayListModel> = mutableListOf()
            newItems.addAll(items)
            // Removes every entry that shares the swiped articleId, so duplicates go together.
            newItems.removeAll { it.playItem.articleId == item.playItem.articleId }
            playItems = newItems
        }
    }

    private fun printItems(items: MutableList<PlayListModel>) {
        println("***** Printing Items START ******")
        for (item: PlayListModel in items) {
            println("Item episodeTitle ${item.playItem.episodeTitle}")
        }
        println("***** Printing Items END ******")
    }

    /**
     * Swipe permission follows drag mode, the same mode in which rows carry a PlayListModel.
     */
    override fun allowedToSwipe(): Boolean {
        return this.isDragModeActive
    }
}
