/*
 * Feeds a RecyclerView from a caller-owned mutable list of BaseModel items. Each model reports an
 * integer view type, onCreateViewHolder turns that into a holder, and onBindViewHolder binds it
 * according to the holder's class. setConfigAndMetaData stores a cell config and tracking labels
 * that later binds read without triggering a refresh, so it has to run before binding for them to
 * apply. setData swaps the list contents, rereads the article font-size preference and then
 * redraws everything. removeBookmarkedArticle drops one row found by article id or teaser full
 * path and broadcasts a bookmark refresh to the app's own package.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontType
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.NoBookmarksViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.NoReadArticlesViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.SearchResultHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.SmallTeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.SearchResultModel

import timber.log.Timber

/**
 * TeaserAdapter for RecyclerView.
 */
class TeaserAdapter(
    private val mList: MutableList<BaseModel>,
    val context: Context,
    val onClickListener: View.OnClickListener,
    private val skipDelayedBookmarkRemoving: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Created lazily from the parent's context on the first onCreateViewHolder call and reused for
     * every holder after that.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Passed only to SearchResultHolder binds; stays null until setConfigAndMetaData runs.
     */
    private var ressortCellConfig: ConfigurationManager.RessortCellConfig? = null
    var params: RelativeLayout.LayoutParams = TeaserViewHolder.getParams(context)
    var inflator: LayoutInflater = LayoutInflater.from(context)
    /**
     * Copied into every TeaserViewHolder on bind; recalculateArticleFontSizeFactor sets it to 0.8,
     * 1.0 or 1.2.
     */
    private var articleFontSizeFactor = 1.0f
    /**
     * This label and elementPosition are forwarded to SmallTeaserViewHolder.setup; both are empty
     * strings until setConfigAndMetaData sets them.
     */
    private var elementParentLabel: String = ""
    private var elementPosition: String = ""

    /**
     * override default onClick method for child-views
     */
    override fun onClick(v: View) {
        Timber.d("" + v.tag)
    }

    /**
     * Appends without rereading the font preference, unlike setData, and redraws the whole list.
     */
    fun add(list: List<BaseModel>) {
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * factory method that returns the right Viewholder
     * depending on the passed viewtype.
     *
     * Layout Components should be encapsulated inside a Viewholder:
     * check the existing <Viewholders> for code reference on how to use a ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        // Type ids 19, 7, 23 and 4 get dedicated holders; every other id falls to the else branch
        // and becomes a small teaser.
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_SMALL_TEASER -> {
                viewHolder = SmallTeaserViewHolder(inflater?.inflate(R.layout.holder_small_teaser, parent, false))
            }
            TYPE_NO_BOOKMARKS -> {
                viewHolder = NoBookmarksViewHolder(inflater!!.inflate(R.layout.view_no_bookmarks, parent, false))
            }
            // Holder for the reading history
            TYPE_NO_READ_ARTICLES -> {
                viewHolder = NoReadArticlesViewHolder(inflater!!.inflate(R.layout.view_no_read_articles, parent, false))
            }
            TYPE_SEARCH_SELECTOR -> {
                // Receives the parent itself instead of a view inflated here.
                viewHolder = SearchResultHolder(parent)
            }
            else -> {
                // Models reporting any other type, for example TYPE_BIG (0), still get a small
                // teaser holder, so at bind time they must be CellModels carrying a card.
                viewHolder = SmallTeaserViewHolder(inflater?.inflate(R.layout.holder_small_teaser, parent, false))
            }
        }
        return viewHolder
    }

    /**
     * It defines the behaviour and the content of its containing elements
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mList[position]
        // Set actual article font size
        if (holder is TeaserViewHolder) {
            holder.factor = articleFontSizeFactor
        }
        if (holder is NoBookmarksViewHolder) {
            holder.setup()
        } else if (holder is SearchResultHolder) {
            // The cast is unchecked: a model that is not a SearchResultModel at this position
            // throws instead of being skipped.
            holder.bindViewHolder(model as SearchResultModel, position, ressortCellConfig)
        } else if (holder is NoReadArticlesViewHolder) {
            holder.setup()
        } else if (holder is SmallTeaserViewHolder) {
            // A mismatched model or a missing card is only logged, and the recycled row keeps
            // whatever its previous bind left in it.
            val cellModel = model as? CellModel
            if (cellModel == null) {
                Timber.e("Expected CellModel at position " + position + " but got " + model::class.simpleName)
                return
            }
            val card = cellModel.getCard()
            if (card == null) {
                Timber.e("Card is null for CellModel at position " + position)
                return
            }
            // With 5 items, only position 4 is passed as last.
            val isLast = position == mList.size - 1
            holder.setup(
                card,
                onClickListener,
                position,
                elementParentLabel,
                elementPosition,
                isLast,
                skipDelayedBookmarkRemoving
            )
        } else {
            Timber.w("Unhandled view holder type: " + holder::class.simpleName + " at position " + position)
        }
    }

    /**
     * The type comes from the model itself and must be one of the companion ids that
     * onCreateViewHolder handles.
     */
    override fun getItemViewType(position: Int): Int {
        return mList[position].getViewType()
    }

    fun setData(baseModels: List<BaseModel>) {
        // Clears in place instead of reassigning, so the caller's list object is emptied and
        // refilled too.
        mList.removeAll(mList)
        mList.addAll(baseModels)
        // Runs before the notify so that the rebinds it triggers use the current preference.
        recalculateArticleFontSizeFactor()
        notifyDataSetChanged()
    }

    /**
     * Only stores values and does not notify, so rows that are already bound keep their old config
     * until they are bound again.
     */
    fun setConfigAndMetaData(
        config: ConfigurationManager.RessortCellConfig?,
        elementParentLabel: String = "",
        elementPosition: String = "",
    ) {
        Timber.d("%s %s - newconfigLoaded()", config, this)
        ressortCellConfig = config
        this.elementParentLabel = elementParentLabel
        this.elementPosition = elementPosition
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun recalculateArticleFontSizeFactor() {
        // Reads the preference synchronously on the calling thread, with -1 meaning nothing has
        // been stored.
        var selectedFontType = App.getComponent()
            .getDataModule()
            .getSharedPreferencesModule()
            .getLongSynchronously(
                "key_article_font_size", -1L
            )
            .toInt()
        // An unset preference counts as Medium, which gives a factor of 1.0.
        if (selectedFontType == -1) {
            selectedFontType = ArticleFontType.Medium.`val`
        }

        // A stored value that matches none of the three types leaves the factor at its previous
        // value, initially 1.0.
        if (selectedFontType == ArticleFontType.Small.`val`) {
            articleFontSizeFactor = 0.8f
        } else if (selectedFontType == ArticleFontType.Medium.`val`) {
            articleFontSizeFactor = 1.0f
        } else if (selectedFontType == ArticleFontType.Large.`val`) {
            articleFontSizeFactor = 1.2f
        }
    }

    /**
     * When no row matches, nothing is removed, but the broadcast below is still sent; any
     * exception is logged and not rethrown.
     */
    fun removeBookmarkedArticle(articleId: String) {
        try {
            val pos: Int = findPositionByArticleId(articleId)
            if (pos != -1) {
                mList.removeAt(pos)
                notifyItemRemoved(pos)
            }
            // setPackage limits delivery of the "actionSetBookmarks" broadcast to receivers inside
            // this app.
            App.getApplication().sendBroadcast(Intent("actionSetBookmarks").setPackage(App.getApplication().getPackageName()))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Returns the index of the first CellModel whose card id equals articleId or whose teasers
     * contain that value as fullPath, and -1 when none matches; other model types are skipped.
     */
    private fun findPositionByArticleId(articleId: String): Int {
        val list: List<BaseModel> = mList
        for (i in list.indices) {
            val m = list[i]
            if (m is CellModel) {
                val cellModel = m as CellModel
                val card: ArticleCard? = cellModel.getCard()
                val isId: Boolean = card?.articleId == articleId
                var isFullPath: Boolean = false
                if (card != null) {
                    // Comparing with true turns null teasers into false.
                    isFullPath = card.teasers?.any { it.fullPath == articleId } == true
                }
                if (isId || isFullPath) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * These are the values that models return from getViewType; the adapter shares one numbering
     * for all item layouts.
     */
    companion object {
        /**
         * The following types declared the layout components
         */
        // components
        const val TYPE_BIG: Int = 0
        const val TYPE_BIG_NO_IMAGE: Int = 1
        const val TYPE_SMALL: Int = 2
        const val TYPE_RESSORT_SELECTOR: Int = 3
        const val TYPE_SEARCH_SELECTOR: Int = 4
        const val TYPE_GOOGLE_AD: Int = 5
        const val TYPE_GOOGLE_AD_SMALL: Int = 6
        const val TYPE_NO_BOOKMARKS: Int = 7
        const val TYPE_BLOCK_HEADER: Int = 8
        const val TYPE_BLOCK_FOOTER: Int = 9
        const val TYPE_TABLET_SMALL: Int = 10
        const val TYPE_TABLET_BIG: Int = 11
        const val TYPE_ARTICLE_GROUP_HEADLINE: Int = 12
        const val TYPE_ARTICLE_MOST_READ: Int = 13
        const val TYPE_DIVIDER: Int = 14
        const val TYPE_OPULENCE_OPENER: Int = 15
        const val TYPE_PORTRAIT_TEASER: Int = 16
        const val TYPE_BOX_HEADLINE: Int = 17
        const val TYPE_BIG_TEASER: Int = 18
        const val TYPE_SMALL_TEASER: Int = 19
        const val TYPE_COMPONENT_BUTTON: Int = 20
        const val TYPE_TEXT_TEASER: Int = 21
        const val TYPE_TEASER_CAROUSEL: Int = 22
        const val TYPE_NO_READ_ARTICLES: Int = 23
        const val TYPE_WEB_TEASER: Int = 24
    }
}
