/*
 * Binds an article card into a compact teaser row: topic and flag labels, an image chosen by
 * device type, a title that gains a leading icon for premium articles, and a bookmark toggle. The
 * views are looked up once when the holder is created and reused on every bind, so each bind
 * resets what a previous card may have changed. Callers drive the bind through setup, which sets
 * the bookmark state first and then the labels, image and title. Unbookmarking is delayed by
 * default: the row dims and the removal runs later on the main thread unless the user taps again
 * before it fires, while skipDelayedDeletion removes at once.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.Util

class SmallTeaserViewHolder(itemView: View?) : TeaserViewHolder(
    itemView
), BaseViewHolder<CellModel?>{
    /**
     * Each view reference is null when itemView is null or the layout lacks that id, which is why
     * they are mostly reached through safe calls.
     */
    private val teaserImage: ImageView?
    private val teaserTopic: TextView?
    private val teaserFlag: TextView?
    private val teaserTitle: TextView?
    private val teaserAuthor: TextView?
    private val topicLayout: ConstraintLayout?
    private val divider: View?
    private val teaserBookmark: ImageView?
    private var bookmarkOperationDelayController: Handler? = null
    /**
     * Milliseconds, as Handler.postDelayed takes them, so a removal fires five seconds after the
     * tap.
     */
    private val bookmarkOperationDelay: Long = 5000

    init {
        teaserImage = itemView?.findViewById(R.id.teaserImage)
        teaserTopic = itemView?.findViewById(R.id.teaserTopicTitle)
        teaserFlag = itemView?.findViewById(R.id.teaserFlag)
        teaserTitle = itemView?.findViewById(R.id.teaserTitle)
        teaserAuthor = itemView?.findViewById(R.id.teaserAuthor)
        topicLayout = itemView?.findViewById(R.id.topicLayout)
        divider = itemView?.findViewById(R.id.divider)
        teaserBookmark = itemView?.findViewById(R.id.teaserBookmark)
    }

    override fun bindViewHolder(cellModel: CellModel?, position: Int, config: ConfigurationManager.RessortCellConfig?) {
    }

    fun setup(
        card: ArticleCard,
        onClickListener: View.OnClickListener,
        position: Int,
        elementParentLabel: String,
        elementPosition: String,
        isLast: Boolean,
        skipDelayedDeletion: Boolean = false,
    ) {
        setBookmark(card, elementParentLabel, elementPosition, skipDelayedDeletion)
        setTeaserTopicAndFlag(card.topic, card.flags)
        setImage(card.pictureUrl, card.pictureUrlWide)
        setTeaserTitle(card.isPremium, card.title)
        // The position is stored on the row view itself, where a listener that receives only the
        // clicked View can read it back.
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
        if (isLast) {
            divider?.visibility = View.GONE
        }
    }

    override fun getImageId(): Int {
        return 0
    }

    private fun setBookmark(
        card: ArticleCard,
        elementParentLabel: String,
        elementPosition: String,
        skipDelayedDeletion: Boolean,
    ) {
        // The bookmark feature is switched by a flag in the config held by App.firebaseDataHolder;
        // when it is off, the button is hidden and no click listener is attached.
        if (App.firebaseDataHolder.config.bookmarkSettings.enabled) {
            teaserBookmark?.visibility = View.VISIBLE
            // The starting state comes from BookmarkService, looked up by both article id and URL,
            // not from the card.
            val bookmarked = BookmarkService.isBookmarked(card.articleId, card.articleUrl)
            teaserBookmark?.isSelected = bookmarked
            // A removal still pending for a previous card keeps running, but no longer belongs to
            // this bind.
            bookmarkOperationDelayController = null
            // A recycled row may still be dimmed from a removal pending for its previous card, so
            // full opacity is restored.
            itemView.alpha = 1.0f
            adjustBookmarkButton(bookmarked)
            teaserBookmark?.setOnClickListener { view: View ->
                view.isSelected = !view.isSelected
                adjustBookmarkButton(view.isSelected)
                if (view.isSelected) {
                    // Tap off at 0 s dims the row and schedules removal for 5 s; tap on at 3 s
                    // finds the handler set, so the removal is cancelled and nothing is added,
                    // because the article was never removed.
                    if (bookmarkOperationDelayController != null) {
                        // A delayed removal is pending: cancel it instead of adding again
                        itemView.alpha = 1.0f
                        bookmarkOperationDelayController?.removeCallbacksAndMessages(null)
                        bookmarkOperationDelayController = null
                    } else {
                        BookmarkService.addArticle(
                            "bookmarksRessortId",
                            card,
                            "Content",
                            false,
                            "Teaser",
                            elementParentLabel,
                            elementPosition
                        )
                    }
                } else {
                    // Immediate path: remove and notify straight away, with no dimming and nothing
                    // left to cancel.
                    if (skipDelayedDeletion) {
                        BookmarkService.removeArticleNative(
                            card,
                            "Content",
                            "Teaser",
                            elementParentLabel,
                            elementPosition
                        )
                        BookmarkEventListener.postBookmarkChange(
                            view.rootView,
                            view.isSelected,
                            card.articleId,
                            itemView.isShown,
                            card.id == "bookmarksRessortId"
                        )
                    } else {
                        // The dimmed row shows that a removal is pending and can still be undone
                        // by tapping again.
                        itemView.alpha = 0.2f
                        // A fresh Handler per removal means removeCallbacksAndMessages(null) later
                        // clears only this one runnable and nothing else posted on the main
                        // looper.
                        val delayHandler = Handler(Looper.getMainLooper())
                        bookmarkOperationDelayController = delayHandler
                        bookmarkOperationDelayController?.postDelayed({
                            // The field is cleared only if it still holds this handler: after a
                            // rebind nulls it and a new removal stores another handler, an old
                            // runnable firing must leave the newer one in place.
                            if (bookmarkOperationDelayController === delayHandler) bookmarkOperationDelayController = null
                            BookmarkService.removeArticleNative(
                                card,
                                "Content",
                                "Teaser",
                                elementParentLabel,
                                elementPosition)
                            // view.isSelected is read when the runnable runs, not when it was
                            // posted.
                            BookmarkEventListener.postBookmarkChange(
                                view.rootView,
                                view.isSelected,
                                card.articleId,
                                itemView.isShown,
                                card.id == "bookmarksRessortId")
                        }, bookmarkOperationDelay)
                    }
                }
            }
        } else {
            teaserBookmark?.visibility = View.GONE
        }
    }

    /**
     * Selected shows the filled icon tinted with brandColor; unselected shows the outline icon
     * tinted with copySecondary, both resolved against the view's theme.
     */
    private fun adjustBookmarkButton(selected: Boolean) {
        val context: Context = itemView.context
        val resources = context.resources
        if (selected) {
            teaserBookmark?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_bookmark_filled, context.theme))
            teaserBookmark?.setColorFilter(resources.getColor(R.color.brandColor, context.theme))
        } else {
            teaserBookmark?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_bookmark, itemView.context.theme))
            teaserBookmark?.setColorFilter(resources.getColor(R.color.copySecondary, context.theme))
        }
    }

    private fun setTeaserBackground(variant: String?) {
        itemView.background = if (variant == "OPULENZ_BOX") {
            ContextCompat.getDrawable(itemView.context, R.color.opulenceBackground)
        } else {
            ContextCompat.getDrawable(itemView.context, R.color.colorPrimaryBackground)
        }
    }

    /** Sets the topic text and the flag; topicLayout is shown if topic and/or flag is not empty */
    private fun setTeaserTopicAndFlag(topic: String?, flag: String?,){
        // A null topic becomes empty text so a recycled row does not keep the previous card's
        // topic.
        teaserTopic?.text = topic ?: ""
        teaserTopic?.visibility = if (!topic.isNullOrEmpty()) View.VISIBLE else View.GONE

        teaserFlag?.let { setFlag(flag, it.context) }
        // The container is hidden only when both values are null or empty; topic "" with flag
        // "live" keeps it visible, showing just the flag.
        topicLayout?.visibility = if ((!topic.isNullOrEmpty()) || (!flag.isNullOrEmpty())) View.VISIBLE else View.GONE
    }

    /** Sets the Author Text */
    private fun setTeaserAuthor(authorName: String?) {
        authorName?.let {
            val authorTest:String? = it.ifEmpty { null }
            authorTest?.let {
                if (!it.contains("dpa")) {
                    val author = "Von " + it
                    teaserAuthor?.visibility = View.VISIBLE
                    teaserAuthor?.text = author
                }
            }
        } ?: run {
            teaserAuthor?.visibility = View.INVISIBLE
        }
    }

    /** Sets the flag text, text color and background */
    private fun setFlag(flag: String?, context: Context) {
        // Eight known values each choose a text, a text colour and a background; the match is
        // exact, so case matters.
        when (flag) {
            "opinion" -> {
                teaserFlag?.text = context.getString(R.string.opinion_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
            }
            "voting" -> {
                teaserFlag?.text = context.getString(R.string.voting_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
            }
            "ad" -> {
                teaserFlag?.text = context.getString(R.string.ad_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_ad_article_flag))
                teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.filled_gray_background)
            }
            "update" -> {
                teaserFlag?.text = context.getString(R.string.update_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.filled_alert_background)
            }
            "live" -> {
                teaserFlag?.text = context.getString(R.string.live_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.red_alert_article_flag))
                teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_alert_flag_backround)
            }
            "breaking" -> {
                teaserFlag?.text = context.getString(R.string.breaking_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.filled_alert_background)
            }
            "sales" -> {
                teaserFlag?.text = context.getString(R.string.sales_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
            }
            "interview" -> {
                teaserFlag?.text = context.getString(R.string.interview_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
            }
            else -> {
            }
        }
        // Visibility depends only on the flag being non-empty, not on whether it matched one of
        // the cases above.
        teaserFlag?.visibility = if (!flag.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    private fun setTeaserTitle(isPremium: Boolean, title: String?) {
        // Only premium cards with a title get the icon span; a null title is set as is and empties
        // the text view.
        teaserTitle?.text = if (isPremium && title != null) createPremiumTitleWithImageSpan(title) else title
    }

    private fun createPremiumTitleWithImageSpan(title: String) : SpannableString {
        // If the icon cannot be loaded, the plain title is returned so the text still shows.
        val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_brand_plus) ?: return SpannableString(title)
        // Two leading spaces: "Titel" becomes "  Titel", the first space is replaced by the icon
        // and the second stays as a gap before the text.
        val finalTitle = SpannableString("  $title")
        // ImageSpan draws within the drawable's bounds, which are empty until set; using the
        // intrinsic size keeps the icon at its natural dimensions.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The span covers index 0 to 1, the first space only; EXCLUSIVE_EXCLUSIVE keeps it from
        // extending over text inserted at either edge.
        finalTitle.setSpan(ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return finalTitle
    }

    /** Sets the image.
     * So smallTeaser displays pictureURL on phone and pictureURLWide on tablet
     */
    private fun setImage(pictureUrl: String?, pictureUrlWide: String?) {
        var picUrl = pictureUrl

        // On a tablet with pictureUrlWide "w.jpg" that URL wins; an empty or null wide URL falls
        // back to pictureUrl, and phones always use pictureUrl.
        if(Util.isTablet() && pictureUrlWide != null && pictureUrlWide.isNotEmpty()) {
            picUrl = pictureUrlWide
        }

        // With no usable URL the image view is cleared, so a recycled holder does not keep the
        // image it showed before.
        if (picUrl != null && picUrl.isNotEmpty()) {
            Util.setPicassoURi(picUrl, null, teaserImage!!)
        } else {
            teaserImage?.setImageDrawable(null)
        }
    }
}
