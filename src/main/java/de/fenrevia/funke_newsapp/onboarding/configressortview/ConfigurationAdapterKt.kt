/*
 * Feeds a RecyclerView from an in-memory list of ConfigurationRecyclerModel rows, and every row is
 * built as a ConfigurationRessortHolderKt. setData replaces the list and add appends to it, and
 * both redraw the whole list. The click listener given to the constructor is handed to each
 * holder.
 */
package de.fenrevia.funke_newsapp.onboarding.configressortview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel

/**
 * Adapter for Ressort Selection List
 *
 *
 */
class ConfigurationAdapterKt(context: Context, private val clickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    /**
     * Created once in init from the constructor's context, and each holder uses it to inflate its
     * row layout.
     */
    val inflater: LayoutInflater
    private val itemList: MutableList<ConfigurationRecyclerModel> = ArrayList()
    private var styleSelectionView: FirebaseStyleSelectionView? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is ignored because every row uses the same holder.
        return ConfigurationRessortHolderKt(this, parent, clickListener)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = itemList[position]
        if (holder is ConfigurationRessortHolderKt) {
            holder.bindViewHolder(model, position, null)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun add(list: List<ConfigurationRecyclerModel>) {
        itemList.addAll(list)
        notifyDataSetChanged()
    }

    fun setData(configurationRessortViewModel: ConfigurationRessortViewModel) {
        itemList.clear()
        // The list is cleared before copying, so repeated calls do not duplicate rows; the cast of
        // cells is unchecked.
        itemList.addAll(configurationRessortViewModel.cells as List<ConfigurationRecyclerModel>)
        styleSelectionView = configurationRessortViewModel.styleSelectionView
        notifyDataSetChanged()
    }

    /**
     * Returns itemList itself, not a copy, so flags changed on these models show once the adapter
     * is notified.
     */
    val list: List<ConfigurationRecyclerModel>
        get() = itemList

    override fun onClick(v: View) {
    }

    init {
        inflater = LayoutInflater.from(context)
    }
}
