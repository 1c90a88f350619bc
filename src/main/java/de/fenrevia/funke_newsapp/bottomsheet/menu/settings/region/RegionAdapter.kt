/*
 * Shows a single-choice list of regions, each row with a title, a subtitle and a radio indicator,
 * and saves the row the user taps. setData replaces the list and finds the selected row from the
 * models' isSelected flags. A tap on a different row clears the old flag, sets the new one and
 * redraws both rows. It then saves the id in one of two ways, chosen by the mode flag given to
 * setData, and passes the model to the listener. The flags are changed on the same model objects
 * the caller passed in, so the caller sees those changes.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu.settings.region

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.radiobutton.MaterialRadioButton
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.util.SelectionHelper

class RegionAdapter(
    private val context: Context,
    private val listener: RegionSelectionListener
) : RecyclerView.Adapter<RegionAdapter.RegionViewHolder>() {
    private val regions = mutableListOf<RegionModel>()
    /**
     * Index of the selected row in regions, or -1 when no row is selected. setData sets it,
     * because indexOfFirst returns -1 when no model is flagged.
     */
    private var selectedPosition = -1
    /**
     * Chooses where a tap is saved: the shared-preferences key when true, SelectionHelper when
     * false.
     */
    private var loadEnvironments = false

    inner class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.region_title)
        private val subtitle: TextView = itemView.findViewById(R.id.region_subtitle)
        private val selectionIndicator: MaterialRadioButton = itemView.findViewById(R.id.region_selection_radio_btn)

        fun bind(region: RegionModel, position: Int) {
            title.text = region.title
            subtitle.text = region.subtitle
            selectionIndicator.isChecked = region.isSelected
            
            // Update UI state
            itemView.alpha = if (region.isSelected) 1.0f else 0.85f
            
            itemView.setOnClickListener {
                // position is the value captured when the row was bound, so tapping the row that
                // is already selected does nothing.
                if (selectedPosition != position) {
                    // Deselect previous item
                    if (selectedPosition != -1) {
                        // Clears the old model's flag and redraws that row, so only the tapped row
                        // shows as checked.
                        regions[selectedPosition].isSelected = false
                        notifyItemChanged(selectedPosition)
                    }
                    
                    // Select new item
                    region.isSelected = true
                    selectedPosition = position
                    notifyItemChanged(position)

                    //save selected region
                    if (loadEnvironments)
                    {
                        // In environment mode the id is saved as the current local edition.
                        // RegionSelectionView reads this key on its next load to preselect the
                        // row.
                        App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(
                            "CURRENT_LOCAL_EDITION_ID", region.id)
                    }
                    else
                    {
                        // In region mode the id is recorded as the chosen sub-ressort of its
                        // parent ressort.
                        SelectionHelper.selectSubRessort(region.parentId, region.id)
                    }
                    // The listener is called only after the choice has been saved.
                    listener.onRegionSelected(region)
                }
            }
        }
    }

    interface RegionSelectionListener {
        fun onRegionSelected(region: RegionModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.region_selection_item, parent, false)
        return RegionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        holder.bind(regions[position], position)
    }

    override fun getItemCount(): Int = regions.size

    fun setData(regionList: List<RegionModel>, loadEnvironments: Boolean) {
        this.loadEnvironments = loadEnvironments
        regions.clear()
        regions.addAll(regionList)
        // For flags [false, true, false] this gives 1; for all false it gives -1.
        selectedPosition = regions.indexOfFirst { it.isSelected }
        notifyDataSetChanged()
    }
}
