/*
 * Fills one teaser cell from an ArticleCard. Its view references are looked up once when the
 * holder is created and stay nullable, so each step skips a view the layout does not have. setup
 * is the only path that fills the cell: it sets the bookmark toggle, applies remote styles before
 * any text is set, then fills the topic and flag row, image, title, description and subline, and
 * finally stores the position and click listener on the root view. Bookmark state lives in
 * BookmarkService, not in the holder, so a recycled holder takes the state of whatever card it is
 * given.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager.RessortCellConfig
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.Util
import java.time.Instant

/**
 * The cell content is bound through setup, not through bindViewHolder, which does nothing here.
 */
class OpulenceTeaserViewHolder(
    itemView: View?
) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {
    /**
     * Each lookup yields null when itemView is null or the layout has no view with that id; later
     * steps use safe calls so such a view is skipped.
     */
    private val teaserImage: ImageView? = itemView?.findViewById(R.id.teaserImage)
    private val teaserTopic: TextView? = itemView?.findViewById(R.id.teaserTopicTitle)
    private val teaserFlag: TextView? = itemView?.findViewById(R.id.teaserFlag)
    private val teaserTitle: TextView? = itemView?.findViewById(R.id.teaserTitle)
    private val teaserDescription: TextView? = itemView?.findViewById(R.id.teaserDescription)
    private val teaserSubline: TextView? = itemView?.findViewById(R.id.teaserSubline)
    private val topicLayout: LinearLayout? = itemView?.findViewById(R.id.topicLayout)
    private val teaserBookmark: ImageView? = itemView?.findViewById(R.id.teaserBookmark)

    /**
     * Every setup call overwrites all visible state, including listeners and visibilities, because
     * a recycled holder still shows the previous card. elementParentLabel and elementPosition are
     * used only for the bookmark add and remove calls.
     */
    fun setup(card: ArticleCard, resortCellConfig: RessortCellConfig?, onClickListener: View.OnClickListener, position: Int, elementParentLabel: String, elementPosition: String) {
        setBookmark(card, elementParentLabel, elementPosition)
        setStyles(resortCellConfig)
        setTeaserTopicAndFlag(card.topic, card.flags)
        val pictureUrl = card.pictureUrl
        val pictureUrlWide = card.pictureUrlWide
        setImage(pictureUrl, pictureUrlWide)
        setTeaserTitle(card.isPremium, card.title)
        setTeaserDescription(card.teaserLocation, card.teaserText)
        setTeaserSubline(card.author, card.publishDate, card.flags)
        // Stores the adapter position on the root view, so a listener shared by many cells can
        // read from the clicked view which item it belongs to.
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
    }

    private fun setBookmark(
        card: ArticleCard,
        elementParentLabel: String,
        elementPosition: String
    ) {
        // The remote bookmark switch decides per bind. When it is off, the icon is hidden and no
        // new listener is attached.
        if (App.getFirebaseDataHolder().config.bookmarkSettings.enabled) {
            teaserBookmark?.visibility =  View.VISIBLE
            // Matches by both article id and URL, so the icon reflects the stored state at bind
            // time rather than a value left by a previous card.
            teaserBookmark?.isSelected = BookmarkService.isBookmarked(card.articleId, card.articleUrl)
            // A new lambda is set on each bind, capturing this card and its labels; the listener
            // from a previous card is replaced.
            teaserBookmark?.setOnClickListener { view: View ->
                view.isSelected = !view.isSelected
                if (view.isSelected) {
                    BookmarkService.addArticle(
                        "bookmarksRessortId",
                        card,
                        "Content",
                        false,
                        "Teaser",
                        elementParentLabel,
                        elementPosition
                    )
                } else {
                    BookmarkService.removeArticleNative(
                        card,
                        "Content",
                        "Teaser",
                        elementParentLabel,
                        elementPosition
                    )
                }
                // Posted after the service call, with the new state, so anyone listening sees the
                // change only once the service has applied it.
                BookmarkEventListener.postBookmarkChange(view.rootView, view.isSelected, card.articleId)
            }
        } else {
            teaserBookmark?.visibility =  View.GONE
        }
    }

    /**
     * Topic is hidden when null or empty. The surrounding row stays visible if either topic or
     * flag has text. For example, a null topic with flag "live" hides the topic, shows the flag
     * and keeps the row visible.
     */
    private fun setTeaserTopicAndFlag(topic: String?, flag: String?) {
        teaserTopic?.let { topicTv ->
            topicTv.text = topic ?: ""
            topicTv.visibility = if ((topic != null) && topic.isNotEmpty()) View.VISIBLE else View.GONE
        }

        teaserFlag?.let { flagTv ->
            val context = flagTv.context
            setFlag(flag, context)
        }

        val layoutVisibility = if ((topic != null && topic.isNotEmpty()) || (flag != null && flag.isNotEmpty())) View.VISIBLE else View.GONE
        topicLayout?.visibility = layoutVisibility
    }

    /**
     * The flag's visibility depends only on the string being non-empty, not on it matching a case.
     * A non-empty value with no case keeps whatever text, colour and background the view already
     * had.
     */
    private fun setFlag(flag: String?, context: Context) {
        if (flag != null) {
            // "update" and "breaking" get white text on a filled alert background. "live" gets red
            // text with an outline. "ad" gets gray text on a filled gray background. "opinion",
            // "interview", "voting" and "sales" share gray text with a gray outline.
            when (flag) {
                "update" -> {
                    teaserFlag?.text = context.getString(R.string.update_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.filled_alert_background)
                }
                "breaking" -> {
                    teaserFlag?.text = context.getString(R.string.breaking_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.filled_alert_background)
                }
                "live" -> {
                    teaserFlag?.text = context.getString(R.string.live_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.red_alert_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_alert_flag_backround)
                }
                "ad" -> {
                    teaserFlag?.text = context.getString(R.string.ad_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_ad_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.filled_gray_background)
                }
                "opinion" -> {
                    teaserFlag?.text = context.getString(R.string.opinion_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
                }
                "interview" -> {
                    teaserFlag?.text = context.getString(R.string.interview_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
                }
                "voting" -> {
                    teaserFlag?.text = context.getString(R.string.voting_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
                }
                "sales" -> {
                    teaserFlag?.text = context.getString(R.string.sales_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
                }
            }
        }
        teaserFlag?.visibility = if ((flag != null) && flag.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * An author whose name contains "dpa" gets no "Von" line. An age is added only when the flag
     * is exactly "update" and the date is non-empty.
     */
    private fun setTeaserSubline(authorName: String?, date: String?, flags: String?) {
        var authorText = ""
        val dpaAuthorName: String? = authorName?.takeIf { it.isNotEmpty() }
        if (dpaAuthorName != null) authorText =
            if (!dpaAuthorName.contains("dpa")) "Von $dpaAuthorName" else ""

        var dateText = ""
        if ((flags == "update") && (date != null)) {
            // The date string is parsed with toLong and compared against Instant epoch seconds, so
            // it is treated as seconds since the epoch. Non-numeric text makes toLong throw.
            val dateMillis = date.takeIf { it.isNotEmpty() }?.let { it.toLong() }
            if (dateMillis != null) {
                val currentTimeSeconds = Instant.now().epochSecond
                val difference = currentTimeSeconds - dateMillis
                val differenceMinutes = difference / 60

                // Integer minutes pick the wording. A difference of 4500 s is 75 min, giving "vor
                // 1 Stunde". A difference of 9000 s is 150 min, which is 2 hours, giving "vor 2
                // Stunden". From 1440 min, one day, the age text is empty.
                dateText = if (differenceMinutes < 60) {
                    // Update first hour
                    "vor " + differenceMinutes + " Min"
                } else if (differenceMinutes < 120) {
                    // Update 1 hour before
                    "vor 1 Stunde"
                } else if (differenceMinutes < 1440) {
                    val hours = differenceMinutes / 60
                    "vor " + hours + " Stunden"
                } else {
                    ""
                }

                // The bullet separator is added only when there is an author text before it;
                // without an author the age stands alone.
                if (authorText.isNotEmpty()) dateText = "  • $dateText"
                authorText += dateText
            }
        }

        teaserSubline?.let { sublineTv ->
            if (authorText.isNotEmpty()) {
                sublineTv.text = authorText
                sublineTv.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the subline's space, so cells with and without
                // a subline keep the same height.
                sublineTv.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Each view gets the tablet or mobile style block for its role. When the config or a nested
     * block is null, null is passed on to setFirebaseItemStyle.
     */
    private fun setStyles(resortCellConfig: RessortCellConfig?) {
        ConfigUtils.setFirebaseItemStyle(teaserTitle, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserTablet?.title else resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserMobile?.title)
        ConfigUtils.setFirebaseItemStyle(teaserTopic, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserTablet?.topic else resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserMobile?.topic)
        ConfigUtils.setFirebaseItemStyle(teaserDescription, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserTablet?.text else resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserMobile?.text)
        ConfigUtils.setFirebaseItemStyle(teaserSubline, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserTablet?.author else resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserMobile?.author)
        ConfigUtils.setFirebaseItemStyle(teaserFlag, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserTablet?.label else resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserMobile?.label)
    }

    private fun setTeaserDescription(teaserLocation: String?, teaserText: String?) {
        // When teaserLocation is null, only the teaser text is shown and the colour span is
        // skipped; a null teaser text is shown as empty.
        val inputString = if (teaserLocation != null) "$teaserLocation. ${teaserText ?: ""}" else teaserText ?: ""
        // Example: location "Berlin" and text "Foo" give "Berlin. Foo". The span from 0 to
        // length+1, here 0 to 7, colours "Berlin." including the period but not the space.
        val spannableString = SpannableString(inputString)
        if (teaserLocation != null) {
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.opulenceLocationColor)),
                0,
                teaserLocation.length + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        teaserDescription?.text = spannableString
    }

    private fun setTeaserTitle(isPremium: Boolean, title: String?) {
        if (isPremium) {
            // The five placeholder letters are covered by the image span below and act as room for
            // the icon; the space then separates the icon from the title.
            val spannableString = SpannableString("ABCDE $title")
            val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.cell_plus)
            // ImageSpan draws the drawable within its bounds, so the bounds are set to the
            // intrinsic size here. Without them the icon would have no size.
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

            // ImageSpan.ALIGN_CENTER exists only from API 29 (Q). Older versions fall back to
            // baseline alignment.
            val imageSpan =if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageSpan(drawable!!, ImageSpan.ALIGN_CENTER)
            } else {
                ImageSpan(drawable!!, ImageSpan.ALIGN_BASELINE)
            }

            // The span covers indices 0 to 5, exactly the five placeholder characters, so none of
            // the title text is replaced.
            spannableString.setSpan(imageSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            teaserTitle?.text = spannableString
        } else {
            teaserTitle?.text = title
        }
    }

    private fun setImage(pictureUrl: String, pictureUrlWide: String) {
        // Tablets prefer the wide picture but fall back to the normal URL when the wide one is
        // empty. Phones always use pictureUrl.
        val url = if (Util.isTablet() && (pictureUrlWide.isNotEmpty())) pictureUrlWide else pictureUrl
        // With an empty URL, the image view is hidden.
        if (url.isNotEmpty()) {
            teaserImage?.visibility = View.VISIBLE
            Util.setPicassoURi(url, null, teaserImage!!)
        } else {
            teaserImage?.visibility = View.GONE
        }
    }

    /**
     * Returns 0 for this cell type; no image resource id is tied to it here.
     */
    override fun getImageId(): Int {
        return 0
    }

    override fun bindViewHolder(model: CellModel, position: Int, resortCellConfig: RessortCellConfig?) {}
}
