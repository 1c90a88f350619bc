/*
 * Binds one article card into a large teaser cell in a list. setup is the entry point: it wires
 * the bookmark toggle, applies the remote style config, fills topic and flag, image, title,
 * description and subline, and finally stores the position and click listener on the root view.
 * Most helpers set visibility as well as content on each call, so a recycled cell hides the parts
 * its new card lacks. Bookmark state is read from and written back to BookmarkService, and each
 * toggle is broadcast through BookmarkEventListener.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.Util

import java.time.Instant

class BigTeaserNewViewHolder(itemView: View?) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {
    /**
     * The lookups run once per holder. A field is null when itemView is null or the inflated
     * layout has no such id, which is why most setters below use safe calls.
     */
    private val teaserImage: ImageView? = itemView?.findViewById(R.id.teaserImage)
    private val teaserTopic: TextView? = itemView?.findViewById(R.id.teaserTopicTitle)
    private val teaserFlag: TextView? = itemView?.findViewById(R.id.teaserFlag)
    private val teaserTitle: TextView? = itemView?.findViewById(R.id.teaserTitle)
    private val teaserDescription: TextView? = itemView?.findViewById(R.id.teaserDescription)
    private val teaserSubline: TextView? = itemView?.findViewById(R.id.teaserSubline)
    private val topicLayout: ConstraintLayout? = itemView?.findViewById(R.id.topicLayout)
    private val teaserBookmark: ImageView? = itemView?.findViewById(R.id.teaserBookmark)

    /**
     * This must be called for every bind, because bindViewHolder does nothing. The helpers write
     * separate views, so their order matters only where they share one: topicLayout depends on
     * both topic and flag, which are set in a single call.
     */
    fun setup(card: ArticleCard, resortCellConfig: ConfigurationManager.RessortCellConfig?, onClickListener: View.OnClickListener, position: Int, elementParentLabel: String, elementParentPosition: String) {
        setBookmark(card, elementParentLabel, elementParentPosition)
        setStyles(resortCellConfig)
        setTeaserTopicAndFlag(card.topic, card.flags)
        val pictureUrl = card.pictureUrl
        val pictureUrlWide = card.pictureUrlWide
        setImage(pictureUrl, pictureUrlWide)
        setTeaserTitle(card.isPremium, card.title)
        setTeaserDescription(card.teaserLocation, card.teaserText)
        setTeaserSubline(card.author, card.publishDate, card.flags)
        // The same listener instance can be set on many cells and receives only the clicked View,
        // so the position is stored in the tag for it to read back.
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
    }

    private fun setBookmark(card: ArticleCard, elementParentLabel: String, elementPosition: String) {
        // The feature switch comes from the remote config. When it is off, the icon is removed
        // from layout entirely instead of being left stale from an earlier card.
        if (App.getFirebaseDataHolder().config.bookmarkSettings.enabled) {
            teaserBookmark?.visibility = View.VISIBLE
            teaserBookmark?.isSelected = BookmarkService.isBookmarked(card.articleId, card.articleUrl)
            // The listener is replaced on every bind so that it captures the current card rather
            // than the one the recycled cell showed before.
            teaserBookmark?.setOnClickListener { view ->
                view.isSelected = !view.isSelected
                // The selected state is flipped first, so this branch and the posted event both
                // see the new state: selected means add, cleared means remove.
                if (view.isSelected) {
                    BookmarkService.addArticle("bookmarksRessortId", card, "Content", false, "Teaser", elementParentLabel, elementPosition)
                } else {
                    BookmarkService.removeArticleNative(card, "Content", "Teaser", elementParentLabel, elementPosition)
                }
                BookmarkEventListener.postBookmarkChange(view.rootView, view.isSelected, card.articleId)
            }
        } else {
            teaserBookmark?.visibility = View.GONE
        }
    }

    private fun setTeaserTopicAndFlag(topic: String?, flag: String?) {
        teaserTopic?.apply {
            text = topic ?: ""
            visibility = if (topic.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        teaserFlag?.apply {
            // The color and background chosen for the flag are applied here after setStyles has
            // run on the same view.
            setFlag(flag, context)
        }
        topicLayout?.apply {
            // The row stays visible if either the topic or the flag has content; it is hidden only
            // when both are null or empty.
            visibility = if (topic.isNullOrEmpty()) {
                if (flag.isNullOrEmpty()) View.GONE else View.VISIBLE
            } else {
                View.VISIBLE
            }
        }
    }

    private fun setFlag(flag: String?, context: Context){
        // Breaking and update use white text on a filled alert background. Live uses red text on
        // an outlined alert background. Voting, interview, opinion and sales use gray text on an
        // outlined gray background. Ad uses its own gray on a filled gray background. Any other
        // value leaves the text and styling untouched.
        when(flag){
            "breaking" ->{
                teaserFlag?.text =  context.getString(R.string.breaking_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                teaserFlag?.background = (ContextCompat.getDrawable(context, R.drawable.filled_alert_background))
            }
            "live" ->{
                teaserFlag?.text =  context.getString(R.string.live_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.red_alert_article_flag))
                teaserFlag?.background = (ContextCompat.getDrawable(context, R.drawable.outlined_alert_flag_backround))
            }
            "update" ->{
                teaserFlag?.text =  context.getString(R.string.update_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                teaserFlag?.background = (ContextCompat.getDrawable(context, R.drawable.filled_alert_background))
            }
            "voting" ->{
                teaserFlag?.text =  context.getString(R.string.voting_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = (ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround))
            }
            "interview" ->{
                teaserFlag?.text =  context.getString(R.string.interview_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = (ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround))
            }
            "opinion" ->{
                teaserFlag?.text =  context.getString(R.string.opinion_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = (ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround))
            }
            "ad" ->{
                teaserFlag?.text =  context.getString(R.string.ad_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_ad_article_flag))
                teaserFlag?.background = (ContextCompat.getDrawable(context, R.drawable.filled_gray_background))
            }
            "sales" ->{
                teaserFlag?.text =  context.getString(R.string.sales_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = (ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround))
            }
        }
        // Visibility depends only on emptiness, not on whether the value matched a case above.
        teaserFlag?.visibility = if (flag.isNullOrEmpty()) View.GONE else View.VISIBLE

    }

    private fun setTeaserSubline(authorName: String?, date: String?, flags: String?) {
        var authorTime = ""
        // An author is shown as "Von " plus the name unless the name is empty or contains "dpa";
        // in both of those cases, and for a null author, nothing is added.
        authorTime +=
                authorName?.let{ author ->
                    if(!author.contains("dpa") && author.isNotEmpty()) "Von $author"
                    else ""
                } ?: ""

        // A relative time is added only for the "update" flag and a non-empty date. The date is
        // parsed as epoch seconds.
        if (flags == "update") {
            date?.takeIf { it.isNotEmpty() }?.let {
                // Elapsed time since publishing, in minutes
                val minutes = (Instant.now().epochSecond - it.toLong()) / 60
                // For example, 45 minutes gives "vor 45 Min", 90 gives "vor 1 Stunde", and 150
                // gives "vor 2 Stunden" through integer division. From 1440 minutes, one day, on
                // the time text is empty.
                val time = when {
                    minutes < 60 -> "vor $minutes Min"
                    minutes < 120 -> "vor 1 Stunde"
                    minutes < 1440 -> "vor ${minutes / 60} Stunden"
                    else -> ""
                }
                // The bullet separator is inserted only when an author part already exists, so a
                // lone time has no leading bullet.
                authorTime += "${if (authorTime.isNotEmpty()) "  • " else ""}$time"
            }
        }

        teaserSubline?.apply {
            if (authorTime.isNullOrEmpty().not()) {
                text = authorTime
                visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the line's space, so cells without a subline
                // keep the same height.
                visibility = View.INVISIBLE
            }
        }

    }

    private fun setStyles(resortCellConfig: ConfigurationManager.RessortCellConfig?) {
        // Each view gets either the tablet or the mobile variant of its style. A null config or
        // missing entry passes null.
        ConfigUtils.setFirebaseItemStyle(teaserFlag, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.bigTeaserTablet?.label else resortCellConfig?.firebaseStyleTeaser?.bigTeaserMobile?.label)
        ConfigUtils.setFirebaseItemStyle(teaserTitle, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.bigTeaserTablet?.title else resortCellConfig?.firebaseStyleTeaser?.bigTeaserMobile?.title)
        ConfigUtils.setFirebaseItemStyle(teaserTopic, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.bigTeaserTablet?.topic else resortCellConfig?.firebaseStyleTeaser?.bigTeaserMobile?.topic)
        ConfigUtils.setFirebaseItemStyle(teaserDescription, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.bigTeaserTablet?.text else resortCellConfig?.firebaseStyleTeaser?.bigTeaserMobile?.text)
        ConfigUtils.setFirebaseItemStyle(teaserSubline, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.bigTeaserTablet?.author else resortCellConfig?.firebaseStyleTeaser?.bigTeaserMobile?.author)
    }

    private fun setTeaserDescription(teaserLocation: String?, teaserText: String?) {
        // When teaserLocation is null only the teaser text is shown and the colour span is
        // skipped.
        val text = if (teaserLocation != null) "$teaserLocation. $teaserText" else "$teaserText"
        val spannableString = SpannableString(text)
        // The span covers the location plus the following period: for a six-letter location it
        // runs from 0 to 7, which colors "Location." but not the space after it.
        teaserLocation?.let { location ->
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.opulenceLocationColor
                    )
                ), 0, location.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        teaserDescription?.text = spannableString
    }

    private fun setTeaserTitle(premium: Boolean, title: String?) {
        if (premium) {
            val spannableString = SpannableString(SPAN_TEXT.plus(title))
            val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.cell_plus)!!
            // ALIGN_CENTER exists only from API 29 (Q), so older devices fall back to baseline
            // alignment.
            drawable.apply {
                // ImageSpan draws the drawable at its bounds, so they are set to the intrinsic
                // size before the span is built.
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                // The placeholder characters get replaced by the premium icon
                val imageSpan: ImageSpan =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ImageSpan(
                        this,
                        DynamicDrawableSpan.ALIGN_CENTER
                    ) else ImageSpan(this, DynamicDrawableSpan.ALIGN_BASELINE)
                // SPAN_TEXT has length 6, so the span covers indices 0 to 5, the five letters. The
                // trailing space stays as text and separates the icon from the title.
                spannableString.setSpan(
                    imageSpan,
                    0,
                    SPAN_TEXT.length - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            teaserTitle?.text = spannableString
        } else {
            teaserTitle?.text = title
        }
    }

    private fun setImage(pictureUrl: String, pictureUrlWide: String) {
        // On tablets the wide picture is preferred; the standard URL is used when the wide one is
        // empty and on phones.
        val imageUrl: String?
        imageUrl = if (Util.isTablet() && pictureUrlWide.isNotEmpty()) {
            pictureUrlWide
        } else {
            pictureUrl
        }
        imageUrl?.let {
            // An empty URL clears the previous picture so a recycled cell shows no older image.
            if (imageUrl.isNotEmpty()) {
                teaserImage?.visibility = View.VISIBLE
                Util.setPicassoURi(imageUrl, null, teaserImage!!)
            } else {
                teaserImage?.setImageDrawable(null)
            }
        }
    }

    /**
     * Binding for this cell goes through setup instead, so this interface method has no effect.
     */
    override fun bindViewHolder(model: CellModel?, position: Int, resortCellConfig: ConfigurationManager.RessortCellConfig?) = Unit

    override fun getImageId() = 0

    companion object {
        /**
         * Only the length of this text matters, since its first five characters are covered by the
         * premium icon in setTeaserTitle.
         */
        private const val SPAN_TEXT = "ABCDE "
    }
}
