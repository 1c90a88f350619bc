/*
 * Binds an article card into a row that shows a single image and opens that card in MainActivity
 * when the row is tapped. setup chooses the image URL, keeps the article URL and position, and
 * installs a click listener that sends the card as a Parcelable inside an explicit intent. The
 * interface methods bindViewHolder and getImageId have no binding logic here (getImageId returns
 * 0), so setup is the only path that fills the row.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.View
import android.widget.ImageView


import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.Util

class WebTeaserViewHolder(itemView: View?) : TeaserViewHolder(itemView), BaseViewHolder<CellModel?> {
    private val teaserImage: ImageView?
    private var teaserUrl: String? = null

    init {
        // Null when the item view is null or has no webImage child; the image code below then
        // skips or throws at the forced dereference.
        teaserImage = itemView?.findViewById(R.id.webImage)
    }

    fun setup(card: ArticleCard, resortCellConfig: ConfigurationManager.RessortCellConfig?, onClickListener: View.OnClickListener, position: Int) {
        val pictureUrl: String = card.pictureUrl
        val pictureUrlWide: String = card.pictureUrlWide
        setImage(pictureUrl, pictureUrlWide)
        teaserUrl = card.articleUrl
        itemView.tag = position
        // Each bind replaces the previous listener, so a tap always opens the card from the latest
        // setup.
        itemView.setOnClickListener(View.OnClickListener { view ->
            openArticleCardWithIntent(
                itemView.context,
                card
            )
        })
    }

    private fun openArticleCardWithIntent(context: Context, card: ArticleCard) {
        val intent = Intent(context, MainActivity::class.java)
        intent.setAction("openArticleSeparately")
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("articleCard", card as Parcelable)
        // toUri serializes the intent as it is at this point, so the action, component and flags
        // have to be set before this line.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)))
        context.startActivity(intent)
    }

    private fun setImage(pictureURLNormal: String, pictureURLRatio_2x1: String) {
        var url = pictureURLNormal
        // On a tablet with a non-empty wide URL the wide picture wins; on a phone, or with an
        // empty wide URL, the normal one is used.
        if (Util.isTablet() && pictureURLRatio_2x1.length > 0) {
            url = pictureURLRatio_2x1
        }
        // With an empty URL the image is cleared and hidden, so nothing from a previous bind stays.
        if (url.length > 0) {
            teaserImage?.visibility = View.VISIBLE
            Util.setPicassoURi(
                url,
                null,
                teaserImage!!
            )
        } else {
            teaserImage?.setImageDrawable(null)
            teaserImage?.visibility = View.GONE
        }
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun bindViewHolder(model: CellModel?, position: Int, cellConfig: ConfigurationManager.RessortCellConfig?) {
    }
}
