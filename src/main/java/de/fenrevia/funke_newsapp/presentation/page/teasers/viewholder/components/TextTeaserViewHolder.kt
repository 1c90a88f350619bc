/*
 * Binds one article card into a text-only teaser row: a topic line with an optional styled flag
 * badge, a title that may carry a premium icon, an optional relative-time subline and a bookmark
 * toggle. Callers drive it through setup, which runs the private setters in a fixed order, then
 * stores the adapter position as the item view's tag and attaches the click listener; the
 * interface's bindViewHolder does nothing. Views are looked up once in the constructor and reused
 * for each card, so most setters set visibility as well as content. The numbered and timed layout
 * variants change the title's start constraint at runtime.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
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
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TextTeaserViewHolder(itemView: View?) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {
    /**
     * Each lookup runs once at construction and yields null when itemView is null or the layout
     * lacks that id, which is why every later access uses the safe-call operator.
     */
    private val teaserTopic: TextView? = itemView?.findViewById(R.id.teaserTopicTitle)
    private val teaserFlag: TextView? = itemView?.findViewById(R.id.teaserFlag)
    private val teaserTitle: TextView? = itemView?.findViewById(R.id.teaserTitle)
    private val teaserAuthor: TextView? = itemView?.findViewById(R.id.teaserAuthor)
    private val teaserNumber: TextView? = itemView?.findViewById(R.id.textTeaserNumber)
    private val textTeaserTime: TextView? = itemView?.findViewById(R.id.textTeaserTime)
    private val textTeaserDivider: View? = itemView?.findViewById(R.id.textTeaserDivider)
    private val topicLayout: ConstraintLayout? = itemView?.findViewById(R.id.topicLayout)
    private val teaserDate: ConstraintLayout? = itemView?.findViewById(R.id.textTeaserDate)
    private val teaserSubline: TextView? = itemView?.findViewById(R.id.teaserSubline)
    private val dividerBottom: View? = itemView?.findViewById(R.id.dividerBottom)
    private val teaserBookmark: ImageView? = itemView?.findViewById(R.id.teaserBookmark)

    override fun getImageId(): Int = 0
    override fun bindViewHolder(
        cellModel: CellModel,
        position: Int,
        ressortCellConfig: ConfigurationManager.RessortCellConfig?
    ) {
        // Not in use, binding is done directly in setup
    }

    fun setup(
        card: ArticleCard,
        ressortCellConfig: ConfigurationManager.RessortCellConfig?,
        onClickListener: View.OnClickListener,
        position: Int,
        elementParentLabel: String,
        elementPosition: String,
    ) {
        // Styles are applied before the topic, flag and title content is written, and the tag is
        // set before the listener, so the shared onClickListener can read the position from the
        // clicked view.
        setBookmark(card, elementParentLabel, elementPosition)
        setStyles(ressortCellConfig)
        setVariant(card)
        setTeaserTopicAndFlag(card.topic, card.flags)
        setTeaserTitle(card.isPremium, card.title)
        setTeaserAuthor(card.author)
        setTeaserSubline(card.publishDate, card.flags)
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
    }

    private fun setBookmark(card: ArticleCard, elementParentLabel: String, elementPosition: String) {
        // The bookmark icon is hidden when bookmarks are switched off in the remote config or when
        // the article id contains "/themen/"; in every other case it is shown with its selected
        // state taken from BookmarkService.
        if (!App.firebaseDataHolder.config.bookmarkSettings.enabled || (card.articleId.contains("/themen/"))) {
            teaserBookmark?.visibility = View.GONE
        } else {
            teaserBookmark?.visibility = View.VISIBLE
            teaserBookmark?.isSelected = BookmarkService.isBookmarked(card.articleId, card.articleUrl)
            teaserBookmark?.setOnClickListener { view ->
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

                // Posted after the add or remove call so that listeners on the root view get the
                // final selected state together with the article id.
                BookmarkEventListener.postBookmarkChange(
                    view.rootView,
                    view.isSelected,
                    card.articleId
                )
            }
        }
    }

    /**
     * A null variant, PODCASTS, or any string not listed in the companion object leaves every view
     * as it was.
     */
    private fun setVariant(card: ArticleCard) {
        // set the variant
        if (card.variant != null) {
            when (card.variant) {
                NUMBERED -> {
                    teaserDate?.visibility = View.GONE
                    teaserNumber?.visibility = View.VISIBLE
                    // articleIndex is zero-based, so the first article (index 0) shows "1".
                    teaserNumber?.text = (card.articleIndex + 1).toString()
                    (teaserTitle?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // This cast and the !! require the title to sit inside a ConstraintLayout
                        // and the layout to contain textTeaserNumber; otherwise binding throws.
                        startToEnd = teaserNumber?.id!! // place title to the end of number
                        teaserTitle?.layoutParams = this
                    }
                }

                TIMED -> {
                    teaserNumber?.visibility = View.GONE
                    // The timed variant shows the date container, the time and the small divider,
                    // and hides both the number and the bottom divider.
                    dividerBottom?.visibility = View.GONE
                    teaserDate?.visibility = View.VISIBLE
                    textTeaserTime?.visibility = View.VISIBLE
                    textTeaserDivider?.visibility = View.VISIBLE
                    (teaserTitle?.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // The title's start is pinned to the date container rather than to the
                        // time text.
                        teaserDate?.let { startToEnd = it.id } // Title should be placed to the end of the date layout
                        teaserTitle?.layoutParams = this
                    }
                    // get time from publishdate
                    // example (publishdate): "1671558086",
                    val hhmm =
                        card.publishDate.toLong().getHHMMInGermanTime() // publishdate is an epoch ts -> transform it to hhmm german time
                    textTeaserTime?.text = hhmm
                }

                PODCASTS -> {
                }

                DEFAULT -> {
                    teaserDate?.visibility = View.GONE
                    teaserNumber?.visibility = View.GONE
                }
            }
        }
    }

    private fun Long.getHHMMInGermanTime(): String {
        // For example, 1671558086 seconds becomes 1671558086000 ms, which Date expects; the
        // String-to-Long conversion at the call site throws if publishDate is not numeric.
        val ts = this * 1000L // Multiply with 1000 to get milliseconds (because the publishdate is Unix-Timestamp, means in seconds)
        val date = Date(ts)
        // A new formatter is built on each call and its zone is fixed to Europe/Berlin, so the
        // shown hour ignores the device's time zone; only the digits follow the default locale.
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("Europe/Berlin")
        return sdf.format(date)
    }

    private fun setTeaserTopicAndFlag(topic: String?, flag: String?) {
        teaserTopic?.text = topic ?: ""
        // Both null and an empty string hide the topic text.
        teaserTopic?.visibility = if (topic.isNullOrEmpty()) View.GONE else View.VISIBLE
        teaserFlag?.also {
            setFlag(flag, it.context)
        }

        // The surrounding row is hidden only when both topic and flag are empty, so a flag alone
        // still keeps the row visible.
        if(topic.isNullOrEmpty() && flag.isNullOrEmpty()) {
            topicLayout?.visibility = View.GONE
        } else {
            topicLayout?.visibility = View.VISIBLE
        }
    }

    private fun setFlag(flag: String?, context: Context) {
        flag?.also {
            // Each known flag sets its own string, text color and background drawable: "opinion",
            // "voting", "sales" and "interview" use the gray outlined style, "update" and
            // "breaking" the filled alert style, "live" the red outlined style, and "ad" a filled
            // gray style.
            when (flag) {
                "opinion" -> {
                    teaserFlag?.text = context.getString(R.string.opinion_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
                }
                "update" -> {
                    teaserFlag?.text = context.getString(R.string.update_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.filled_alert_background)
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
                    // nothing to do
                }
            }
        }
        // Visibility depends only on whether the flag is empty, not on which branch above matched.
        teaserFlag?.visibility = if (flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun setTeaserSubline(publishDate: String?, flags: String?) {
        // the teaser date should be visible just for flag = update
        // only inside this condition we set also a text
        teaserSubline?.visibility = View.GONE
        // Only an exact "update" flag with a non-empty publishDate reaches the code that shows the
        // subline; every other card keeps it hidden.
        if (flags == "update") {
             if(!publishDate.isNullOrEmpty()) {
                 // current timestamp in seconds
                 val currentTimestamp = Instant.now().epochSecond
                 // publishDate.toInt() converts the timestamp to integer in order to make subtraction and receive it in seconds
                 val diff = (currentTimestamp - publishDate.toInt())
                 // Integer division truncates: a difference of 3000 s gives 50 minutes, and 119 s
                 // gives 1 minute.
                 val timeDiff = diff/60 // get the difference in minutes

                 // set the difference in time in German
                 val result = when {

                     // e.g: vor 56 Min
                     timeDiff < 60 -> {
                         "vor $timeDiff Min"
                     }
                     // e.g: vor 1 Stunde
                     timeDiff < 120 -> {
                         "vor 1 Stunde"
                     }

                     // example: vor 8 Stunden
                     timeDiff < 1440 -> {
                         // Truncated to whole hours, so 179 minutes shows "vor 2 Stunden".
                         val diffInStunden = timeDiff/60
                         "vor $diffInStunden Stunden"
                     }

                     timeDiff > 1440 -> {
                         ""
                     }

                     else -> ""
                 }
                 // The subline is hidden at the start of this function, so it only becomes
                 // visible here, for cards with the "update" flag.
                 teaserSubline?.visibility = View.VISIBLE
                 teaserSubline?.text = result
             }
        }
    }

    private fun setStyles(ressortCellConfig: ConfigurationManager.RessortCellConfig?) {
        // The style fields are read through null-safe chains, so a null config or a missing
        // textTeaser section passes null to setFirebaseItemStyle.
        val fbTeaserTopic = ressortCellConfig?.firebaseStyleTeaser?.textTeaser?.topic
        ConfigUtils.setFirebaseItemStyle(teaserTopic, fbTeaserTopic)
        val fbTeaserTitle = ressortCellConfig?.firebaseStyleTeaser?.textTeaser?.title
        ConfigUtils.setFirebaseItemStyle(teaserTitle, fbTeaserTitle)
        val fbTextTeaserAuthor = ressortCellConfig?.firebaseStyleTeaser?.textTeaser?.author
        // The author style from the config is applied to the subline view.
        ConfigUtils.setFirebaseItemStyle(teaserSubline, fbTextTeaserAuthor)
        val fbLabel = ressortCellConfig?.firebaseStyleTeaser?.textTeaser?.label
        ConfigUtils.setFirebaseItemStyle(teaserFlag, fbLabel)
    }

    private fun setTeaserTitle(premium: Boolean, title: String) {
        if (premium) {
            // Five placeholder characters come before the title; the span below covers exactly
            // those five, and the space after them keeps a gap between the icon and the title
            // text.
            val premiumText = "ABCDE $title"
            val text = SpannableString(premiumText)
            val drawable: Drawable = ContextCompat.getDrawable(itemView.context, R.drawable.cell_plus)!!
            // ImageSpan draws the drawable within its bounds, so they are set to the drawable's
            // own size; the !! above throws if the resource cannot be loaded.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // ImageSpan.ALIGN_CENTER exists only from API 29 (Q), so older devices fall back to
            // baseline alignment.
            val span = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageSpan(drawable, ImageSpan.ALIGN_CENTER)
            } else {
                ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            }
            // The range 0..5 is end-exclusive and covers indices 0 to 4; EXCLUSIVE_EXCLUSIVE keeps
            // the span from growing if text is later inserted at either edge.
            text.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            teaserTitle?.text = text
        } else {
            teaserTitle?.text = title
        }
    }

    private fun setTeaserAuthor(authorName: String) {

    }

    /**
     * These are the string values setVariant compares with card.variant.
     */
    companion object {
        const val DEFAULT = "default"
        const val NUMBERED = "numbered"
        const val PODCASTS = "podcasts"
        const val TIMED = "timed"
    }
}
