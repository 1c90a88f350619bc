/*
 * Shows one group heading in the teaser list: setup writes the title and then passes the style
 * item to ConfigUtils.setFirebaseItemStyle for the same TextView. bindViewHolder does nothing, so
 * setup is the only way this row gets its content.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View
import android.widget.TextView
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils

class ArticleGroupTitleViewHolder(itemView: View) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    private val titleView: TextView = itemView.findViewById(R.id.titleView)

    /**
     * A null title or a null style item is passed on unchanged. The text is set before the style
     * is applied.
     */
    fun setup(title: String?, styleItem: FirebaseStyleItem?) {
        titleView.text = title
        ConfigUtils.setFirebaseItemStyle(titleView, styleItem)
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun bindViewHolder(model: CellModel?, position: Int, config: ConfigurationManager.RessortCellConfig?) {}

}
