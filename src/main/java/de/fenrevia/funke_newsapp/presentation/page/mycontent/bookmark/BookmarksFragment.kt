/*
 * Shows the user's bookmarked articles in a vertical list and keeps that list in step with
 * bookmark changes. onViewCreated collects the bookmark flow from BookmarkController and rebuilds
 * the adapter through onBookmarksAvailable on every emission. onResume asks the controller to
 * fetch and sync, so fresh data arrives through that same flow. A separate event observer removes
 * a card from the current adapter as soon as its article is unbookmarked. Tapping a card looks up
 * the article by index in the controller's current list and opens its URL through the hosting
 * BaseActivity.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter
import de.fenrevia.funke_newsapp.util.TrackingUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class BookmarksFragment : BaseFragment(), BookmarksView {

    companion object {
        private const val BOOKMARK_RESSORT_ID = "bookmarkRessortId"
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var bookMarkHeaderTextView: TextView
    private var adapter: TeaserAdapter? = null
    private var presenter: BookmarksPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.fragment_bookmarks, container, false)

        recyclerView = v.findViewById(R.id.recyclerView)

        val mLayoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager

        bookMarkHeaderTextView = v.findViewById(R.id.bookmark_header_text)
        // Remove articles from the list as soon as they get unbookmarked
        val eventBus = BookmarkEventListener.syncBookmarkForItem()
        // The observer is bound to the view lifecycle, so it stops with the view; only unbookmark
        // events act, and before the first emission the adapter is null and the event is ignored.
        eventBus.observe(viewLifecycleOwner, { bookmarkItemEvent ->
            if (!bookmarkItemEvent.isBookmarked) {
                adapter?.removeBookmarkedArticle(bookmarkItemEvent.articleId)
            }
        })

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection runs in the view's lifecycle scope, so it is cancelled when the view is
        // destroyed and restarts with a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            BookmarkController.getBookmarksRef().collectLatest {
                onBookmarksAvailable(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("BookmarkScreen")
        BookmarkController.fetchAndSyncBookmarks()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new presenter is made on each attach and released in onDetach.
        presenter = BookmarksPresenter()
        presenter!!.attach(this)
    }

    override fun onBookmarksAvailable(bookmarkList: List<ArticleCard>) {
        val ressortConfig = ConfigurationManager.getRessortCellConfig()

        val bookmarksHelper = BookmarksFragmentHelper()
        adapter = bookmarksHelper.onBookmarksAvailable(bookmarkList, context) { v ->
            val idx = (v.tag as Int)
            val bookmarks = BookmarkController.getBookmarksRef().value
            val article = bookmarks[idx]
            (activity as BaseActivity?)?.openUrl(article.articleUrl, BOOKMARK_RESSORT_ID)
        }
        adapter!!.setConfigAndMetaData(ressortConfig, "Meine Inhalte", "3.1")

        // Each emission installs a fresh adapter, replacing the one the unbookmark observer edits.
        recyclerView.setAdapter(adapter)
        adapter!!.notifyDataSetChanged()
    }

    override fun onDetach() {
        super.onDetach()
        presenter?.detach()
    }
}
