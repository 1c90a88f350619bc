/*
 * Binds an ArticleCard into a footer button row: it shows the card's label styled from the
 * componentButton config, makes the whole row clickable and fades the title holder's background by
 * the more-button opacity. setup is the only entry point, since bindViewHolder is empty. The item
 * view is tagged with this holder so that getTitle and getRessortPath can be reached from the
 * view.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.view.View
import android.widget.TextView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.RessortBlocks
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils

class ComponentButtonViewHolder(
    itemView: View?
) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    private val footerTitle: TextView? = itemView?.findViewById(R.id.topicBoxFooterTitle)
    private var titleHolder: View? = itemView?.findViewById(R.id.titleHolder)

    private var ressortPath: String? = ""

    override fun getImageId(): Int {
        return 0
    }

    override fun bindViewHolder(
        `object`: CellModel,
        position: Int,
        r: ConfigurationManager.RessortCellConfig?
    ) {
    }

    fun setup(
        card: ArticleCard,
        resortCellConfig: ConfigurationManager.RessortCellConfig?,
        onClickListener: View.OnClickListener
    ) {
        this.ressortPath = card.ressortPath
        footerTitle?.text = card.label
        ConfigUtils.setFirebaseItemStyle(
            footerTitle,
            resortCellConfig?.firebaseStyleTeaser?.componentButton
        )
        itemView.tag = this
        itemView.setOnClickListener(onClickListener)
        // The opacity comes from the app-wide style data rather than the passed config, and the !!
        // throws NullPointerException when ressortBlocks is absent.
        setBackgroundDrawable(App.getFirebaseDataHolder().style.ressortView.ressortBlocks!!)
    }

    private fun setBackgroundDrawable(resortBlocks: RessortBlocks) {
        // Only the alpha of an existing background is changed; nothing happens when titleHolder
        // has no background.
        titleHolder?.background?.also { it.alpha = getOpacity(resortBlocks.moreButton.backgroundColorOpacity) }
    }

    /**
     * The multiply and divide by 100 cancel, so the result is 255 × factor truncated toward zero.
     * For example, 0.5 gives 127.5, which becomes 127. A factor outside 0 to 1 gives a value
     * outside 0 to 255.
     */
    private fun getOpacity(factor: Float): Int {
        val maxAlpha = 255f
        val opacityPercentage = 100f
        return (maxAlpha * (factor * opacityPercentage) / opacityPercentage).toInt()
    }

    fun getTitle(): String {
        return footerTitle?.text.toString()
    }

    fun getRessortPath(): String? {
        // Removes the first and last characters of the stored path, the same way as the box
        // headline holder does.
        return ressortPath?.drop(1)?.dropLast(1)
    }
}
