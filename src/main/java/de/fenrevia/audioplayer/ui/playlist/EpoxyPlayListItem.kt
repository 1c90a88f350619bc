/*
 * Epoxy list row for a playlist entry in normal mode. The generated EpoxyPlayListItem_ subclass
 * holds the attributes, ViewHolder binds the layout when the view is created, and bind writes
 * title, subtitle and image into that binding each time the row is shown. It carries no
 * PlayListModel, so swiping it removes nothing.
 */
package de.fenrevia.audioplayer.ui.playlist

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.fenrevia.audioplayer.R
import de.fenrevia.audioplayer.databinding.EpoxyLayoutPlaylistItemBinding

@EpoxyModelClass
abstract class EpoxyPlayListItem : EpoxyModelWithHolder<EpoxyPlayListItem.ViewHolder>() {

    @EpoxyAttribute
    var itemCurrentlyPlaying: Boolean = false
    @EpoxyAttribute
    var itemTitle: String = ""
    @EpoxyAttribute
    var itemSubTitle: String = ""
    @EpoxyAttribute
    var itemImage: String = ""
    @EpoxyAttribute
    var itemDuration: String = ""

    override fun getDefaultLayout(): Int {
        return R.layout.epoxy_layout_playlist_item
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
        lateinit var binding: EpoxyLayoutPlaylistItemBinding

        /**
         * Epoxy calls this before the model's bind, so binding is set whenever bind reads it.
         */
        override fun bindView(itemView: View) {
            binding = EpoxyLayoutPlaylistItemBinding.bind(itemView)
        }
    }
}
