/*
 * Shows news ressorts as pages of a ViewPager2 under a TabLayout header, with
 * RessortPagerPresenter driving the screen through the RessortPagerView callbacks it overrides.
 * onCreate gets the activity-scoped MainViewModel and builds the presenter and adapter.
 * onCreateView inflates the layout and binds the views, and onViewCreated starts JS bridge
 * collection, configures the pager and only then attaches the presenter. The page-change callback
 * is registered only between onResume and onPause. Scroll-driven collapse and expand move the
 * header card's negative top margin between minus the action bar height and zero.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.MODE_FIXED
import com.google.android.material.tabs.TabLayout.MODE_SCROLLABLE
import com.google.android.material.tabs.TabLayoutMediator

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.user.User
import de.fenrevia.funke_newsapp.extensions.isTabletLandscape
import de.fenrevia.funke_newsapp.extensions.reduceSwipeSensitivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridgeObserver
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel
import de.fenrevia.funke_newsapp.presentation.page.appconfigreload.ConfigReloadPresenter
import de.fenrevia.funke_newsapp.presentation.page.appconfigreload.ConfigReloadView
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenanceFragment
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenancePresenter
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarksFragment
import de.fenrevia.funke_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment
import de.fenrevia.funke_newsapp.util.AppRate
import de.fenrevia.funke_newsapp.util.CustomWebViewUtils
import de.fenrevia.funke_newsapp.util.TrackingUtils

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import timber.log.Timber

import kotlin.math.max
import kotlin.math.min

class RessortPagerFragment : BaseFragment(), RessortPagerView {

    companion object {
        /**
         * Holds the fully qualified class name.
         */
        val TAG: String = RessortPagerFragment::class.java.name
    }

    private lateinit var ressortPagerPresenter: RessortPagerPresenter
    lateinit var viewPagerAdapter: RessortPagerAdapter
    /**
     * Assigned in onCreateView; reading it, or the other view fields, before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var headerLayout: ViewGroup
    private lateinit var headerContainer: CardView
    private lateinit var mainViewModel: MainViewModel
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause.
     */
    private lateinit var pageChangeCallback: CustomPageChangeCallback

    /**
     * Looks up the page at the pager's current position and falls back to an empty string when the
     * adapter returns null for it.
     */
    override val viewPagersCurrentItem: String get() {
        val currentItem = viewPager.currentItem
        val ressortItemViewModel = viewPagerAdapter.getDataAtPosition(currentItem)

        val ressortTitle: String = ressortItemViewModel?.ressortTitle ?: ""
        return ressortTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so other fragments of the same activity get the same
        // MainViewModel instance.
        mainViewModel = ViewModelProvider(
                requireActivity() as ViewModelStoreOwner).get(MainViewModel::class.java)

        ressortPagerPresenter = RessortPagerPresenter(mainViewModel)
        // Built in onCreate with childFragmentManager and this fragment's lifecycle, so page
        // fragments are children of this fragment and the adapter outlives view recreation;
        // drawAdapter refills it.
        viewPagerAdapter = RessortPagerAdapter(childFragmentManager, lifecycle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeJsBridgeEvents()

        CustomWebViewUtils.setWebviewDebuggingMode()
        setupPager()

        // Attached after setupPager so presenter callbacks such as drawAdapter find the pager
        // already configured.
        ressortPagerPresenter.attach(this)
    }
    
    private fun setupPager() {
        viewPager.reduceSwipeSensitivity()
        // Swiping between ressorts starts disabled; only enableHorizontalSwipe turns it on.
        viewPager.isUserInputEnabled = false
        adjustTabs()
    }

    private fun observeJsBridgeEvents() {
        try {
            // Collection is tied to the view's lifecycleScope and stops when the view is
            // destroyed; collectLatest cancels handling of an older event when a newer one
            // arrives.
            viewLifecycleOwner.lifecycleScope.launch {
                // The catch only covers the launch call itself; exceptions thrown later while
                // collecting go to the coroutine's scope, not to this block.
                JsBridgeObserver.dispatch.collectLatest(jsBridgeEventAction(this@RessortPagerFragment))
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_ressort_pager, container, false)
        viewPager = root.findViewById(R.id.ressort_viewpager)
        tabLayout = root.findViewById(R.id.pager_tab_layout)
        headerLayout = root.findViewById(R.id.header_layout)
        // The header card's top margin is what collapseGradually and expandGradually change.
        headerContainer = root.findViewById(R.id.header_container_and_tabs) as CardView

        // Observed with the view lifecycle, so the observer is removed when the view is destroyed;
        // each emitted menu item name runs showBookMarkFragment.
        this.mainViewModel.userLoggedInViaBookMark.observe(
                viewLifecycleOwner,
                { menuItemName: String? -> showBookMarkFragment(menuItemName) })

        pageChangeCallback = CustomPageChangeCallback(this)

        setupTabs()

        return root
    }

    private fun setupTabs() {
        val selectedBackground: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.tab_selected_background, activity?.theme)
        tabLayout.addOnTabSelectedListener(TabSelectedListener(selectedBackground, this))
        // Before drawAdapter has created the tabs there is no selected tab or custom view, so the
        // safe calls leave this without effect; drawAdapter styles the selected tab again.
        tabLayout.getTabAt(tabLayout.selectedTabPosition)?.customView?.background = selectedBackground
    }

    fun scrollToRessort(index: Int) {
        viewPager.currentItem = index
        // Runs after the page switch, so it acts on the adapter once the new position is current.
        viewPagerAdapter.scrollToTop()
    }

    fun scrollToRessort(ressortId: String?) {
        try {
            var dataIndex = viewPagerAdapter.getResortIndexById(ressortId)
            // A negative index means the id was not found, and the pager is left where it is.
            if (dataIndex >= 0) {
                scrollToRessort(dataIndex)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun showBookMarkFragment(menuItemName: String?) {
        Timber.d("user LoggedIn Through BookMark -> Paywall ")
        val bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings
        // With no bookmark settings or a non-premium bookmark feature, nothing happens.
        if (bookmarkSettings != null && bookmarkSettings.isPremiumFeature) {
            val user: User? = App.getComponent().getDataModule().userRepository.currentUser
            // Opens bookmarks if the user is subscribed or has trial days left; for example,
            // daysUntilTrialEnd 3 opens them, while an unsubscribed user with 0 goes to the
            // test-phase screen and a null user is only logged.
            if (user != null && (user.isSubscribed || user.daysUntilTrialEnd>0)) {
                App.getComponent().getDataModule()?.trackingRepository
                naActivity().openFragmentBottomInBottomOut(BookmarksFragment())
            } else if (user != null && user.daysUntilTrialEnd<=0) {
                Timber.d("User trial period is finished.")
                openTestPhaseAlertScreen()
            } else {
                Timber.d("User is not subscribed. Cannot open BookMark Fragment")
            }
        }
    }

    private fun openTestPhaseAlertScreen() {
        val paywallForBookmark = Bundle()
        // The paywall fragment gets this key set to true as its only argument.
        paywallForBookmark.putBoolean("paywall_shown_for_bookmark", true)
        val bookmarksFragment = PaywallTestphaseFragment()
        bookmarksFragment.setArguments(paywallForBookmark)
        naActivity().openFragmentBottomInBottomOut(bookmarksFragment)
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("RessortPagerScreen")
        // Registering here and unregistering in onPause keeps the callback from being added twice
        // on repeated resumes and stops page events while paused.
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // After one second the fragment may be detached or covered by another screen, so the
        // config reload runs only if the activity still exists and the top fragment is this pager
        // or MainFragment.
        BaseFragment.uiHandler.postDelayed({
            if (activity != null) {
                val topFragment: Fragment? = naActivity().getTopFragment()
                if (topFragment is RessortPagerFragment || topFragment is MainFragment) {
                    checkForConfigReload()
                }
            }
        }, 1000)
        // Unlike the config check, the maintenance check runs at once on every resume.
        ressortPagerPresenter.checkForMaintenance()
    }

    private fun checkForConfigReload() {
        // A new presenter is created on every check; its only callback restarts the app, and does
        // so only when the host activity is a BaseActivity.
        val presenter: ConfigReloadPresenter = ConfigReloadPresenter()
        presenter.attach(object : ConfigReloadView {

            override fun restartApp() {
                try {
                    val activity = activity
                    if (activity is BaseActivity) {
                        activity.restartApp()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    override fun onPause() {
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onPause()
    }

    override fun onDestroyView() {
        // The presenter is attached in onViewCreated and detached in onDestroyView, so it stays
        // attached across a stop and restart without a new view.
        ressortPagerPresenter.detach()
        super.onDestroyView()
    }

    override fun drawAdapter(ressortItemViewModelList: List<RessortItemViewModel?>) {
        try {
            // Null entries are dropped before the adapter gets the data.
            viewPagerAdapter.setData(ressortItemViewModelList.filterNotNull())
            viewPager.adapter = viewPagerAdapter
            // The limit equals the list size, so every page stays created; 8 ressorts keep 8 pages
            // alive. An empty list gives 0, which ViewPager2 rejects with
            // IllegalArgumentException; the catch logs it and the tabs are not made visible.
            viewPager.offscreenPageLimit = ressortItemViewModelList.size
            // Each call builds a new mediator that gives every page a tab with an inflated custom
            // view titled from the adapter.
            TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
                val inflater = LayoutInflater.from(requireContext())
                val tabCustomView = inflater.inflate(R.layout.custom_tab_with_badge, null)
                val tabText = tabCustomView.findViewById<TextView>(R.id.tab_text)
                tabText.text = viewPagerAdapter.getPageTitle(position)
                tab.customView = tabCustomView
            }.attach()

            // The mediator has just replaced the tabs and their custom views, so the currently
            // selected tab is styled here directly.
            val selectedTabPos = tabLayout.selectedTabPosition
            val selectedTab = tabLayout.getTabAt(selectedTabPos)
            // setting style on custom tab layout
            val selectedBackground: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.tab_selected_background, activity?.theme)
            selectedTab?.customView?.background = selectedBackground
            tabLayout.visibility = View.VISIBLE
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun maybeShowRatingDialog(appRatingConfig: ConfigurationManager.AppRatingConfig) {
        // AppRate gets the config, the possibly null context and the shared preferences module,
        // and decides from its interval check whether to show the popup.
        val appRate = AppRate(
                appRatingConfig,
                context,
                App.getComponent().getDataModule().getSharedPreferencesModule())
        appRate.checkIntervalAndMaybeShowRatingPopup()
    }

    override fun showMaintenance() {
        try {
            val fragment = naActivity().getTopFragment()
            // Returns early so a second maintenance screen is not stacked on one already on top.
            if (fragment is MaintenanceFragment) {
                return
            }
            // The maintenance screen opens only when a cached maintenance config exists.
            if (MaintenancePresenter.cachedConfig() != null) {
                naActivity().openFragment(MaintenanceFragment())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun maybeActivateFragment(position: Int) {
        viewPagerAdapter.maybeActivateFragment(position)
    }

    fun enableHorizontalSwipe() {
        try {
            viewPager.isUserInputEnabled = true
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun disableHorizontalSwipe() {
        try {
            viewPager.isUserInputEnabled = false
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun setAppBarNegativeMargin(marginThreshold: Int, collapseBy: Int) {
        try {
            // Layout params that are not MarginLayoutParams leave the header unchanged.
            val params = headerContainer.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            // Moves the margin down but not below the threshold: with threshold -56, margin -40
            // and collapseBy 30, max(-70, -56) gives -56.
            params.topMargin = max(params.topMargin - collapseBy, marginThreshold)
            headerContainer.layoutParams = params
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun removeAppBarNegativeMargin(expandBy: Int) {
        try {
            val params = headerContainer.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            // Moves the margin up but never above zero: with margin -20 and expandBy 30, min(10,
            // 0) gives 0.
            params.topMargin = min(params.topMargin + expandBy, 0)
            headerContainer.layoutParams = params
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The threshold is recomputed from the dimension resource on each call, so the margin stays
     * between minus the action bar height and zero.
     */
    fun collapseGradually(collapseBy: Int, scrollY: Int) = setAppBarNegativeMargin(calculateMarginThreshold(), collapseBy)

    fun expandGradually(expandBy: Int, scrollY: Int) = removeAppBarNegativeMargin(expandBy)

    /**
     * getDimension returns pixels as a float; toInt truncates the fraction.
     */
    private fun calculateMarginThreshold(): Int = -(resources.getDimension(R.dimen.action_bar_height).toInt())

    private fun adjustTabs() {
        // On a tablet in landscape the tabs share the full width in fixed mode; otherwise they
        // scroll, and a null context also gives scrollable.
        if(context?.isTabletLandscape() == true) {
            tabLayout.tabMode = MODE_FIXED
        } else {
            tabLayout.tabMode = MODE_SCROLLABLE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the tab mode when the configuration changes without the fragment being
        // recreated; on recreation, setupPager applies it again.
        adjustTabs()
    }
}
