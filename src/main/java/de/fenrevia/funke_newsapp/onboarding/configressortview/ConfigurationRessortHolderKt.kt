/*
 * Inflates and fills one row of the ressort selection list with a title, a subtitle and a radio
 * button. Selected rows are drawn on a rounded background with a black title. The bound model is
 * stored as the row's tag, and taps go to the listener from the adapter, so one listener can tell
 * which model was tapped.
 */
package de.fenrevia.funke_newsapp.onboarding.configressortview

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.radiobutton.MaterialRadioButton
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel

class ConfigurationRessortHolderKt(adapter: ConfigurationAdapterKt, parent: ViewGroup, clickListener: View.OnClickListener) : TeaserViewHolder(adapter.inflater.inflate(R.layout.list_item_config_resort_view, parent, false)), BaseViewHolder<ConfigurationRecyclerModel> {
    private val title: TextView
    private val description: TextView
    private val button: MaterialRadioButton
    private val colorSelected: Int

    public override fun getImageId(): Int {
        return 0
    }

    override fun bindViewHolder(model: ConfigurationRecyclerModel, position: Int, r: ConfigurationManager.RessortCellConfig?) {
        title.text = model.title
        description.text = model.subTitle
        // The click listener reads this back as v.tag to find the tapped model.
        itemView.tag = model
        // Holders are recycled, so the background and check state are reset before styling.
        // Without this, a reused row would keep the previous row's highlight.
        itemView.setBackgroundResource(R.color.opulenceBackground)
        button.isChecked = false
        if (model.isUserSelection) {
            button.isChecked = true
            itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.white_rounded_background)
            title.setTextColor(colorSelected)
        }
    }

    init {
        title = itemView.findViewById(R.id.configRessortTitle)
        description = itemView.findViewById(R.id.configRessortDescription)
        button = itemView.findViewById(R.id.configRessortButton)
        title.setEllipsize(TextUtils.TruncateAt.END)
        // The colour is resolved once per holder rather than on every bind.
        colorSelected = ContextCompat.getColor(parent.context, R.color.black)
        itemView.setOnClickListener(clickListener)
    }
}
