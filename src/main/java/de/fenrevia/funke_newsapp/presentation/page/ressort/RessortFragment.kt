/*
 * Shows one ressort's teasers in a RecyclerView, or switches to a WebView when a cell carries an
 * HTML URL. The arguments bundle drives everything. Setting it clears the adapter, sets the
 * navigation bar visibility, configures the fragment-scoped RessortViewModel and triggers a
 * reload. The RessortPresenter built in onCreate ties the activity-scoped MainViewModel to that
 * view model and calls back into draw, showProgress, hideProgress and the config setters.
 * Separately opened ressorts attach the presenter 500 ms after onStart; otherwise it is attached
 * only through attachPresenter or reload. Clicks open a SingleRessortFragment for headline and
 * button holders, go back, or open the article pager at the tapped position.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressort

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleRessortView
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel
import de.fenrevia.funke_newsapp.presentation.page.configurations.VerticalSpaceItemDecoration
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortViewModel
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEvent
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.BoxHeadlineViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.ComponentButtonViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.LayoutUtils
import de.fenrevia.funke_newsapp.util.OfflineManager
import de.fenrevia.funke_newsapp.util.TrackingUtils

import timber.log.Timber

class RessortFragment : BaseFragment(), RessortView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Created in onCreate, attached via attachPresenter and detached in onDestroyView; every
     * caller null-checks it.
     */
    private var presenter: RessortPresenter? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Created in onCreateView; setArguments and the presenter callbacks can run before that or
     * after the view is gone, so each use checks for null.
     */
    private var mAdapter: TeaserAdapter? = null
    private lateinit var progressLayout: RelativeLayout
    private lateinit var backButton: View
    private var navigationBar: View? = null
    private var actionBarToolbar: Toolbar? = null
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        val currentArticlesViewModel = ViewModelProviders.of(this).get(RessortViewModel::class.java)
        // Null when arguments exist without an id, empty string when there are no arguments at
        // all.
        val ressortId = if (arguments != null) arguments?.getString(RESSORT_BUNDLE_ID) else ""
        // MainViewModel is activity-scoped and so shared across fragments of that activity, while
        // RessortViewModel is scoped to this fragment. The separately-opened flag is read once
        // here, so later argument changes don't reach the presenter.
        presenter = RessortPresenter(
            ViewModelProvider(activity).get(
                MainViewModel::class.java
            )
            , currentArticlesViewModel
            , App.getComponent().dataModule.sharedPreferencesModule
            , ressortId
            , isRessortOpenedSeparately()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_ressort, container, false)

        //navigation bar
        navigationBar = view.findViewById(R.id.appnavigationbar)
        // Starts hidden; setNavigationBarVisibility shows it later when the bundle URL is
        // non-empty.
        if (navigationBar != null) navigationBar!!.visibility = View.GONE
        if (navigationBar != null) {
            backButton = navigationBar!!.findViewById(R.id.backButton)
            actionBarToolbar = navigationBar!!.findViewById(R.id.actionbarToolbar)
        }
        backButton.setOnClickListener(this)

        recyclerView = view.findViewById(R.id.ressort_recyclerview)
        progressLayout = view.findViewById(R.id.progress_layout)
        webView = view.findViewById(R.id.web_view)
        val progressBar = progressLayout.findViewById<ProgressBar>(R.id.progressbar)
        mAdapter = TeaserAdapter(ArrayList(), requireContext(), this)
        // The font size factor must be computed before the list is attached, so the first bind
        // uses it.
        mAdapter!!.recalculateArticleFontSizeFactor()
        initList()

        LayoutUtils.setProgressColor(progressBar, R.color.colorPrimary)

        // The cast requires backButton to be an ImageButton in the layout.
        if(FlavorConfigurator.configuration().ressortPageBackButtonTintWhite()){
            (backButton as ImageButton).setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }

        // Observed with viewLifecycleOwner, so the observer is dropped when the view is destroyed.
        // Example: a visible holder in a separately opened ressort, with the event not coming from
        // the bookmark fragment, is skipped. A visible non-carousel holder in an embedded ressort
        // is updated.
        BookmarkEventListener.syncBookmarkForItem().observe(viewLifecycleOwner, { event: BookmarkEvent ->
            // skip visible view holders of separately opened ressorts or carousels,
            // unless the event comes from the bookmark fragment
            if (!event.isViewHolderVisible
                || event.isFromBookmarkFragment
                || (!isRessortOpenedSeparately() && !event.isCarouselTeaser)) {
                if (mAdapter != null) {
                    mAdapter!!.updateBookmarkStatus(event.articleId)
                }
            }
        })

        return view
    }

    override fun onStart() {
        super.onStart()
        // Only separately opened ressorts attach themselves; embedded ones wait for an external
        // attachPresenter or reload.
        if (isRessortOpenedSeparately()) {
            attachPresenterWithDelay()
        }
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("RessortFragment")
        // Re-registered here because onPause clears it, so back taps are ignored while the
        // fragment is paused.
        backButton.setOnClickListener(this)
    }

    override fun onPause() {
        backButton.setOnClickListener(null)
        super.onPause()
    }

    override fun onDestroyView() {
        // Fragment-scoped, so this is the same RessortViewModel instance obtained in onCreate.
        // Observers owned by the fragment are removed, then the presenter is detached before
        // super.
        val currentArticlesViewModel = ViewModelProvider(this).get(RessortViewModel::class.java)
        val mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        currentArticlesViewModel.ressortModelLiveData.removeObservers(this)
        mainViewModel.refreshPageActionLiveData.removeObservers(this)
        Timber.d("onDestroyView() %s", this)
        detachPresenter()
        super.onDestroyView()
    }

    private fun attachPresenterWithDelay() {
        // Handler() binds to the calling thread's looper, the main thread in lifecycle callbacks.
        Handler().postDelayed({ this.attachPresenter() }, 500)
    }

    /**
     * Reload means attaching the presenter again; it does not clear the list itself.
     */
    fun reload() {
        attachPresenter()
    }

    fun reloadIfPossible() {
        // Does nothing unless the presenter reports a lifecycle owner.
        if (presenter != null && presenter!!.hasLifecycleOwner()) {
            presenter!!.reloadFromCloud()
        }
    }

    fun attachPresenter() {
        if (presenter != null) {
            presenter!!.attach(this)
        }
    }

    fun detachPresenter() {
        if (presenter != null) {
            presenter!!.detach()
        }
    }

    fun initLiveDataObservers() {
        if (presenter != null && presenter!!.hasLifecycleOwner()) {
            presenter!!.initLiveDataObservers()
        }
    }

    /**
     * Recomputes the factor, then rebinds every row so visible teasers pick up the new size.
     */
    override fun onArticleFontSizeChange() {
        mAdapter?.recalculateArticleFontSizeFactor()
        mAdapter?.notifyDataSetChanged()
    }

    private fun initList() {
        // spacer between list items
        val VERTICAL_ITEM_SPACE = 24
        val itemDecoration = VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE)
        recyclerView.setHasFixedSize(false)
        // Keeps up to 20 off-screen item views before they return to the recycled pool.
        recyclerView.setItemViewCacheSize(20)
        recyclerView.setDrawingCacheEnabled(true)
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.setAdapter(mAdapter)
    }

    /**
     * Left empty, so the drawRefreshLayout calls in onRefresh and load have no visible effect.
     */
    override fun drawRefreshLayout(refreshing: Boolean) {
    }

    override fun showProgress() {
        progressLayout.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressLayout.visibility = View.GONE
    }

    override fun setRessortMark(isRessortMarkActive: Boolean) {
        if (mAdapter != null) {
            mAdapter!!.setRessortMarks(isRessortMarkActive)
        }
    }

    /**
     * Update the config of the adapter
     */
    override fun setConfigOnAdapter(ressortCellConfig: ConfigurationManager.RessortCellConfig) {
        // Label and position come from the arguments and fall back to empty strings, so the
        // adapter always gets non-null metadata.
        if (mAdapter != null) {
            mAdapter!!.setConfigAndMetaData(
                ressortCellConfig
                , elementParentLabel
                , elementPosition
            )
        }
    }

    /**
     * Clears the list and reloads the ressort for the new arguments.
     *
     * @param args Bundle
     */
    override fun setArguments(args: Bundle?) {
        // Super runs first so every getter below reads the new bundle. ViewModelProvider(this)
        // throws while the fragment has no fragment manager, e.g. when newInstance assigns
        // arguments. The catch then logs the error, and the view model config and the reload are
        // skipped.
        super.setArguments(args)
        try {
            if (mAdapter != null) {
                mAdapter!!.setData(ArrayList())
            }
            // The bar is shown only for a non-empty URL; onClick stores a non-empty placeholder
            // URL so separately opened ressorts get it.
            setNavigationBarVisibility(
                arguments?.getString(RESSORT_BUNDLE_TITLE)
                , !arguments?.getString(RESSORT_BUNDLE_URL).isNullOrEmpty()
            )
            val currentArticlesViewModel = ViewModelProvider(this).get(
                RessortViewModel::class.java
            )
            currentArticlesViewModel.setConfig(
                arguments?.getString(RESSORT_BUNDLE_TITLE)
                , arguments?.getString(RESSORT_BUNDLE_ID)
                , ressortOverrideLabel
                , ressortHeaderFooterVisibility
                , ressortStartPage
            )
            // Runs after setConfig so the reload uses the new title, id and flags.
            load()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * These flags are false when there are no arguments or the key is absent, since
     * Bundle.getBoolean defaults to false.
     */
    private val ressortOverrideLabel: Boolean
        get() = arguments != null && requireArguments().getBoolean(RESSORT_OVERRIDE_LABEL)
    override val ressortHeaderFooterVisibility: Boolean
        get() = arguments != null && requireArguments().getBoolean(RESSORT_SHOW_HEADER_FOOTER)
    private val ressortStartPage: Boolean
        get() = arguments != null && requireArguments().getBoolean(RESSORTS_FOR_START_PAGE)

    override fun areRessortsForStartPage(): Boolean {
        // Same result as ressortStartPage.
        return arguments != null && ressortStartPage
    }

    override fun onRefresh() {
        drawRefreshLayout(true)
        if (presenter != null) {
            presenter!!.reloadFromCloud()
        }
    }

    override fun draw(ressortModel: RessortModel) {
        // Reported only for a non-null id; without arguments the id is an empty string and is
        // still reported.
        val ressortBundleId = getRessortBundleId()
        if (ressortBundleId != null) {
            App.getApplication().appMonitor.feedLoaded(ressortBundleId)
        }
        // The first cell with an HTML URL switches the page to the web view, and the rest of the
        // model is not put in the list. The progress indicator is hidden in both cases.
        val sportspielView = ressortModel.baseModels.firstOrNull { (it as? CellModel)?.htmlUrl != null } as CellModel?
        if (sportspielView != null) {
            // The recycler's visibility is not touched in this branch.
            webView?.visibility = View.VISIBLE
            // With a WebViewClient set, links followed inside the page load in this WebView
            // instead of being handed to another app.
            webView?.webViewClient = WebViewClient()
            // htmlUrl is the base URL, so relative links in htmlContent resolve against it.
            webView?.loadDataWithBaseURL(sportspielView.htmlUrl, sportspielView.htmlContent, "text/html", "UTF-8", null)
            hideProgress()
        } else {
            webView?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            if (mAdapter != null) {
                // Replaces the whole adapter data with every base model of the ressort.
                mAdapter!!.setData(ressortModel.baseModels)
            }
            hideProgress()
        }
    }

    override fun getBundleTitle(): String? {
        // getBundleTitle and getRessortTitle return the same argument value.
        return if (arguments != null) requireArguments().getString(RESSORT_BUNDLE_TITLE) else ""
    }

    override fun getRessortTitle(): String? {
        return if (arguments != null) requireArguments().getString(RESSORT_BUNDLE_TITLE) else ""
    }

    override fun getRessortBundleId(): String? {
        return if (arguments != null) requireArguments().getString(RESSORT_BUNDLE_ID) else ""
    }


    override fun onClick(view: View) {
        // Headline and button taps open the target ressort on its own with the navigation bar,
        // without header/footer, and not as a start page.
        if (view.id == R.id.boxHeadline || view.id == R.id.componentButton) {
            val bundle = createBundleFromViewTag(view.tag)
            bundle.putBoolean(RESSORT_SHOW_HEADER_FOOTER, false)
            bundle.putString(RESSORT_BUNDLE_URL, "showNavBar")
            bundle.putBoolean(RESSORTS_FOR_START_PAGE, false)
            bundle.putBoolean(RESSORT_BUNDLE_OPENED_SEPARATELY, true)

            // Tracked only when both title and id are non-empty; an unknown tag leaves both null
            // and skips tracking.
            trackMoreButtonClickIfPossible(bundle.getString(RESSORT_BUNDLE_TITLE), bundle.getString(RESSORT_BUNDLE_ID))

            val singleRessortFragment = SingleRessortFragment()
            singleRessortFragment.arguments = bundle

            naActivity().openFragmentBottomInBottomOut(singleRessortFragment)

        } else if (view == backButton) {
            naActivity().goBack()
        } else if (view.id != R.id.holder_ressort_selection) {
            // Any other clicked view must carry its adapter position as an Int tag; the ressort
            // selection holder is ignored.
            val position = view.tag as Int
            val currentArticlesViewModel = ViewModelProvider(this).get(
                RessortViewModel::class.java
            )
            val currentSubId = currentArticlesViewModel.currentSubId
            // With a sub ressort selected, the position is shifted down by one: tag 3 opens
            // article index 2 of the sub ressort. Without one, the tag is used unchanged with the
            // main ressort id.
            if (currentSubId != null) {
                val ressortsList = presenter?.createRessortsList()
                if (ressortsList != null) {
                    openArticle(
                        currentSubId.id
                        , position - 1
                        , ressortsList
                        , currentArticlesViewModel.isPaywallDisabled
                    )
                }
            } else {
                val ressortsList = presenter?.createRessortsList()
                if (ressortsList != null) {
                    openArticle(
                        currentArticlesViewModel.ressortId
                        , position
                        , ressortsList
                        , currentArticlesViewModel.isPaywallDisabled
                    )
                }
            }
        }
    }

    private fun trackMoreButtonClickIfPossible(moreButtonLabel: String?, ressortStructureId: String?) {
        val dataModule = App.getComponent().dataModule
        // Tracking is skipped if the data module or its repository is missing, or if either value
        // is empty.
        if (dataModule != null
                && dataModule.trackingRepository != null
                && !moreButtonLabel.isNullOrEmpty()
                && !ressortStructureId.isNullOrEmpty()) {
            dataModule.trackingRepository.trackMoreButtonClickOfRessort(moreButtonLabel, ressortStructureId)
        }
    }

    /**
     * Builds the arguments of a separately opened ressort from the clicked view holder.
     *
     * @param tag view holder stored as the view's tag
     * @return bundle with title and id
     */
    private fun createBundleFromViewTag(tag: Any): Bundle {
        // Tags of any other type produce an empty bundle, so the new fragment gets no title or id.
        val bundle = Bundle()
        if (tag is ComponentButtonViewHolder) {
            bundle.putString(RESSORT_BUNDLE_TITLE, tag.title)
            bundle.putString(RESSORT_BUNDLE_ID, tag.ressortPath)
        } else if (tag is BoxHeadlineViewHolder) {
            bundle.putString(RESSORT_BUNDLE_TITLE, tag.title)
            bundle.putString(RESSORT_BUNDLE_ID, tag.ressortPath)
        }
        return bundle
    }

    private fun openArticle(
            ressortId: String
            , articlePosition: Int
            , ressortsList: List<Ressort>
            , isPaywallDisabled: Boolean
    ) {
        // The open runs inside the callback handed to OfflineManager.checkAccess. The activity is
        // read there, and a null activity skips the open.
        OfflineManager.checkAccess {
            val baseActivity = activity as BaseActivity?
            baseActivity?.openArticlePagerFragment(ressortId, articlePosition, ressortsList, isPaywallDisabled)
        }
    }

    private fun load() {
        drawRefreshLayout(true)
        val currentArticlesViewModel = ViewModelProvider(this).get(
            RessortViewModel::class.java
        )
        currentArticlesViewModel.reload()
    }

    private fun setNavigationBarVisibility(ressortTitle: String?, isSiteChild: Boolean) {
        // Does nothing when the layout has no navigation bar; the title is set whenever the bar
        // and its title view exist.
        if (navigationBar != null) navigationBar!!.visibility = if (isSiteChild) View.VISIBLE else View.GONE
        val title = if (navigationBar != null) navigationBar!!.findViewById<TextView>(R.id.actionbar_title) else null
        if (title != null) {
            title.text = ressortTitle
        }
    }

    override fun onRessortConfigAvailable(ressortConfig: FirebaseStyleRessortView) {
        val navigationActionBarTitle = if (navigationBar != null) navigationBar!!.findViewById<TextView>(R.id.actionbar_title) else null

        // Reapplies visibility from the current arguments before the config styles the bar.
        setupNavBarVisibility()

        if(navigationActionBarTitle != null && FlavorConfigurator.configuration().resortScreenNavBarTitleUseBigText()){
            // The font asset is loaded again on every config callback; 12f is in scaled pixels,
            // the unit of the textSize setter.
            val typeface = Typeface.createFromAsset(requireContext().assets, "fonts/moriston_personal_medium.otf")
            navigationActionBarTitle.setTypeface(typeface)
            navigationActionBarTitle.textSize = 12f
        }

        // Each colour is applied only when it is present and non-empty, and LayoutUtils.parseColor
        // converts it.
        ressortConfig.toolbarNavBar?.let { navbarConfig ->
            navbarConfig.backgroundColor?.let { bgColor ->
                if (bgColor.isNotEmpty()) {
                    actionBarToolbar?.setBackgroundColor(LayoutUtils.parseColor(bgColor))
                }
            }
            navbarConfig.textColor?.let { txtColor ->
                if (navigationActionBarTitle != null && txtColor.isNotEmpty()) {
                    navigationActionBarTitle.setTextColor(LayoutUtils.parseColor(txtColor))
                }
            }
            navbarConfig.iconTintColor?.let { iconColor ->
                if (iconColor.isNotEmpty()) {
                    (backButton as ImageButton).setColorFilter(
                        LayoutUtils.parseColor(iconColor), PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    private fun setupNavBarVisibility() {
        val bundleTitle = arguments?.getString(RESSORT_BUNDLE_TITLE)
        val bundleUrl = arguments?.getString(RESSORT_BUNDLE_URL)

        // A missing URL counts as false, so the bar stays hidden.
        val startFromSubRessort = bundleUrl?.isNotEmpty() ?: false
        setNavigationBarVisibility(bundleTitle, startFromSubRessort )
    }

    private val elementParentLabel: String
        get() {
            // Any failure while reading the arguments is logged and yields an empty string, like a
            // missing key.
            return try {
                if (arguments != null) requireArguments().getString(ELEMENT_PARENT_LABEL) ?: "" else ""
            } catch (e: Exception) {
                Timber.e(e)
                ""
            }
        }

    private val elementPosition: String
        get() {
            return try {
                if (arguments != null) requireArguments().getString(ELEMENT_POSITION) ?: "" else ""
            } catch (e: Exception) {
                Timber.e(e)
                ""
            }
        }

    private fun isRessortOpenedSeparately(): Boolean {
        // True only when the key is present and set to true.
        return (arguments != null && requireArguments().containsKey(RESSORT_BUNDLE_OPENED_SEPARATELY)
                && requireArguments().getBoolean(RESSORT_BUNDLE_OPENED_SEPARATELY))
    }

    companion object {
        const val RESSORT_OVERRIDE_LABEL: String = "override_label"
        const val RESSORT_SHOW_HEADER_FOOTER: String = "showHeaderFooters"
        const val RESSORT_BUNDLE_TITLE: String = "title"
        const val RESSORT_BUNDLE_URL: String = "url"
        const val RESSORT_BUNDLE_ID: String = "id"
        const val RESSORT_BUNDLE_OPENED_SEPARATELY: String = "openedSeparately"
        const val RESSORTS_FOR_START_PAGE: String = "showRessortsForStartPage"
        const val RESSORTS_REFRESH_INTERVAL_MINUTES = 15

        // element parent label and position passed to the adapter as metadata
        const val ELEMENT_PARENT_LABEL: String = "elementParentLabel"
        const val ELEMENT_POSITION: String = "elementPosition"

        /**
         * Leaves the separately-opened flag unset, so fragments built here don't attach their
         * presenter in onStart.
         */
        fun newInstance(
            ressortTitle: String?,
            ressortUrl: String?,
            ressortId: String?,
            overrideLabel: Boolean
        ): RessortFragment {
            val bundle = Bundle()
            bundle.putString(RESSORT_BUNDLE_TITLE, ressortTitle)
            bundle.putString(RESSORT_BUNDLE_ID, ressortId)
            bundle.putBoolean(RESSORT_SHOW_HEADER_FOOTER, false)
            bundle.putBoolean(RESSORTS_FOR_START_PAGE, false)
            bundle.putString(RESSORT_BUNDLE_URL, ressortUrl)
            bundle.putBoolean(RESSORT_OVERRIDE_LABEL, overrideLabel)
            val f = RessortFragment()
            // Goes through the setArguments override; on this new, unattached fragment, its view
            // model step throws and is caught there.
            f.arguments = bundle
            return f
        }
    }
}
