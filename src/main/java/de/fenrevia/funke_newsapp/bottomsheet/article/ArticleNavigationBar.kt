/*
 * A custom bar for the article screen that inflates its own layout and wires up back, bookmark,
 * share and home buttons. The screen passes in the current article through changeArticleData. That
 * call switches the bookmark and share buttons on or off, and these two buttons then act on the
 * stored article. A bookmark tap toggles the article through BookmarkService, announces the change
 * and then redraws the icon from the stored state. The home button fades in or out as the
 * activity's fragment back stack changes.
 */
package de.fenrevia.funke_newsapp.bottomsheet.article

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.bottomsheet.BottomSheetStates
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.extensions.fadeIn
import de.fenrevia.funke_newsapp.extensions.fadeOut
import de.fenrevia.funke_newsapp.extensions.getActivity
import de.fenrevia.funke_newsapp.extensions.getSecondaryFragmentCount
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEvent
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarksPresenter
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment
import de.fenrevia.funke_newsapp.util.ArticleHelper
import de.fenrevia.funke_newsapp.util.FunkeUtils

class ArticleNavigationBar : ConstraintLayout {

    /**
     * Called after the back, bookmark and share actions. It stays null unless something assigns
     * it.
     */
    private var listener: OnNavigationButtonClickListener? = null
    private var backButtonArea: RelativeLayout? = null
    private var bookmarkButtonArea: RelativeLayout? = null
    private var bookmarkButton: AppCompatImageView? = null
    private var shareButtonArea: RelativeLayout? = null
    private var homeButtonArea: RelativeLayout? = null
    /**
     * The article that bookmark, share and icon sync act on. While it is null, the bookmark lookup
     * gets a null id and url.
     */
    private var articleData: ArticleCard? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * Every constructor runs this. The layout is inflated with this bar as the attached parent, so
     * the child views can be found right after. Listeners are wired only once those views are in
     * place.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.article_navigation_bar, this, true)
        homeButtonArea = findViewById(R.id.article_navigation_home_button)
        backButtonArea = findViewById(R.id.article_navigation_back_button)
        bookmarkButtonArea = findViewById(R.id.article_navigation_bookmark_button_container)
        bookmarkButton = findViewById(R.id.article_navigation_bookmark_button)
        shareButtonArea = findViewById(R.id.share_button)
        setupListeners()
    }

    private fun setupListeners() {
        // The activity's back press runs before the listener is told.
        backButtonArea?.setOnClickListener {
            context?.getActivity()?.onBackPressed()
            listener?.onBackButtonClicked()
        }
        // The icon is synced after the toggle so that it shows the new bookmark state.
        bookmarkButtonArea?.setOnClickListener {
            bookmarkArticle()
            listener?.onBookmarkButtonClicked()
            syncBookmarkButton()
        }
        shareButtonArea?.setOnClickListener {
            shareUrl()
            this.listener?.onForwardButtonClicked()
        }
        homeButtonArea?.setOnClickListener {
            // The "News" fragment is looked up before the main fragment is opened. If no fragment
            // has that tag, the scroll to the home ressort is skipped, but the sheet still
            // collapses.
            val fragment = (context.getActivity() as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag("News") as RessortPagerFragment?
            (context.getActivity() as? MainActivity)?.navigationHelper?.openMainFragment("News")
            MainEventListener.dispatch(MainEvent.BottomSheetChange(BottomSheetStates.NORMAL_COLLAPSED))
            fragment?.scrollToRessort(FunkeUtils.getHomeRessortId())
        }

        // One back stack listener is registered per bar when the bar is built. Visibility changes
        // only on back stack changes, so the first look comes from the layout.
        val supportFragmentManager = context?.getActivity().let { it as? FragmentActivity }?.supportFragmentManager

        // Home button is only shown while more than one secondary fragment is stacked
        supportFragmentManager?.addOnBackStackChangedListener {
            // For example, two stacked secondary fragments fade the button in, while one or none
            // fade it out.
            if (supportFragmentManager.getSecondaryFragmentCount() > 1) {
                homeButtonArea?.fadeIn()
            } else {
                homeButtonArea?.fadeOut()
            }
        }
    }

    /**
     * The buttons are dimmed to 0.3 alpha and marked unclickable so taps do nothing. The icon is
     * still synced for the stored article.
     */
    fun disableArticleRelatedFields() {
        bookmarkButtonArea?.alpha = 0.3f
        bookmarkButtonArea?.isClickable = false
        shareButtonArea?.alpha = 0.3f
        shareButtonArea?.isClickable = false
        syncBookmarkButton();
        invalidate()
    }

    fun enableArticleRelatedFields() {
        // This does nothing while no article is stored. After changeArticleData(null), calling
        // this leaves the buttons disabled.
        if(articleData != null) {
            bookmarkButtonArea?.alpha = 1f
            bookmarkButtonArea?.isClickable = true
            shareButtonArea?.alpha = 1f
            shareButtonArea?.isClickable = true
            syncBookmarkButton();
            invalidate()
        }
    }

    /**
     * The article is stored even when its URL is not an article URL. In that case the buttons are
     * disabled, but the icon still reflects that article.
     */
    fun changeArticleData(article:ArticleCard? = null) {
        articleData = article
        if(article != null && ArticleHelper.isArticleUrl(article.articleUrl)) {
            enableArticleRelatedFields()
        } else {
            disableArticleRelatedFields()
        }
    }

    /**
     * The filled icon means bookmarked and the outline icon means not bookmarked. Both get the
     * same copyPrimary tint, so only the drawable changes.
     */
    fun syncBookmarkButton() {
        if(BookmarkService.isBookmarked(articleData?.articleId, articleData?.articleUrl))  {
            bookmarkButton?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_bookmark_filled, context.theme))
            bookmarkButton?.setColorFilter(resources.getColor(R.color.copyPrimary, context.theme))
        } else {
            bookmarkButton?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_bookmark, context.theme))
            bookmarkButton?.setColorFilter(resources.getColor(R.color.copyPrimary, context.theme))
        }
        invalidate()
    }

    /**
     * This opens a chooser with the article title as subject and its share URL as text. With no
     * article, both extras are null.
     */
    fun shareUrl() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, articleData?.title)
        intent.putExtra(Intent.EXTRA_TEXT, articleData?.shareUrl)
        context.startActivity(Intent.createChooser(intent, ContextCompat.getString(context, R.string.share_article_title)))
    }

    private fun bookmarkArticle() {
        // If the article is already bookmarked, it is removed, but only when its id is non-empty.
        // Otherwise it is added only when BookmarksPresenter allows more bookmarks. Both paths
        // broadcast "actionSetBookmarks" limited to this app's package and post the change, with
        // true for an add and false for a removal.
        if (BookmarkService.isBookmarked(articleData?.articleId, articleData?.articleUrl)) {
            this.articleData?.let { data ->
                if (!data.articleId.isNullOrEmpty()) {
                    BookmarkService.removeArticleNative(data, "Footer", "Article", "", "")
                    App.getApplication().sendBroadcast(Intent("actionSetBookmarks").setPackage(App.getApplication().getPackageName()))
                    BookmarkEventListener.postBookmarkChange(
                        null,
                        false,
                        data.articleId,
                        false,
                        false,
                        false
                    )
                }
            }
        } else if (BookmarksPresenter.canAddBookMarks()) {
            this.articleData?.let { data ->
                BookmarkService.addArticle(
                    data.ressortId,
                    data,
                    "Footer",
                    false,
                    "Article",
                    "",
                    ""
                )
                App.getApplication().sendBroadcast(Intent("actionSetBookmarks").setPackage(App.getApplication().getPackageName()))
                BookmarkEventListener.postBookmarkChange(null, true, data.articleId, false, false, false)
            }
        }
    }

    /**
     * These callbacks run after each button's own action has already happened.
     */
    interface OnNavigationButtonClickListener {
        fun onBackButtonClicked()
        fun onBookmarkButtonClicked()
        fun onForwardButtonClicked()
    }
}
