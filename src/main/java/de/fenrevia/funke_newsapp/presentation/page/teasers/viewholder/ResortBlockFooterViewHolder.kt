/*
 * Shows the "more" button at the end of a ressort block. setup styles the button title from the
 * ressort-blocks style and builds its text from a configured template with the ressort name
 * inserted. It then sets the button background's alpha from the configured opacity. Finally it
 * attaches the cell model as the button's tag, so the shared click listener can tell which ressort
 * was chosen.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View
import android.widget.TextView
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.RessortBlocks
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockFooterCell
import de.fenrevia.funke_newsapp.util.ConfigUtils
import java.util.Locale

class ResortBlockFooterViewHolder(itemView: View) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {
    private var titleView: TextView = itemView.findViewById(R.id.titleView)
    private var titleHolder: View = itemView.findViewById(R.id.titleHolderResortBlockFooter)

    fun setup(model: ResortBlockFooterCell, clickListener: View.OnClickListener) {
        val firebaseDataHolder = App.getFirebaseDataHolder()

        val style = firebaseDataHolder.style.ressortView.ressortBlocks
        ConfigUtils.setFirebaseItemStyle(titleView, style.moreButton.title)
        // Every "{0}" in the template is replaced. For example, the template "More {0}" with the
        // ressort title "Sport" gives "More SPORT". Locale.ROOT keeps the uppercasing independent
        // of the device language.
        titleView.setText(firebaseDataHolder.config.ressortBlocksSettings.moreText
                .replace("{0}", model.ressort.title.uppercase(Locale.ROOT)))

        setBackgroundDrawable(style!!)

        // The whole ResortBlockFooterCell, not a position, is stored, so the listener gets the
        // ressort directly.
        titleHolder.setTag(model)
        titleHolder.setOnClickListener(clickListener)
    }

    private fun setBackgroundDrawable(ressortBlocks: RessortBlocks) {
        titleHolder.getBackground().setAlpha(getOpacity(ressortBlocks.moreButton.backgroundColorOpacity))
    }

    // Maps an opacity factor (0..1) to an alpha value (0..255).
    private fun getOpacity(factor: Float): Int {
        // The factor*100/100 cancels out up to float rounding. For example, 0.5 gives 127.5, which
        // toInt truncates to 127.
        return (255f * (factor * 100) / 100).toInt()
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun bindViewHolder(model: CellModel?, position: Int, config: ConfigurationManager.RessortCellConfig?) {}

}
