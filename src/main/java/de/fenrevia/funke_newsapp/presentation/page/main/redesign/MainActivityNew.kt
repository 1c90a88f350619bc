/*
 * Hosts the app's main screen. It wires a bottom sheet view, a bottom-navigation helper and a
 * billing controller, then drives them from view-model LiveData, four observer coroutines and JS
 * bridge events. onCreate must keep its order: the layout is set before views are looked up, and
 * the navigation helper exists before the sheet's fragment callback can use it. It registers a
 * refresh receiver that onDestroy unregisters. Whether the activity is being recreated decides the
 * status bar color and whether splash, update onboarding and user loading run again once the
 * remote config is ready.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.cleverpush.CleverPush
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.billing.BillingController
import de.fenrevia.funke_newsapp.bottomsheet.BottomSheetStates
import de.fenrevia.funke_newsapp.bottomsheet.main.MainBottomSheetView
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.extensions.removeOnboardingFragment
import de.fenrevia.funke_newsapp.extensions.setStatusBarColor
import de.fenrevia.funke_newsapp.flavor.CMPResult
import de.fenrevia.funke_newsapp.flavor.CMPResultCallback
import de.fenrevia.funke_newsapp.onboarding.permissionmanager.PermissionManager
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.tooltip.BottomSheetTooltip
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridgeObserver
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.mycontent.main.MyContentPagerFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import u12b.ueduec.bi

class MainActivityNew : BaseActivity() {
    private lateinit var fullScreenContainer: FrameLayout
    /**
     * Refers to the PermissionManager object, which init binds to this activity in onCreate before
     * requestPermission can use it.
     */
    private val permissionManager = PermissionManager
    /**
     * Holds the caller's callback while the consent manager is open; it is cleared after the first
     * result, so the caller hears back at most once per checkConsentManager call.
     */
    private var consentCallback: CMPResultCallback? = null

    val mainViewModel: MainViewModel by viewModels()

    lateinit var mainBottomSheetView: MainBottomSheetView
    lateinit var navigationHelper: BottomNavigationHelper
    private lateinit var billingController: BillingController

    private lateinit var refreshBroadcastReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        bi.b(this)
        super.onCreate(null)
        // Devices whose smallest width is under 600dp, such as a phone at 411dp, are locked to
        // portrait; at 600dp or more the default orientation stays.
        val smallestWidth: Int = resources.configuration.smallestScreenWidthDp
        // A non-null saved state means the system recreated the activity; later steps use this
        // flag rather than the bundle.
        val activityIsRecreated = savedInstanceState != null

        if (smallestWidth < 600) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_main_new)
        mainBottomSheetView = findViewById(R.id.bottom_sheet_view)
        fullScreenContainer = findViewById(R.id.full_screen_container)
        permissionManager.init(this)
        // The helper reports status bar colors and article cards back through these two lambdas;
        // only the drawable resource is used for the status bar.
        navigationHelper = BottomNavigationHelper(supportFragmentManager, { drawableRes, isDarkIcons ->
            setStatusBarColor(drawableRes)
        }, { card ->
            mainBottomSheetView.changeArticleData(card)
        })

        billingController = BillingController()

        // A fresh start shows the brand color, while a recreated activity goes straight to the
        // normal background color.
        if (!activityIsRecreated) {
            setStatusBarColor(R.color.brandColor)
        } else {
            setStatusBarColor(R.color.background100)
        }

        setupBottomSheet(activityIsRecreated)
        registerActionReceiver()
        setupObservers(activityIsRecreated)
        // Purchases are queried on every creation, recreations included.
        billingController.launchPurchaseQuery()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate; the receiver is lateinit, so it must have been
        // registered by then.
        unregisterReceiver(refreshBroadcastReceiver)
        super.onDestroy()
    }

    private fun registerActionReceiver() {
        refreshBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    // Intents without an action are ignored, and only refresh_badge_count triggers
                    // a badge refresh.
                    val action = intent.action ?: return
                    when (action) {
                        "refresh_badge_count" -> {
                            refreshPushInbox()
                        }
                    }
                } catch (e: Exception) {
                    // Errors are logged here rather than thrown out of onReceive.
                    Timber.e(e)
                }
            }
        }

        val refreshFilter = IntentFilter()
        refreshFilter.addAction("refresh_badge_count")

        // From API 33 a receiver registered at runtime must state its export flag;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                refreshBroadcastReceiver,
                refreshFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(refreshBroadcastReceiver, refreshFilter)
        }
    }

    private fun setupBottomSheet(activityIsRecreated: Boolean) {
        // The sheet's menu picks a fragment by id and the navigation helper opens it, so
        // navigationHelper must already exist.
        findViewById<MainBottomSheetView>(R.id.bottom_sheet_view).initialize { fragmentId ->
            navigationHelper.openMainFragment(fragmentId)
        }
        mainBottomSheetView.setFragmentManager(supportFragmentManager)
    }

    private fun isBottomTooltipVisible(): Boolean {
        // The tooltip is looked up by its class name as tag; a non-null result counts as visible,
        // which keeps openBottomSheetTooltip from stacking a second one.
        return supportFragmentManager.findFragmentByTag(BottomSheetTooltip::class.java.name) != null
    }

    private fun setupObservers(
        activityRecreated: Boolean = false
    ) {
        // Each observer runs in its own child coroutine on the main thread, so one that suspends
        // indefinitely does not hold up the others; all are cancelled with the lifecycle scope.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                launch { setupObserverOne(this@MainActivityNew) }
                launch { setupObserverTwo(this@MainActivityNew) }
                launch { setupObserverThree(this@MainActivityNew) }
                launch { setupObserverFour(this@MainActivityNew) }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        mainViewModel.bottomSheetState.observe(this) { sheetState ->
            animateSheetToNewState(sheetState)
        }

        // Splash or onboarding is chosen only once the remote config reports ready, using the
        // recreation flag from onCreate.
        mainViewModel.onFirebaseConfigReady.observe(this) {
            openSplashOrOnboarding(activityRecreated)
        }

        mainViewModel.refreshUserSettings.observe(this) {
            // The menu needs the loaded app structure, so while App.structure is null the refresh
            // is skipped.
            if (App.structure != null) {
                mainBottomSheetView.setupBottomSheetMenu(
                    menuEntryCallback = bottomSheetMenuFragmentCallback(this),
                    menuArticleCallback = bottomSheetMenuArticleCallback(this)
                )
            }
        }

        // dispatch js-events here
        observeJsBridgeEvents()
    }

    private fun observeJsBridgeEvents() {
        lifecycleScope.launch {
            JsBridgeObserver.dispatch.collect(
                JsBridgeEventsCollector(this@MainActivityNew)
            )
        }
    }

    private fun openSplashOrOnboarding(activityRecreated: Boolean = false) {
        // Both flags default to false, so on a first launch, with neither stored, onboarding
        // opens.
        val onboardingSeen = App.getComponent().dataModule.sharedPreferencesModule.getBooleanSynchronously("ONBOARDING_SEEN", false)
        val updateOnboardingSeen = App.getComponent().dataModule.sharedPreferencesModule.getBooleanSynchronously("UPDATE_ONBOARDING_SEEN", false)

        // If onboarding is not seen, onboarding opens even on recreation. If it is seen and this
        // is a fresh start, splash opens when update onboarding was also seen, update onboarding
        // opens otherwise, and the user is loaded. If it is seen and the activity was recreated,
        // nothing changes.
        if (onboardingSeen) {
            if (!activityRecreated) {
                if (updateOnboardingSeen) {
                    openSplashView()
                } else {
                    openUpdateOnboarding()
                }
                // Once the user is loaded, the settings refresh rebuilds the bottom sheet menu
                // through the refreshUserSettings observer.
                App.authController.loadCurrentUser {
                    mainViewModel.updateRefreshUserSettings(true)
                }
            }
        } else {
            openOnboarding()
        }
    }

    private fun animateSheetToNewState(newState: BottomSheetStates) {
        when (newState) {
            BottomSheetStates.NORMAL_EXPANDED -> mainBottomSheetView.prepareForNormalExpanded()
            BottomSheetStates.NORMAL_COLLAPSED -> mainBottomSheetView.prepareForNormalCollapsed()
            BottomSheetStates.ARTICLE_COLLAPSED -> mainBottomSheetView.prepareForArticleCollapsed()
            BottomSheetStates.ARTICLE_EXPANDED -> mainBottomSheetView.prepareForArticleExpanded()
            BottomSheetStates.NON_ARTICLE -> mainBottomSheetView.prepareForNonArticle()
            // HIDDEN only hides the view, and the other states do not restore visibility;
            // showBottomSheet does that.
            BottomSheetStates.HIDDEN -> mainBottomSheetView.visibility = View.GONE
            else -> { }
        }

        // Runs after every state change, HIDDEN included.
        mainBottomSheetView.maybeAdjustPeekHeightForPlayer()
    }

    fun syncNavigationData(articleCard: ArticleCard? = null) {
        mainBottomSheetView.changeArticleData(articleCard)
    }

    fun checkConsentManager(callback: CMPResultCallback) {
        // Once consent is marked seen, the callback gets Seen at once and no consent UI is
        // created.
        if (ConfigurationManager.getInstance().isGdprConsentSeen) {
            callback.onResult(CMPResult.Seen)
            return
        }
        consentCallback = callback
        val consentManagement = App.getComponent().dataModule.consentManagement
        // The flag is set before the manager opens, so any later call returns Seen straight away.
        ConfigurationManager.getInstance().isGdprConsentSeen = true
        consentManagement.createInstance(this, object: CMPResultCallback{
            override fun onResult(result: CMPResult) {
                consentCallback?.let {
                    // Whatever result the consent manager gives, the caller is told Seen.
                    it.onResult(CMPResult.Seen)
                    consentCallback = null
                }

            }

            override fun openLink(url: String) {
                openLinkAsDialogFragment(url)
            }

        })
        // Tracking starts right after the consent manager is created, without waiting for its
        // result.
        App.getApplication().initTracking(this)
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // Replacing the activity's intent first means later reads of intent see the new one rather
        // than the one that launched the activity.
        intent = newIntent
        maybeOpenPushOrDeepLink()
    }

    /**
     * The onboarding fragment is removed first, then the local edition is preset, the sheet is
     * shown, the status bar is reset and the tooltip opens over the sheet.
     */
    fun onOnboardingDone() {
        supportFragmentManager.removeOnboardingFragment()
        mainViewModel.presetCurrentLocalEdition()
        showBottomSheet()
        setStatusBarColor(R.color.background100)
        openBottomSheetTooltip()
    }

    override fun onResume() {
        super.onResume()
        // Badges refresh on every resume as well as on the refresh broadcast.
        refreshPushInbox()
    }

    fun openBottomSheetTooltip() {
        if (!isBottomTooltipVisible()) {
            val bottomSheetTooltip = BottomSheetTooltip {
                // Dismissing the tooltip clears the full background tint applied just below.
                mainBottomSheetView.applyBackgroundTint(0f)
            }
            openFragmentFullScreen(fragment = bottomSheetTooltip)
            mainBottomSheetView.applyBackgroundTint(1f)

            // Open the tooltip sheet on the main thread after a short delay
            CoroutineScope(Job()).launch(Dispatchers.Default) {
                // After 500 ms off the main thread, the tooltip sheet is opened back on the main
                // thread.
                delay(500)
                withContext(Dispatchers.Main) {
                    openTooltipSheet(this@MainActivityNew, bottomSheetTooltip)
                }
            }
        }
    }

    fun refreshPushInbox() {
        mainBottomSheetView.refreshNotificationDot()
        // The type check skips the badge refresh unless the MyContent entry is a
        // MyContentPagerFragment, including when there is none.
        val myContentPagerFragment = navigationHelper.getMainFragment("MyContent")
        if (myContentPagerFragment is MyContentPagerFragment) {
            myContentPagerFragment.refreshNotificationBadge()
        }
    }

    fun requestPermission(permissionCallback: (Boolean) -> Unit) {
        permissionManager.requestNotificationPermission(notificationPermissionCallback(callback = permissionCallback))
    }

    fun resetStatusBar() {
        // An expanded sheet gets a dimmed status bar to match its background; otherwise the normal
        // background color is used.
        if (mainBottomSheetView.isExpanded) {
            setStatusBarColor(R.color.bottom_sheet_dimmed_background_60)
        } else {
            setStatusBarColor(R.color.background100)
        }
    }

    fun share(url: String?, title: String) {

        // A null or empty URL shares nothing; the title only labels the chooser and is not sent.
        if (url.isNullOrEmpty()) {
            return
        }

        Intent(Intent.ACTION_SEND).also { intent ->
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, url)

            startActivity(Intent.createChooser(intent, title))
        }
    }

    fun showBottomSheet() {
        mainBottomSheetView.visibility = View.VISIBLE
    }

    fun showFullScreenVideoView(view: View) {
    }

    fun hideFullScreenVideoView() {
    }

    fun startPlusProductPurchaseFlow() {
        // Only the first Android subscription id from the remote config is bought; if the list is
        // empty, no flow starts.
        val plusId = App.firebaseDataHolder.config.subscriptionIdsAndroid.firstOrNull() ?: return
        billingController.initiateSinglePurchase(plusId, this)
    }

    fun cachePushSubscriptionTopics() {
        try {
            CleverPush.getInstance(App.getApplication()).getAvailableTopics { availableTopics ->
                val topics = availableTopics!!.filter { !it.defaultUnchecked }
                val topicArray = topics.map { topic -> topic.id }.toTypedArray()
                if (topicArray.isNotEmpty()) {
                    CleverPush.getInstance(App.getApplication()).setSubscriptionTopics(topicArray)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
