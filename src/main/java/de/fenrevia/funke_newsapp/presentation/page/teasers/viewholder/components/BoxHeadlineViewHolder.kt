/*
 * Binds an ArticleCard into a box headline row: it stores the card's ressort path, shows its title
 * and restyles the title, arrow, divider, left/right dividers and container according to the
 * card's variant string. setup is the entry point; it tags the item view with this holder and
 * dispatches to one styling method per variant, and each of those methods sets visibility,
 * margins, colors and padding on the same shared views. The variant methods each set a different
 * subset of these properties, so anything a method leaves untouched keeps the value from the
 * holder's previous bind. bindViewHolder is empty, so binding happens only through setup.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.LayoutUtils.dpToPx
import de.fenrevia.funke_newsapp.util.Util

class BoxHeadlineViewHolder(
    itemView: View?,
) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    /**
     * Each view is looked up once at construction and is null when itemView is null or has no view
     * with that id.
     */
    private val topicTitle: TextView? = itemView?.findViewById(R.id.topicTitle)
    private var topicContainer: ConstraintLayout? = itemView?.findViewById(R.id.topicContainer)
    private val topicArrow: ImageView? = itemView?.findViewById(R.id.topicArrow)
    private val divider: View? = itemView?.findViewById(R.id.divider)
    private val leftNncDivider: View? = itemView?.findViewById(R.id.leftDivider)
    private val rightNncDivider: View? = itemView?.findViewById(R.id.rightDivider)

    override fun getImageId(): Int {
        return 0
    }

    /**
     * Set from the card in setup and read back by getRessortPath with its first and last
     * characters removed.
     */
    private var ressortPath: String? = ""

    override fun bindViewHolder(`object`: CellModel, position: Int, r: ConfigurationManager.RessortCellConfig?) {

    }

    fun setup(
        card: ArticleCard,
        ressortCellConfig: ConfigurationManager.RessortCellConfig?,
        onClickListener: View.OnClickListener
    ) {
        ressortPath = card.ressortPath
        topicTitle?.text = card.title
        // The tag lets code that only holds the view, such as the click listener, get this holder
        // back and call getTitle or getRessortPath.
        itemView.tag = this
        // Only the topic and carousel variants attach the listener; every other variant ignores
        // it.
        setBoxHeadlineVariant(card.variant, ressortCellConfig, onClickListener)
    }

    private fun setBoxHeadlineVariant(
        variant: String,
        ressortCellConfig: ConfigurationManager.RessortCellConfig?,
        onClickListener: View.OnClickListener? = null
    ) {

        // A variant string that matches no constant falls through every branch and changes
        // nothing. The CATEGORY branch also changes nothing, and its true is only a discarded
        // branch value.
        when (variant) {

            SUBTITLE -> {
                setSubtitleVariant(ressortCellConfig)
            }

            NNC -> {
                setNncVariant(ressortCellConfig, topicTitle)
            }

            CAROUSEL -> {
                // Carousel reuses the topic styling, but with a 24 dp title margin instead of 17
                // dp and the opulence background instead of the primary one.
                setTopicVariant(ressortCellConfig, topicTitle, onClickListener, isCarouselHeadline = true)
            }

            LIST -> {
                setListVariant(ressortCellConfig, topicTitle)
            }

            CATEGORY -> {
                // no styling applied for this variant
                true
            }

            TITLE -> {
                setTitleVariant(ressortCellConfig)
            }

            TOPIC -> {
                setTopicVariant(ressortCellConfig, topicTitle, onClickListener)
            }
        }

    }

    private fun setListVariant(ressortCellConfig: ConfigurationManager.RessortCellConfig?, topicTitle: TextView?) {

        topicArrow?.visibility = ViewGroup.GONE
        ConfigUtils.setFirebaseItemStyle(topicTitle, ressortCellConfig?.firebaseStyleTeaser?.boxHeadline?.listVariant)

        // Phones get a 20 dp start inset and tablets none. The divider below uses the same inset
        // at both ends, so the title and the line stay aligned.
        val titleParams = (topicTitle?.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = if (Util.isTablet()) dpToPx(0) else dpToPx(20)
        }
        topicTitle.layoutParams = titleParams

        leftNncDivider?.visibility = ViewGroup.GONE
        rightNncDivider?.visibility = ViewGroup.GONE

        divider?.run {

            // The divider keeps its current color unless the config supplies one, and
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            ressortCellConfig?.firebaseStyleTeaser?.boxHeadline?.listVariant?.color?.let {
                setBackgroundColor(
                    Color.parseColor(it)
                )
            }
            (layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                if (Util.isTablet()) dpToPx(0) else dpToPx(20)

            (layoutParams as ViewGroup.MarginLayoutParams).marginEnd =
                if (Util.isTablet()) dpToPx(0) else dpToPx(20)

            layoutParams?.height = dpToPx(1)
        }
        // The 20 dp bottom padding and the 1 dp line give the list variant its own spacing, unlike
        // the 8 dp padding and 2 dp line of the topic variant.
        topicContainer?.setPadding(0, 0, 0, dpToPx(20))
        topicContainer?.background =
            ContextCompat.getDrawable(itemView.context, R.color.colorPrimaryBackground)
    }

    private fun setNncVariant(ressortCellConfig: ConfigurationManager.RessortCellConfig?, topicTitle: TextView?) {
        ConfigUtils.setFirebaseItemStyle(topicTitle, ressortCellConfig?.firebaseStyleTeaser?.boxHeadline?.nncVariant)
        // The title shrinks to its text width with no side margins while both side dividers are
        // shown in the nncVariant color.
        val titleParams = (topicTitle?.layoutParams as ConstraintLayout.LayoutParams).apply {
                marginStart = 0
                marginEnd = 0
                width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }
        topicTitle.layoutParams = titleParams
        topicArrow?.visibility = ViewGroup.GONE

        leftNncDivider?.run {
            visibility = ViewGroup.VISIBLE
            ressortCellConfig?.firebaseStyleTeaser?.boxHeadline?.nncVariant?.color?.let { setBackgroundColor(Color.parseColor(it)) }
        }

        rightNncDivider?.run {
            visibility = ViewGroup.VISIBLE
            ressortCellConfig?.firebaseStyleTeaser?.boxHeadline?.nncVariant?.color?.let { setBackgroundColor(Color.parseColor(it)) }
        }
        // INVISIBLE rather than GONE keeps the divider's space in the layout while hiding it.
        divider?.visibility = View.INVISIBLE
    }

    /**
     * These strings are compared exactly, and case-sensitively, with card.variant in
     * setBoxHeadlineVariant.
     */
    companion object {
        const val CAROUSEL = "carousel"
        const val TITLE = "title"
        const val CATEGORY = "category"
        const val TOPIC = "topic"
        const val SUBTITLE = "subtitle"
        const val LIST = "list"
        const val NNC = "nnc"
    }

    private fun setTopicVariant(
        ressortCellConfig: ConfigurationManager.RessortCellConfig?,
        topicTitle: TextView?,
        onClickListener: View.OnClickListener?,
        isCarouselHeadline: Boolean = false
    ) {
        ConfigUtils.setFirebaseItemStyle(topicTitle, ressortCellConfig?.firebaseStyleTeaser?.boxHeadline?.topicVariant)

        // MATCH_CONSTRAINT_SPREAD makes the title fill the space between its constraints instead
        // of wrapping its text.
        val titleParams = (topicTitle?.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD
            marginStart = dpToPx( if (isCarouselHeadline) 24 else 17)
        }
        topicTitle.layoutParams = titleParams

        topicArrow?.visibility = ViewGroup.VISIBLE

        leftNncDivider?.visibility = ViewGroup.GONE
        rightNncDivider?.visibility = ViewGroup.GONE
        divider?.run {
            visibility = ViewGroup.VISIBLE
            setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.brandColor))
            layoutParams?.height = dpToPx(2)
            (layoutParams as ViewGroup.MarginLayoutParams).marginStart = 0

            (layoutParams as ViewGroup.MarginLayoutParams).marginEnd = 0
        }

        topicContainer?.background = if (isCarouselHeadline)
            ContextCompat.getDrawable(itemView.context, R.color.opulenceBackground)
        else
            ContextCompat.getDrawable(itemView.context, R.color.colorPrimaryBackground)

        topicContainer?.setPadding(0, 0, 0, dpToPx(8))
        // The listener goes on the whole item view, not on the title, so a tap anywhere in the row
        // triggers it.
        itemView.setOnClickListener(onClickListener)
    }

    /**
     * Subtitle and title differ only in which style block they read. Neither method touches the
     * side dividers, the container or the divider's visibility.
     */
    private fun setSubtitleVariant(ressortCellConfig: ConfigurationManager.RessortCellConfig?) {
        val topicTitle: TextView? = topicTitle
        ConfigUtils.setFirebaseItemStyle(topicTitle, ressortCellConfig?.firebaseStyleTeaser?.boxHeadline?.subtitleVariant)
        topicArrow?.visibility = ViewGroup.GONE
        divider?.run {
            setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.brandColor))
            layoutParams?.height = dpToPx(2)
            (layoutParams as ViewGroup.MarginLayoutParams).marginStart = 0

            (layoutParams as ViewGroup.MarginLayoutParams).marginEnd = 0
            // requestLayout makes the new height and margins take effect on the next layout pass.
            requestLayout()
        }
    }

    private fun setTitleVariant(ressortCellConfig: ConfigurationManager.RessortCellConfig?) {
        val topicTitle: TextView? = topicTitle
        ConfigUtils.setFirebaseItemStyle(topicTitle, ressortCellConfig?.firebaseStyleTeaser?.boxHeadline?.titleVariant)
        topicArrow?.visibility = ViewGroup.GONE
        divider?.run {
            setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.brandColor))
            layoutParams?.height = dpToPx(2)
            (layoutParams as ViewGroup.MarginLayoutParams).marginStart = 0

            (layoutParams as ViewGroup.MarginLayoutParams).marginEnd = 0
            requestLayout()
        }
    }

    fun getTitle(): String {
        // When the title view is missing, the null-safe toString yields the text "null" rather
        // than an empty string.
        return topicTitle?.text.toString()
    }

    fun getRessortPath(): String? {
        // Strips one character from each end, so "/sport/" becomes "sport". A path of zero or one
        // characters gives "", and a null path gives null.
        return ressortPath?.drop(1)?.dropLast(1)
    }
}
