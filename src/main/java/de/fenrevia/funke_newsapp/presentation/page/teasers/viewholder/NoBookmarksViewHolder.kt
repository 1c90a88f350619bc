/*
 * Styles the placeholder shown when there are no bookmarks. setup takes the app-wide Firebase data
 * holder and applies the bookmark style items to the title and subtitle views. It sets no text, so
 * the wording comes from the layout. Each style is applied only when it is present; otherwise the
 * view keeps its layout defaults.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View
import android.widget.TextView
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils

class NoBookmarksViewHolder(itemView: View) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    private var titleView: TextView = itemView.findViewById(R.id.noBookmarksTitle)
    private var detailsView: TextView = itemView.findViewById(R.id.noBookmarksSubtitle)

    /**
     * Reads the holder's style fields on every call, so each setup uses whatever style items the
     * holder has at that moment.
     */
    fun setup() {
        val firebaseDataHolder = App.getFirebaseDataHolder()

        val bookmarkSettings: FirebaseConfigBookmarkSettings? = firebaseDataHolder.config.bookmarkSettings

        val noBookmarksTitle: FirebaseStyleItem? = firebaseDataHolder.style.bookMark.noBookmarksTitle
        if (null != noBookmarksTitle) {
            ConfigUtils.setFirebaseItemStyle(titleView, noBookmarksTitle)
        }

        val noBookmarksSubtitle: FirebaseStyleItem? = firebaseDataHolder.style.bookMark.noBookmarksSubtitle
        if (null != noBookmarksSubtitle) {
            ConfigUtils.setFirebaseItemStyle(detailsView, noBookmarksSubtitle)
        }
    }

    override fun getImageId(): Int {
        return 0
    }

    /**
     * Does nothing; this row has no model data to bind.
     */
    override fun bindViewHolder(model: CellModel?, position: Int, config: ConfigurationManager.RessortCellConfig?) {}
}
