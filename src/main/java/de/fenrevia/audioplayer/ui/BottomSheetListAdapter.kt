/*
 * Turns a list of BottomSheetListOption entries into clickable rows of a RecyclerView.
 * onCreateViewHolder picks one of two row layouts from the runtime type of layoutType. Each
 * ViewHolder applies the optional menu style once, when it is created. onBindViewHolder then
 * copies title, icon and optionId into the row. A tap hands that row's optionId, read back from
 * the view tag, to clickListener.
 */
package de.fenrevia.audioplayer.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.audioplayer.R
import de.fenrevia.audioplayer.extras.Utils
import de.fenrevia.audioplayer.styles.BottomMenuStyle
import de.fenrevia.audioplayer.ui.playerLayouts.LayoutViewV1

class BottomSheetListAdapter(val context: Context, val data: ArrayList<BottomSheetListOption>,
                             private val clickListener: OnItemClickListener,
                             private val bottomMenuStyle: BottomMenuStyle?,
                             private val layoutType:RelativeLayout): RecyclerView.Adapter<BottomSheetListAdapter.ViewHolder>() {

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       // viewType is ignored, so every row in one adapter uses the same layout, chosen only by
       // whether layoutType is a LayoutViewV1.
       return if (layoutType is LayoutViewV1) {
           ViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_menu_option_speed_v1, parent, false),clickListener,bottomMenuStyle)
       } else {
           ViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_menu_option, parent, false),clickListener,bottomMenuStyle)
       }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.bottomSheetOptionText.text = item.optionTitle
        // The click handler reads this tag back and casts it to String, so the tag must hold the
        // optionId before any tap.
        holder.bottomSheetOptionLayout.tag = item.optionId
        holder.bottomSheetOptionImage.setImageResource(item.iconId)
        // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or not
        // an icon shows.
        if(item.showIcon) holder.bottomSheetOptionImage.visibility = View.VISIBLE else holder.bottomSheetOptionImage.visibility = View.INVISIBLE
    }

    class ViewHolder(itemView: View, clickListener: OnItemClickListener, menuStyle: BottomMenuStyle?): RecyclerView.ViewHolder(itemView) {

        val bottomSheetOptionLayout: LinearLayout = itemView.findViewById(R.id.bottomSheetOptionLayout)
        val bottomSheetOptionImage: ImageView = itemView.findViewById(R.id.bottomSheetOptionImage)
        val bottomSheetOptionText: TextView = itemView.findViewById(R.id.bottomSheetOptionText)
        init {
            // Style is applied once per holder, not per bind, and a null style or null field
            // leaves the inflated defaults.
            menuStyle?.menuItemTextStyle?.let { Utils.applyTextView(it, bottomSheetOptionText) }
            menuStyle?.menuItemIconColor?.let { bottomSheetOptionImage.setColorFilter(it) }
            bottomSheetOptionLayout.setOnClickListener { onClickViewForItemAtPosition ->
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    val bottomOption = onClickViewForItemAtPosition.tag
                    clickListener.onItemClick(bottomOption as String)
                }
            }
        }
    }
}
