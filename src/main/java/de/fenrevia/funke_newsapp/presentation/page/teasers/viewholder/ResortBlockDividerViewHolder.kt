/*
 * A purely visual separator between ressort blocks. All of its appearance comes from the inflated
 * layout, so it holds no views, returns 0 as its image id and binds nothing from the model.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel

class ResortBlockDividerViewHolder(itemView: View) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {
    override fun getImageId(): Int {
        return 0
    }

    override fun bindViewHolder(model: CellModel?, position: Int, config: ConfigurationManager.RessortCellConfig?) {}

}
