/*
 * The presenter is created in onCreate from the arguments and the activity-scoped MainViewModel.
 * It is attached in onStart and detached in onStop, so it reaches the view only while the view is
 * started. draw receives the found cells and hides the progress layout. openArticle pushes the
 * article pager, and cell clicks go to the presenter through onClick.
 */
package de.fenrevia.funke_newsapp.presentation.page.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter
import de.fenrevia.funke_newsapp.util.TrackingUtils

/**
 * Lists the articles found for the search term handed over in the "url" argument.
 */
class SearchResultFragment : BaseFragment(), SearchResultView, View.OnClickListener {
    private var presenter: SearchResultPresenter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressLayout: View
    private var mAdapter: TeaserAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, so it outlives view recreation. The shared
        // MainViewModel comes from the activity; a missing title becomes "" while a missing term
        // stays null.
        presenter = SearchResultPresenter(
            this,
            ViewModelProvider(requireActivity()).get(MainViewModel::class.java),
            arguments?.getString(SEARCH_BUNDLE_TITLE) ?: "",
            arguments?.getString(SEARCH_BUNDLE_TERM)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_search_result, container, false)
        view.findViewById<TextView>(R.id.actionbar_title).text = arguments?.getString(SEARCH_BUNDLE_TITLE)
        progressLayout = view.findViewById(R.id.progress_layout)
        recyclerView = view.findViewById(R.id.ressort_recyclerview)
        // Starts with an empty list; the cells arrive later through draw.
        mAdapter = TeaserAdapter(ArrayList(), requireContext(), this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
        return view
    }

    override fun onStart() {
        super.onStart()
        presenter?.attach(this)
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("SearchResultScreen")
    }

    override fun onStop() {
        presenter?.detach()
        super.onStop()
    }

    override fun draw(ressortModel: RessortModel) {
        // mAdapter is null only before onCreateView has run, in which case the cells are dropped.
        mAdapter?.setData(ressortModel.baseModels)
        // A result always ends the loading state, even when the list is empty.
        drawRefreshLayout(false)
    }

    override fun drawRefreshLayout(enabled: Boolean) {
        // GONE rather than INVISIBLE, so the hidden progress layout takes up no space.
        progressLayout.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * The pager finds the articles again by the term; SEARCH_ID marks it as opened from search.
     */
    override fun openArticle(searchTerm: String?, articlePosition: Int, allRessorts: List<Ressort>) {
        val fragment = ArticlePagerFragment()
        fragment.arguments = Bundle().apply {
            // The term also fills RESORT_ID, so the pager receives it under both keys. allRessorts
            // is not put into the bundle; only the term and the position travel.
            putString(ArticlePagerFragment.RESORT_ID, searchTerm)
            putInt(ArticlePagerFragment.ARTICLE_POSITION, articlePosition)
            putString(ArticlePagerFragment.SEARCH_ID, searchTerm)
        }
        naActivity().openFragmentRightInLeftOut(fragment)
    }

    override fun onClick(view: View) {
        // The clicked view's id and tag are passed on unchanged; telling clicks apart is left to
        // the presenter.
        presenter?.onClick(Clickable(view.id, view.tag))
    }

    companion object {
        /**
         * Read both for the presenter and for the action bar title in onCreateView.
         */
        const val SEARCH_BUNDLE_TITLE = "title"
        /**
         * Callers hand the search term over under "url".
         */
        const val SEARCH_BUNDLE_TERM = "url"
    }
}
