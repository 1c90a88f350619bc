/*
 * Maps each PushModel subtype to a view type and a holder. getItemViewType picks the constant,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the same
 * position. Clicks on notifications and on the delete-all button go to the ItemClickListener given
 * at construction.
 */
package de.fenrevia.funke_newsapp.presentation.page.push

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.fenrevia.funke_newsapp.R

/**
 * Lists the inbox rows as PushInboxViewModel builds them: the header, the notifications and the
 * delete-all button.
 */
class PushInboxAdapter(
    private val listener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The item passed is the tapped notification; delete-all carries no data.
     */
    interface ItemClickListener {
        fun onPushItemClicked(pushItem: PushModel.PushInboxItem?)
        fun onDeleteAll()
    }

    private var items: List<PushModel> = emptyList()

    /**
     * Stores the list as given. It is read at bind time, so changes to it show up the next time
     * rows are bound.
     */
    fun setItems(items: List<PushModel>) {
        this.items = items
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.list_item_notification_channel_title)
    }

    class PushItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.push_inbox_item_image_thumbnail)
        val time: TextView = itemView.findViewById(R.id.push_inbox_item_text_time)
        val title: TextView = itemView.findViewById(R.id.push_inbox_item_title)
    }

    class DeleteAllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: View = itemView.findViewById(R.id.push_inbox_delete_all_btn)
    }

    override fun getItemCount(): Int = items.size

    /**
     * A when expression over PushModel's subtypes that compiles without an else branch, so a new
     * subtype fails to compile until it is mapped here.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is PushModel.Header -> HEADER
        is PushModel.PushInboxItem -> PUSH_ITEM
        is PushModel.DeleteAllButton -> DELETE_ALL
    }

    /**
     * Any type other than HEADER or PUSH_ITEM gets the delete-all layout. With only three types,
     * that branch means DELETE_ALL.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            HEADER -> HeaderViewHolder(inflater.inflate(R.layout.list_view_item_header, parent, false))
            PUSH_ITEM -> PushItemViewHolder(inflater.inflate(R.layout.push_inbox_list_item_notification, parent, false))
            else -> DeleteAllViewHolder(inflater.inflate(R.layout.push_inbox_list_item_delete_all, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.title.setText(R.string.push_inbox_title_default)
            is PushItemViewHolder -> {
                // A PushItemViewHolder is created only for PUSH_ITEM positions, so the cast
                // matches the row at this position.
                val item = items[position] as PushModel.PushInboxItem
                holder.time.text = item.date
                holder.title.text = item.title
                // A row without an image keeps no picture from the row it was recycled from.
                holder.image.setImageDrawable(null)
                // Example: an imageUrl of null or "" hides the view and loads nothing. Any other
                // value shows the view and loads the image through Picasso.
                holder.image.visibility = if (item.imageUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (!item.imageUrl.isNullOrEmpty()) {
                    Picasso.get().load(item.imageUrl).into(holder.image)
                }
                // Set on every bind, so a recycled row's listener receives this position's item
                // rather than the one it showed before.
                holder.itemView.setOnClickListener { listener.onPushItemClicked(item) }
            }
            is DeleteAllViewHolder -> holder.button.setOnClickListener { listener.onDeleteAll() }
        }
    }

    companion object {
        private const val HEADER = 0
        private const val PUSH_ITEM = 1
        private const val DELETE_ALL = 2
    }
}
