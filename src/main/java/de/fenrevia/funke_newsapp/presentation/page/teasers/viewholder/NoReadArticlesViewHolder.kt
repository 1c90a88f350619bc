/*
 * Styles the placeholder shown when no articles have been read yet. setup fetches the shared
 * Firebase data holder and, if a style item is configured, applies it to the single text view. No
 * text is set here, so the message comes from the layout, and bindViewHolder binds nothing.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View
import android.widget.TextView
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils

class NoReadArticlesViewHolder(itemView: View) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {
    private var titleView: TextView = itemView.findViewById(R.id.noReadArticlesTitle)

    fun setup() {
        val firebaseDataHolder = App.getFirebaseDataHolder()
        // Styled like the subtitle of the empty bookmarks view.
        val noArticlesRead: FirebaseStyleItem? = firebaseDataHolder.style.bookMark.noBookmarksSubtitle
        // Without this style item, the view keeps the styling from its layout.
        if (null != noArticlesRead) {
            ConfigUtils.setFirebaseItemStyle(titleView, noArticlesRead)
        }
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun bindViewHolder(model: CellModel?, position: Int, config: ConfigurationManager.RessortCellConfig?) {}
}
