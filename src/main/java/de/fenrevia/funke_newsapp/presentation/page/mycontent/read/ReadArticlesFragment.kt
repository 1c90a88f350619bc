/*
 * Shows the user's read articles as a vertical teaser list. On each resume it asks
 * ReadArticlesService to fetch and sync. The list itself arrives through the service's
 * readArticlesRef flow, which is collected from view creation onward. Every emission builds a new
 * TeaserAdapter and swaps it into the RecyclerView. A click opens the tapped article's URL through
 * the hosting BaseActivity.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.read

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class ReadArticlesFragment: BaseFragment() {
    private var adapter: TeaserAdapter? = null
    private lateinit var recyclerView: RecyclerView
    companion object {
        private const val READ_ARTICLES_RESSORT_ID = "readArticlesRessortId"
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_read_articles, container, false)
        recyclerView = view.findViewById<View>(R.id.readArticlesRecyclerView) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // collectLatest drops the handling of an older list once a newer one arrives. Collection
        // is tied to the fragment's lifecycleScope, not to the view's.
        lifecycleScope.launch {
            ReadArticlesService.readArticlesRef.collectLatest {
                onReadArticlesAvailable(it)
            }
        }
    }
    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("ReadArticlesFragment")
        // Runs on every resume, so returning to this page refetches. The result arrives through
        // the flow collected above, not from this call.
        ReadArticlesService.fetchAndSyncReadArticles()
    }
    private fun onReadArticlesAvailable(
        teaserContentCards: List<ArticleCard>
    ) {
        val config: ConfigurationManager.RessortCellConfig = ConfigurationManager.getRessortCellConfig()
        adapter = ReadArticlesFragmentHelper().onReadArticlesAvailable(
            teaserContentCards, context
        ) { view->
            val tag: Int = view.tag as Int
            val articleCard = ReadArticlesService.readArticlesRef.value[tag]
            (activity as BaseActivity?)?.openUrl(articleCard.articleUrl, READ_ARTICLES_RESSORT_ID)
        }
        (adapter as TeaserAdapter).setConfigAndMetaData(config, "Meine Inhalte", "3.2")
        recyclerView.adapter = adapter
        adapter?.notifyDataSetChanged()
    }
}
