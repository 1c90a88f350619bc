/*
 * Binds a list of article cards into carousel pages, using one of two layouts and style sets
 * chosen by the variant string. The RecyclerView calls onCreateViewHolder to inflate a page and
 * onBindViewHolder to fill it. Binding fills image, topic and flag, title, author and bookmark,
 * then sets the click that opens the article. Each setter writes both content and visibility, so a
 * recycled page keeps nothing from the card it showed before. Styles come from the optional
 * ressort cell config, picked per variant and per tablet or mobile.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.carousel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.Util

/**
 * Pages are indexed straight into items by adapter position, so the list must not change without
 * the adapter being notified. A null resortCellConfig still binds, passing null styles on to
 * ConfigUtils.
 */
class CarouselViewPagerAdapter(
    private val context: Context,
    private val items: List<ArticleCard>,
    private val variant: String // "portrait" or "opinion"
    ,
    private val resortCellConfig: ConfigurationManager.RessortCellConfig?
) :
    RecyclerView.Adapter<CarouselViewPagerAdapter.PageViewHolder>() {

    companion object {
        const val PORTRAIT = "portrait"
        const val OPINION = "opinion"
    }

    /**
     * Only an exact PORTRAIT match gets the portrait layout. Every other variant string, not only
     * OPINION, inflates the opinion item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val itemView =
            if (variant == PORTRAIT) LayoutInflater.from(context)
                .inflate(R.layout.holder_carousel_portrait_teaser, parent, false)
            else LayoutInflater.from(context)
                .inflate(R.layout.holder_carousel_opinion_teaser_item_view, parent, false)
        return PageViewHolder(itemView)
    }

    /**
     * All setters run on every bind because holders are reused. The click listener is replaced
     * each time, so it always captures the item now at this position.
     */
    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val item = items[position]
        setImage(item, holder)
        setTeaserTopicAndFlag(item.topic, item.flags, holder)
        setTeaserTitle(item.title, item.isPremium, holder.teaserTitle)
        setAuthor(item, holder)
        setBookmark(item,holder)

        // Add click behavior
        holder.itemView.setOnClickListener {
            // Handle item click
            openArticleCardWithIntent(context, item)
        }
    }

    /**
     * Opinion images go through the rounded Picasso helper and portrait images through the plain
     * one, each with a null second argument.
     */
    private fun setImage(
        item: ArticleCard,
        holder: PageViewHolder
    ) {
        // When pictureUrl is null or empty, the image is cleared and hidden, and the carousel
        // styles are still applied.
        when {
            !item.pictureUrl.isNullOrEmpty() -> {
                holder.teaserImage.visibility = (View.VISIBLE)
                // Styles are applied here and, for an item without a picture, in the else branch.
                // Any variant other than the two constants loads no image.
                when (variant) {
                    OPINION -> {
                        Util.setRoundedPicassoUri(
                            item.pictureUrl,
                            null,
                            holder.teaserImage
                        )
                        setCarouselItemStyles(
                            OPINION, resortCellConfig,
                            holder
                        )
                    }

                    PORTRAIT -> {
                        Util.setPicassoURi(
                            item.pictureUrl,
                            null,
                            holder.teaserImage
                        )
                        setCarouselItemStyles(
                            PORTRAIT, resortCellConfig,
                            holder
                        )
                    }
                }
            }

            else -> {
                holder.teaserImage.setImageDrawable(null)
                holder.teaserImage.visibility = View.GONE
                // The variant is passed through as given. setCarouselItemStyles applies nothing
                // when it matches neither constant.
                setCarouselItemStyles(variant, resortCellConfig, holder)
            }
        }
    }

    /**
     * A non-empty author becomes "Von " plus the name, so "ABC" gives "Von ABC". Any author
     * containing "dpa" maps to an empty string. A null or empty author stays null. Both empty and
     * null hide the view.
     */
    private fun setAuthor(
        teaser: ArticleCard,
        holder: PageViewHolder
    ) {
        val author = teaser.author?.takeIf { it.length > 0 }?.let { if (!it.contains("dpa")) "Von $it" else "" }
        holder.teaserAuthor.visibility = (
                if (author?.isEmpty() == true || author == null) View.GONE
                else View.VISIBLE
                )
        // The text is still assigned when hidden, which clears the value left by the previous
        // card.
        holder.teaserAuthor.text = (author)
    }

    /**
     * The bookmark view is optional in the holder, so every access is null-safe and a layout
     * without it skips this binding.
     */
    private fun setBookmark(item: ArticleCard, holder: PageViewHolder) {

        // The comparison with true treats a null enabled value as disabled.
        if (App.firebaseDataHolder.config.bookmarkSettings.enabled==true) {

            holder.teaserBookmark?.visibility=(View.VISIBLE)
            // The selected state is read from BookmarkService on each bind, so a recycled page
            // shows the state of its current article.
            holder.teaserBookmark?.isSelected = BookmarkService.isBookmarked(
                item.articleId, item.articleUrl
            )

            // Bookmark Click Handler
            holder.teaserBookmark?.setOnClickListener {
                // Toggle Selected State des Views
                with(it) {
                    // The state is flipped first, so the branch below and the posted event both
                    // see the new value. Selected adds the article and unselected removes it.
                    isSelected = !isSelected

                    if (isSelected) {
                        BookmarkService.addArticle(
                            "bookmarksRessortId",
                            item,
                            "Content"
                        )

                    } else {
                        BookmarkService.removeArticleNative(
                            item,
                            "Content"
                        )

                    }
                    // Notify BookmarkEventListener that a bookmark has been changed
                    BookmarkEventListener.postBookmarkChange(
                        it.rootView,
                        isSelected,
                        item.articleId,
                        holder.itemView.isShown,
                        false,
                        true
                    )                }

            }
        }
        else
        {
            // Bookmark disabled
            holder.teaserBookmark?.visibility=(View.GONE)
        }

    }

    private fun setTeaserTopicAndFlag(
        topic: String?,
        flag: String?,
        holder: PageViewHolder
    ) {
        // Null topics are written as an empty string so a recycled view does not keep old text.
        holder.teaserTopic.text = topic ?: ""
        holder.teaserTopic.visibility = if (topic.isNullOrEmpty()) View.GONE else View.VISIBLE
        val context = holder.teaserFlag.context
        // The flag styling uses the flag view's own context rather than the adapter's.
        setFlag(flag, context, holder)

        // The row is hidden only when topic and flag are both missing. Topic null with flag "live"
        // hides the topic but keeps the row and the flag shown.
        holder.topicLayout.visibility = if (topic.isNullOrEmpty() && flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Each known flag value sets text, text colour and background drawable together. A null flag
     * skips the when entirely.
     */
    private fun setFlag(
        flag: String?,
        context: Context,
        holder: PageViewHolder
    ) {

        flag?.let {
            when (it) {

                "opinion" -> {
                    holder.teaserFlag.text = (context.getString(R.string.opinion_flag))
                    holder.teaserFlag.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    holder.teaserFlag.background = (
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.outlined_gray_flag_backround
                            )
                            )
                }

                "update" -> {
                    holder.teaserFlag.text = (context.getString(R.string.update_flag))
                    holder.teaserFlag.setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.teaserFlag.background = (
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.filled_alert_background
                            )
                            )
                }

                "voting" -> {
                    holder.teaserFlag.text = (context.getString(R.string.voting_flag))
                    holder.teaserFlag.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    holder.teaserFlag.background = (
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.outlined_gray_flag_backround
                            )
                            )
                }

                "ad" -> {
                    holder.teaserFlag.text = (context.getString(R.string.ad_flag))
                    holder.teaserFlag.setTextColor(ContextCompat.getColor(context, R.color.gray_ad_article_flag))
                    holder.teaserFlag.background = (
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.filled_gray_background
                            )
                            )
                }

                "live" -> {
                    holder.teaserFlag.text = (context.getString(R.string.live_flag))
                    holder.teaserFlag.setTextColor(ContextCompat.getColor(context, R.color.red_alert_article_flag))
                    holder.teaserFlag.background = (
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.outlined_alert_flag_backround
                            )
                            )

                }

                "breaking" -> {                    holder.teaserFlag.text = (context.getString(R.string.breaking_flag))
                    holder.teaserFlag.setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.teaserFlag.background = (
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.filled_alert_background
                            )
                            )

                }

                "sales" -> {
                    holder.teaserFlag.text = (context.getString(R.string.sales_flag))
                    holder.teaserFlag.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    holder.teaserFlag.background = (
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.outlined_gray_flag_backround
                            )
                            )
                }

                "interview" -> {
                    holder.teaserFlag.text = (context.getString(R.string.interview_flag))
                    holder.teaserFlag.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    holder.teaserFlag.background = (
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.outlined_gray_flag_backround
                            )
                            )

                }

                else -> {

                }
            }
        }
        // Visibility depends only on the flag being null or empty, not on whether it matched a
        // known value.
        holder.teaserFlag.visibility = if (flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Hides the title when the headline is null or empty. Otherwise it shows it, as plain text or,
     * for premium cards, behind an inline icon.
     */
    private fun setTeaserTitle(
        headline: String?,
        isPremium: Boolean?,
        itemView: TextView
    ) {
        if (!headline.isNullOrEmpty()) {
            itemView.visibility = View.VISIBLE

            if (isPremium == true) {
                // The bounds are set to the drawable's intrinsic size because an ImageSpan draws
                // nothing without bounds.
                val cellPlusDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.cell_plus)
                cellPlusDrawable?.setBounds(
                    0,
                    0,
                    cellPlusDrawable.intrinsicWidth,
                    cellPlusDrawable.intrinsicHeight
                )

                val cellPlusText = cellPlusDrawable?.let { zeichnung ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // ALIGN_CENTER exists only from API 29, so older devices fall back to
                        // baseline alignment.
                        ImageSpan(zeichnung, DynamicDrawableSpan.ALIGN_CENTER)
                    } else {
                        ImageSpan(zeichnung, DynamicDrawableSpan.ALIGN_BASELINE)
                    }
                }

                // The five leading characters act as a placeholder for the icon. The span covers
                // indices 0 to 5 exclusive, so the drawable replaces them and the space separates
                // it from the headline.
                val sb = SpannableString("ABCDE $headline")
                sb.setSpan(
                    cellPlusText,
                    0,
                    5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // For a premium headline "Title", the view shows the icon, a space and then
                // "Title".
                itemView.text = sb
            } else {
                itemView.text = headline
            }
        } else {
            itemView.visibility = View.GONE
        }
    }

    /**
     * Each branch picks the tablet or the mobile style block by Util.isTablet(). The chain is
     * null-safe, so a missing config or block sends null styles to
     * ConfigUtils.setFirebaseItemStyle.
     */
    private fun setCarouselItemStyles(
        variant: String,
        resortCellConfig: ConfigurationManager.RessortCellConfig?,
        holder: PageViewHolder
    ) {
        if (variant == PORTRAIT) {
            //Set the item title style
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserTitle,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.title
                else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.title
            )

            //Set the item topic style
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserTopic,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.topic
                else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.topic
            )

            // Only tablet has description, mobile does not
            if (Util.isTablet()) {
                //Set the item summary/description style
                holder.teaserDescription?.let {
                    // Only the portrait tablet branch styles the description, and only when the
                    // layout has that view. The opinion branch has no description styling.
                    ConfigUtils.setFirebaseItemStyle(
                        it,
                        resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.text
                    )
                }
            }

            //Set the item author style
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserAuthor,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.author
                else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.author
            )

            //Set the item flag style
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserFlag,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.label
                else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.label
            )
        } else if (variant == OPINION) {
            //Set the item title style
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserTitle,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserTablet?.title
                else resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserMobile?.title
            )

            //Set the item topic style
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserTopic,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserTablet?.topic
                else resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserMobile?.topic
            )

            //Set the item author style
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserAuthor,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserTablet?.author
                else resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserMobile?.author
            )

            //Set the item flag style
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserFlag,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserTablet?.label
                else resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserMobile?.label
            )
        }
    }

    /**
     * The page count follows the list size. An empty list shows no pages.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Lookups happen once per inflated view, so binding reuses these references.
     */
    inner class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var teaserImage: ImageView = itemView.findViewById(R.id.teaserImage)
        var teaserTopic: TextView = itemView.findViewById(R.id.teaserTopic)
        var teaserFlag: TextView = itemView.findViewById(R.id.teaserFlag)
        var teaserTitle: TextView = itemView.findViewById(R.id.teaserTitle)
        /**
         * Nullable because findViewById returns null when the inflated layout lacks this id.
         */
        var teaserDescription: TextView? = itemView.findViewById(R.id.teaserDescription) // Optional (Only Portrait Tablet version)
        var teaserAuthor: TextView = itemView.findViewById(R.id.teaserAuthor)
        var topicLayout: ConstraintLayout = itemView.findViewById(R.id.topicLayout)
        // Used for article card in portrait and opinion carousel
        val teaserBookmark: ImageView? = itemView.findViewById(R.id.teaserBookmark)
    }

    /**
     * A null context skips the launch through the safe call. The card itself travels as the
     * "articleCard" extra.
     */
    private fun openArticleCardWithIntent(context: Context?, articleCard: ArticleCard?) {
        val intent = Intent(context, MainActivity::class.java)
        intent.action = "openArticleSeparately"
        // NEW_TASK is needed because the adapter's context may not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("articleCard", articleCard)
        // The data is set last so the URI reflects the action, flags and extras already on the
        // intent.
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)) // data URI built from the intent itself

        context?.startActivity(intent)
    }

}
