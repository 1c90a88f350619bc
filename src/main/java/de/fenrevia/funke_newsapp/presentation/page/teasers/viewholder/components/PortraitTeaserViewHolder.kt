/*
 * Binds one ArticleCard into a portrait teaser row: setBookmark, setStyles, setImage,
 * setTeaserTitle, setTeaserDescription, setTeaserSubline and setTeaserTopicAndFlag run in that
 * order, and then the row gets its position tag and click listener. The child views are looked up
 * once, when the holder is built, and are nullable because the constructor accepts a null view, so
 * every write goes through a safe call. Styles come from the ressort cell config, picked per field
 * from its tablet or mobile variant by Util.isTablet(). Holders are reused for other cards, so
 * most setters write visibility in both branches instead of relying on the layout default.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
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

class PortraitTeaserViewHolder(view: View?) : TeaserViewHolder(view), BaseViewHolder<CellModel> {
    private val teaserImage: ImageView? = view?.findViewById(R.id.teaserImage)
    private val teaserTopic: TextView? = view?.findViewById(R.id.teaserTopic)
    private val teaserFlag: TextView? = view?.findViewById(R.id.teaserFlag)
    private val teaserTitle: TextView? = view?.findViewById(R.id.teaserTitle)
    private val teaserDescription: TextView? = view?.findViewById(R.id.teaserDescription)
    private val teaserAuthor: TextView? = view?.findViewById(R.id.teaserAuthor)
    private val topicLayout: ConstraintLayout? = view?.findViewById(R.id.topicLayout)
    private val teaserBookmark: ImageView? = view?.findViewById(R.id.teaserBookmark)

    /**
     * Entry point for binding. It takes the card, an optional style config, the shared click
     * listener, the adapter position and two tracking labels that are passed on unchanged to the
     * bookmark calls.
     */
    fun setup(
        card: ArticleCard,
        resortCellConfig: ConfigurationManager.RessortCellConfig?,
        onClickListener: View.OnClickListener,
        position: Int,
        elementParentLabel: String,
        elementPosition: String,
    ) {
        // Bookmark runs first and reads only the card and the labels, so its place in the order
        // does not depend on the other setters.
        setBookmark(card, elementParentLabel, elementPosition)
        setStyles(resortCellConfig)
        setImage(card.pictureUrl, card.pictureUrlWide)
        setTeaserTitle(card.isPremium, card.title)
        setTeaserDescription(card.teaserText)
        setTeaserSubline(card.author, card.publishDate, card.flags)
        setTeaserTopicAndFlag(card.topic, card.flags)
        // The row keeps the adapter position as its tag, and the click listener is attached after
        // it.
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
    }

    /**
     * Set the bookmark handling.
     */
    private fun setBookmark(card: ArticleCard, elementParentLabel: String, elementPosition: String) {
        // The remote bookmark switch is checked on every bind, so a recycled row also hides its
        // icon again when bookmarks are turned off.
        if (App.firebaseDataHolder.config.bookmarkSettings.enabled) {
            teaserBookmark?.visibility = View.VISIBLE
            // The selected state is read back from BookmarkService each time, because the view may
            // still carry the state of the card it showed before.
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
                // The change is posted with the new selected state and the article id after the
                // service call, so listeners see the state the row now shows.
                BookmarkEventListener.postBookmarkChange(view.rootView, view.isSelected, card.articleId)
            }
        } else {
            teaserBookmark?.visibility = View.GONE
        }
    }

    private fun setTeaserTopicAndFlag(topic: String?, flag: String?) {
        teaserTopic?.text = topic ?: ""
        // An empty topic counts as missing here, the same as null.
        teaserTopic?.visibility = if (!topic.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Set the flag and its style in setFlag().
        teaserFlag?.context?.let {
            // The flag is only set when teaserFlag exists, because its context is needed to
            // resolve strings, colours and drawables.
            setFlag(flag, it)
        }

        // The topic container stays visible while either part has content. For example, topic null
        // and flag "live" still shows the layout with only the flag.
        if(!topic.isNullOrEmpty() || !flag.isNullOrEmpty()) {
            topicLayout?.visibility = View.VISIBLE
        } else {
            topicLayout?.visibility = View.GONE
        }
    }

    /**
     * Sets the correct flag and style depending on the available flags.
     */
    private fun setFlag(flag: String?, context: Context) {
        // Each known flag value sets the label text, text colour and background together. The gray
        // outlined background is shared by opinion, voting, sales and interview, and the filled
        // alert background by update and breaking.
        when(flag) {
            "opinion" -> {
                teaserFlag?.text = context.getString(R.string.opinion_flag)
                teaserFlag?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.gray_article_flag
                    )
                )
                teaserFlag?.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.outlined_gray_flag_backround
                )
            }

            "update" -> {
                teaserFlag?.text = context.getString(R.string.update_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                teaserFlag?.background = ContextCompat.getDrawable(
                    context, R.drawable.filled_alert_background)
            }

            "voting" -> {
                teaserFlag?.text = context.getString(R.string.voting_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.outlined_gray_flag_backround
                )
            }

            "ad" -> {
                teaserFlag?.text = context.getString(R.string.ad_flag)
                teaserFlag?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.gray_ad_article_flag
                    )
                )
                teaserFlag?.background = ContextCompat.getDrawable(context, R.drawable.filled_gray_background)
            }
            "live" -> {
                teaserFlag?.text = context.getString(R.string.live_flag)
                teaserFlag?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.red_alert_article_flag
                    )
                )
                teaserFlag?.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.outlined_alert_flag_backround
                )
            }
            "breaking" -> {
                teaserFlag?.text = context.getString(R.string.breaking_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                teaserFlag?.background = ContextCompat.getDrawable(
                    context, R.drawable.filled_alert_background)
            }
            "sales" -> {
                teaserFlag?.text = context.getString(R.string.sales_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.outlined_gray_flag_backround
                )
            }

            "interview" -> {
                teaserFlag?.text = context.getString(R.string.interview_flag)
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.outlined_gray_flag_backround
                )
            }
        }

        // Visibility follows only whether the flag string is empty, and it is set after the when
        // block.
        if(flag.isNullOrEmpty()) {
            teaserFlag?.visibility = View.GONE
        } else {
            teaserFlag?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the line under the title from the author and, for the "update" flag only, a relative
     * age from publishDate.
     */
    private fun setTeaserSubline(author: String?, publishDate: String?, flags: String?) {
        var subline = ""
        subline = if (author?.isNotEmpty() == true) {
            // A non-empty author that contains "dpa" gives an empty author part. Any other author
            // becomes "Von <author>".
            if (!author.contains("dpa")) {
                "Von $author"
            } else {
                ""
            }
        } else {
            ""
        }

        if(flags == "update") {
            if (!publishDate.isNullOrEmpty()) {
                // publishDate is read as epoch seconds and turned into whole minutes since then.
                // For example, 5400 seconds ago gives 90, which falls in the second branch and
                // yields "vor 1 Stunde".
                val minutes = (Instant.now().epochSecond - publishDate.toLong()) / 60
                val timeAgo = if(minutes < 60) {
                    "vor $minutes Min"
                } else if (minutes < 120) {
                    "vor 1 Stunde"
                } else if (minutes < 1440) {
                    // Integer division rounds down: 180 minutes gives 3, so the text is "vor 3
                    // Stunden". The range 120 to 1439 minutes covers 2 to 23 hours.
                    val hours = minutes / 60
                    "vor $hours Stunden"
                } else {
                    ""
                }
                // The bullet separator is added only when an author part exists, giving for
                // example "Von Anna  • vor 3 Stunden". Otherwise the age stands alone.
                if(subline.isNotEmpty()) {
                    subline += "  \u2022 $timeAgo"
                } else {
                    subline += timeAgo
                }
            }
        }

        if (subline.isNotEmpty()) {
            teaserAuthor?.text = subline
            teaserAuthor?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the space of the empty subline in the layout.
            teaserAuthor?.visibility = View.INVISIBLE
        }
    }

    private fun setStyles(resortCellConfig: ConfigurationManager.RessortCellConfig?) {
        // Each style is looked up in the tablet or mobile portrait variant of firebaseStyleTeaser.
        // When the config or any step of the chain is null, null is passed to ConfigUtils.
        val titleStyle = if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.title else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.title
        ConfigUtils.setFirebaseItemStyle(teaserTitle, titleStyle)

        val topicStyle = if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.topic else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.topic
        ConfigUtils.setFirebaseItemStyle(teaserTopic, topicStyle)

        // The description is styled only on tablets, and there is no mobile lookup for it.
        if (Util.isTablet()) {
            val descriptionStyle = resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.text
            ConfigUtils.setFirebaseItemStyle(teaserDescription, descriptionStyle)
        }

        val authorStyle = if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.author else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.author
        ConfigUtils.setFirebaseItemStyle(teaserAuthor, authorStyle)

        // The flag label style is applied here, before setFlag runs later in setup and sets its
        // own text colour and background.
        val flagStyle = if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.label else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.label
        ConfigUtils.setFirebaseItemStyle(teaserFlag, flagStyle)
    }

    private fun setTeaserDescription(teaserText: String?) {
        // A null teaserText is written as is and is not replaced with an empty string.
        teaserDescription?.text = teaserText
    }

    private fun setTeaserTitle(isPremium: Boolean, teaserTitle: String?)  {
        if (isPremium) {
            // ABCDE is replaced with a premium icon.
            val spannableString = SpannableString("ABCDE $teaserTitle")

            // The icon is given its intrinsic size as bounds, because an ImageSpan draws its
            // drawable using those bounds.
            val premiumIcon = ContextCompat.getDrawable(itemView.context, R.drawable.cell_plus)
            premiumIcon?.setBounds(
                0, 0, premiumIcon.intrinsicWidth,
                premiumIcon.intrinsicHeight
            )

            // ALIGN_CENTER is only available from API 29 (Q), so older devices align the icon to
            // the baseline.
            val spans = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ImageSpan(premiumIcon!!, DynamicDrawableSpan.ALIGN_CENTER)
            } else {
                ImageSpan(premiumIcon!!, DynamicDrawableSpan.ALIGN_BASELINE)
            }
            // The span covers indices 0 to 5, which are exactly the five placeholder letters. The
            // space after them stays as text between the icon and the title.
            spannableString.setSpan(spans, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.teaserTitle?.text = spannableString

        } else {
            this.teaserTitle?.text = teaserTitle
        }
    }

    /**
     * Loads the picture, uses the wide version when a tablet is being used.
     */
    private fun setImage(imageUrl: String, imageUrlWide: String) {
        // On phones, or when no wide URL exists, the normal URL is used, so a tablet falls back to
        // imageUrl whenever imageUrlWide is empty.
        if (!Util.isTablet() || imageUrlWide.isEmpty()) {
            // With no usable URL the image is hidden, so a recycled holder does not show the
            // picture of a previous card.
            if (imageUrl.isNotEmpty()) {
                teaserImage?.visibility = View.VISIBLE
                Util.setPicassoURi(imageUrl, null, teaserImage!!)
            } else {
                teaserImage?.visibility = View.GONE
            }
        } else  {
            // Reached only on a tablet with a non-empty wide URL, so the image is shown and loaded
            // from that URL.
            if (imageUrlWide.isNotEmpty()) {
                teaserImage?.visibility = View.VISIBLE
                Util.setPicassoURi(imageUrlWide, null, teaserImage!!)
            }
        }
    }

    /**
     * Binding in this holder goes through setup, and this interface method has an empty body.
     */
    override fun bindViewHolder(model: CellModel?, position: Int, resortCellConfiguration: ConfigurationManager.RessortCellConfig?) {

    }

    /**
     * The holder reports 0 as its image id.
     */
    override fun getImageId(): Int {
        return 0
    }
}
