/*
 * Shows the saved bookmarks as a vertical list, asking the presenter for them 500 ms after each
 * resume and after each change of the activity's back stack. The presenter answers through
 * onBookmarksAvailable, which rebuilds the adapter only when the new list differs from the last
 * one shown. An unbookmark event removes the card from the current adapter at once, without a
 * fetch. The presenter is created and attached in onAttach and detached in onDetach.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.bookmark

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarksFragmentHelper
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter
import de.fenrevia.funke_newsapp.util.TrackingUtils
import java.util.LinkedList
import timber.log.Timber

class BookmarksFragment : BaseFragment(), BookmarksView {
    private var presenter: BookmarksPresenter? = null
    private var currentBookmarkList: List<ArticleCard>? = null
    private lateinit var recyclerView: RecyclerView
    private var bookMarkHeaderTextView: TextView? = null
    private var listFetchedAtleastOneTime = false
    private var adapter: TeaserAdapter? = null
    /**
     * Registered in onCreateView and removed in onDestroyView, so a pop of the back stack while
     * the view exists triggers a fresh fetch.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { fetchBookMarks() }

    private fun fetchBookMarks() {
        Timber.d("fetchBookMarks called")
        // Fetch with a short delay via the UI handler
        uiHandler.postDelayed({
            // The delayed runnable can fire after the fragment has left its activity, and then
            // nothing is fetched.
            if (activity != null) {
                listFetchedAtleastOneTime = true
                presenter?.fetchBookmarks()
            }
        }, 500)
    }

    /**
     * Compares by size, then checks that each current article id appears in the new list, so order
     * is ignored: [A,B] followed by [B,A] returns false. When it returns true it also stores
     * newList as the current list.
     */
    private fun isListRefreshRequired(newList: List<ArticleCard>): Boolean {
        var isListRefreshRequired = false
        currentBookmarkList?.let {
            if (it.size != newList.size) {
                // Different size lists. need to refresh
                Timber.d("Different size lists. need to refresh")
                isListRefreshRequired = true
            } else {
                Timber.d("Lists has same size. need to check the article ids")
                for (currentArticleCard in it) {
                    if (isListRefreshRequired) {
                        break
                    }
                    var isArticleIdFound = false
                    for (newArticleCard in newList) {
                        if (newArticleCard.articleId == currentArticleCard.articleId) {
                            isArticleIdFound = true
                        }
                    }
                    if (!isArticleIdFound) {
                        Timber.d("Lists are different. need to refresh")
                        isListRefreshRequired = true
                    }
                }
                if (!isListRefreshRequired) {
                    Timber.d("Lists are same. No need to refresh")
                }
            }
        } ?: Timber.d("current list was empty. Need to refresh").also { isListRefreshRequired = true }
        if (isListRefreshRequired) {
            currentBookmarkList = newList
        }
        return isListRefreshRequired
    }

    private fun openArticle(articlePosition: Int, ressortList: List<Ressort>) {
        (activity as BaseActivity?)?.openArticlePagerFragmentForBookmarks(articlePosition, ressortList)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d("onAttach")
        presenter = BookmarksPresenter().also {
            it.attach(this)
        }
    }

    override fun onBookmarksAvailable(list: List<ArticleCard>) {
        //if book mark list is the same, no need to refresh
        if (!isListRefreshRequired(list)) {
            return
        }
        // A new adapter is built on every real change instead of updating the old one.
        val mRessortCellConfig: ConfigurationManager.RessortCellConfig = ConfigurationManager.getRessortCellConfig()
        val bookMarksHelper = BookmarksFragmentHelper()
        adapter = bookMarksHelper.onBookmarksAvailable(list, context, View.OnClickListener { view: View ->
            val position = view.tag as Int
            openArticle(position, LinkedList<Ressort>())
        })
        (adapter as TeaserAdapter).setConfigAndMetaData(mRessortCellConfig, "Meine Inhalte", "3.1")
        recyclerView.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Timber.d("onCreateView")
        val rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false)
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Cleared on each view creation so the first result for a new view always renders, even if
        // it matches the list shown before.
        currentBookmarkList = null
        bookMarkHeaderTextView = rootView.findViewById<TextView>(R.id.bookmark_header_text)

        // The listener is added on every view creation and removed when the view is destroyed.
        naActivity().supportFragmentManager.addOnBackStackChangedListener(backStackListener)

        // Observed with the view's lifecycle, so the observer goes away with the view. Only
        // unbookmark events are handled. currentBookmarkList is not changed here, so the next
        // fetch sees a different size and rebuilds.
        BookmarkEventListener.syncBookmarkForItem().observe(viewLifecycleOwner, Observer { bookmarkEvent ->
            if (!bookmarkEvent.isBookmarked) {
                adapter?.removeBookmarkedArticle(bookmarkEvent.articleId)
            }
        })

        return rootView
    }

    override fun onDestroyView() {
        // Removed before super so the listener never outlives this view.
        naActivity().supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        presenter?.detach()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
        TrackingUtils.trackScreenView("BookmarkScreen")
        // Each resume fetches, so bookmarks changed elsewhere show up on return.
        fetchBookMarks()

    }
}
