/*
 * Renders one row of a ranked most-read list. setup fills in the rank, title, topic and formatted
 * publish date. It shows the bottom spacer only on the final row. It also registers a click
 * listener that the caller can share across rows, with the view tag carrying the row position.
 * bindViewHolder binds nothing, so setup is the only way to populate the row.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View
import android.widget.Space
import android.widget.TextView
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import java.text.SimpleDateFormat
import java.util.Date

class ArticleMostReadTeaserViewHolder(itemView: View) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {
    private val counterView: TextView = itemView.findViewById(R.id.counter)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val topicView: TextView = itemView.findViewById(R.id.topic)
    private val publishDateView: TextView = itemView.findViewById(R.id.publishDate)
    private val bottomSpacing: Space = itemView.findViewById(R.id.bottomSpacing)

    fun setup(articleCounter: Int, title: String?, topic: String?, publishDate: String, isLastArticle: Boolean,
              onClickListener: View.OnClickListener, position: Int) {
        // An articleCounter of 3 shows as "3.".
        counterView.text = articleCounter.toString() + "."
        titleView.text = title
        topicView.text = topic
        publishDateView.text = getPrettyPublishDate(publishDate)

        if (isLastArticle) {
            bottomSpacing.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the spacer takes no height when a recycled holder
            // that once showed the last row is reused elsewhere.
            bottomSpacing.visibility = View.GONE
        }

        // The tag is set before the listener, so a click on this row can be traced back to its
        // position.
        this.itemView.tag = position

        this.itemView.setOnClickListener(onClickListener)
    }

    // The publish date is given as epoch milliseconds.
    private fun getPrettyPublishDate(articlePublishDate: String): String {
        // A string that is not a number makes toLong throw NumberFormatException. The pattern is
        // applied with the device's default locale and time zone.
        val d = Date(articlePublishDate.toLong())
        val sf = SimpleDateFormat("dd.MM.yyyy")
        return sf.format(d)
    }

    override fun bindViewHolder(model: CellModel?, position: Int, config: ConfigurationManager.RessortCellConfig?) {}

    override fun getImageId(): Int {
        return 0
    }

}
