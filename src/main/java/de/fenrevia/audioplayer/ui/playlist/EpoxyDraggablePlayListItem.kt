/*
 * Epoxy list row for a playlist entry in drag mode. The generated EpoxyDraggablePlayListItem_
 * subclass carries the attributes, the holder binds the layout once per view, and bind copies
 * title, subtitle and image into it. Unlike the plain row, it also holds the PlayListModel, which
 * the controller's swipe handler reads back to find the entry to remove.
 */
package de.fenrevia.audioplayer.ui.playlist

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.fenrevia.audioplayer.R
import de.fenrevia.audioplayer.databinding.EpoxyLayoutDraggablePlaylistItemBinding

@EpoxyModelClass
abstract class EpoxyDraggablePlayListItem : EpoxyModelWithHolder<EpoxyDraggablePlayListItem.ViewHolder>() {

    @EpoxyAttribute
    var itemCurrentlyPlaying: Boolean = false
    /**
     * Read back by PlayListController's swipe handler; if it is null, a swipe on this row removes
     * nothing.
     */
    @EpoxyAttribute
    var model: PlayListModel? = null
    @EpoxyAttribute
    var itemTitle: String = ""
    @EpoxyAttribute
    var itemSubTitle: String = ""
    @EpoxyAttribute
    var itemImage: String = ""
    @EpoxyAttribute
    var itemDuration: String = ""

    override fun getDefaultLayout(): Int {
        return R.layout.epoxy_layout_draggable_playlist_item
    }

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        with(holder.binding) {
            listItemTitle.setText(itemTitle)
            listItemSubtitle.setText(itemSubTitle)
            setImageUrl(itemImage)
        }
    }

    class ViewHolder : EpoxyHolder() {
        lateinit var binding: EpoxyLayoutDraggablePlaylistItemBinding

        override fun bindView(itemView: View) {
            binding = EpoxyLayoutDraggablePlaylistItemBinding.bind(itemView)
        }
    }
}
