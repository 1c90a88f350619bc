/*
 * Hosts the news app's main screen, built around a bottom sheet for navigation and article
 * controls, plus a container for full-screen video. onCreate builds the views, the navigation
 * helper and the billing controller, then registers a badge-refresh broadcast receiver and wires
 * the view-model observers. Those observers drive the bottom-sheet state and trigger splash or
 * onboarding once the remote config is ready. They also rebuild the menu and sync bookmarks and
 * read articles when user settings refresh. Once onboarding finishes, the consent flow runs, the
 * bottom sheet is shown and a tooltip animates in. Web-bridge events, sharing, permission requests
 * and the purchase flow are also routed through this activity.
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
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.asFlow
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
import de.fenrevia.funke_newsapp.flavor.ConsentManagement
import de.fenrevia.funke_newsapp.onboarding.permissionmanager.PermissionManager
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.tooltip.BottomSheetTooltip
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridgeObserver
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkController
import de.fenrevia.funke_newsapp.presentation.page.mycontent.main.MyContentPagerFragment
import de.fenrevia.funke_newsapp.presentation.page.mycontent.read.ReadArticlesService
import de.fenrevia.funke_newsapp.util.ConsentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class MainActivity : BaseActivity() {
    /**
     * Receives views passed to showFullScreenVideoView; it is hidden and emptied again by
     * hideFullScreenVideoView.
     */
    private lateinit var fullScreenContainer: FrameLayout
    private val permissionManager = PermissionManager

    /**
     * Kept as a field so onDestroy unregisters the same instance that registerActionReceiver
     * registered.
     */
    private var refreshBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Holds the caller's consent callback only while the consent UI is pending; it is cleared
     * after the first result so the caller is notified once.
     */
    private var consentCallback: CMPResultCallback? = null

    lateinit var mainBottomSheetView: MainBottomSheetView
    
    /**
     * Obtained through viewModels(), so the same instance survives configuration changes and keeps
     * its LiveData values across recreation.
     */
    val mainViewModel: MainViewModel by viewModels()

    lateinit var navigationHelper: BottomNavigationHelper
    lateinit var billingController: BillingController

     override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means the base class restores no saved
        // fragment state; the real bundle is still read below to detect recreation.
        super.onCreate(null)

        val screenWidthDp = resources.configuration.smallestScreenWidthDp
        val SMALL_SCREEN_DP = 600

        // Compares smallestScreenWidthDp against 600, e.g. a phone reporting 411 is locked to
        // portrait while a tablet reporting 800 may rotate freely.
        if (screenWidthDp < SMALL_SCREEN_DP) {
            // Only for small screen sizes: force portrait orientation
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_main_new)
        mainBottomSheetView = findViewById(R.id.bottom_sheet_view)
        fullScreenContainer = findViewById(R.id.full_screen_container)

        permissionManager.init(this)

        // The two lambdas let fragment navigation set the status bar colour and push the current
        // article card into the bottom sheet.
        navigationHelper = BottomNavigationHelper(
            supportFragmentManager,
            { color, _ -> this.setStatusBarColor(color) },
            { articleCard -> mainBottomSheetView.changeArticleData(articleCard) }
        )
        billingController = BillingController()

        // Activity is being recreated after the system destroyed it
        val activityIsRecreated = savedInstanceState != null

        //set initial statusBarColor
        if(!activityIsRecreated){
            setStatusBarColor(R.color.brandColor)
        }else{
            setStatusBarColor(R.color.background100)
        }
        // Must run after navigationHelper is assigned, because the bottom sheet's action callback
        // calls it, and before setupObservers, whose observers touch the sheet.
        setupBottomSheet(activityIsRecreated)

        registerActionReceiver()

        setupObservers(activityIsRecreated)

        //check user billing type
        billingController.launchPurchaseQuery()
    }

    private fun registerActionReceiver() {
        refreshBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Exceptions are logged rather than rethrown, so a failed badge refresh cannot
                // crash the receiver.
                try {
                    when (intent.action) {
                        "refresh_badge_count" -> refreshPushInbox()
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction("refresh_badge_count")
        }
        // From Android 13 on, RECEIVER_NOT_EXPORTED keeps other apps from delivering this action;
        // older versions use the flag-less overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshBroadcastReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(refreshBroadcastReceiver, filter)
        }
    }

    private fun setupBottomSheet(activityIsRecreated: Boolean) {
        // Each menu action id chosen in the sheet is forwarded to
        // navigationHelper.openMainFragment.
        findViewById<MainBottomSheetView>(R.id.bottom_sheet_view).initialize { actionId ->
            navigationHelper.openMainFragment(actionId)
        }

        // we need to provide the fragmentmanager to the mainbottomsheetview
        mainBottomSheetView.setFragmentManager(supportFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the badge, bookmarks and read-article state
        // are refreshed even if nothing was broadcast.
        refreshPushInbox()
        // Fetch bookmarks from the server
        BookmarkController.fetchAndSyncBookmarks()
        ReadArticlesService.fetchAndSyncReadArticles()
    }
    override fun onDestroy() {
        unregisterReceiver(refreshBroadcastReceiver)
        super.onDestroy()
    }

    /**
     * The pager badge is refreshed only when the MyContent entry exists and is a
     * MyContentPagerFragment; otherwise the safe cast yields null and that step is skipped.
     */
    fun refreshPushInbox() {
        // update notification number in bottomSheetNavView
        mainBottomSheetView.refreshNotificationDot()

        // Also update notification number in pager fragment if user is on my content page
        (navigationHelper.getMainFragment("MyContent") as? MyContentPagerFragment)?.refreshNotificationBadge()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so later getIntent calls return this new intent rather
        // than the one that first launched the activity.
        setIntent(intent)
        maybeOpenPushOrDeepLink()
    }

    /**
     * Not seen onboarding: show onboarding, even on recreation. Seen and fresh start: splash if
     * the update onboarding was seen, else the update onboarding, then load the user. Seen and
     * recreated: nothing.
     */
    private fun openSplashOrOnboarding(activityIsRecreated: Boolean = false) {
        val onboardingSeen: Boolean = App.getComponent().dataModule.sharedPreferencesModule.getBooleanSynchronously(
            "ONBOARDING_SEEN", false)
        val updateOnboardingSeen: Boolean = App.getComponent().dataModule.sharedPreferencesModule.getBooleanSynchronously(
            "UPDATE_ONBOARDING_SEEN", false)
        if (onboardingSeen) {
            if(!activityIsRecreated) {
                if(updateOnboardingSeen) {
                    openSplashView()
                }else {
                    openUpdateOnboarding()
                }
                // After the current user loads, setting refreshUserSettings to true fires both
                // refreshUserSettings observers in setupObservers.
                App.getAuthController().loadCurrentUser {
                    // onAuthSuccess activated events will be listened in MainActivity
                    mainViewModel.updateRefreshUserSettings(true)
                }
            }
        } else {
            openOnboarding()
        }
    }

    /**
     * Cache push topics subscriptions
     * Cache initial push topics subscriptions if they aren't marked as defaultUnchecked
     */
    fun cachePushSubscriptionTopics() {
        try {
            // Subscribes to every topic whose defaultUnchecked is false, e.g. topics A (false) and
            // B (true) yield the subscription [A]; if none qualify, setSubscriptionTopics is not
            // called.
            CleverPush.getInstance(App.getApplication()).getAvailableTopics { availableTopics ->
                val initialSelectedIds: MutableList<String> = ArrayList()
                for (topic in availableTopics!!) {
                    if (!topic.defaultUnchecked) {
                        initialSelectedIds.add(topic.id)
                    }
                }
                if (initialSelectedIds.isNotEmpty()) {
                    CleverPush.getInstance(App.getApplication())
                        .setSubscriptionTopics(initialSelectedIds.toTypedArray<String>())
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * activityIsRecreated is only passed through to openSplashOrOnboarding, so splash and update
     * onboarding are not reopened after the system recreates the activity.
     */
    private fun setupObservers(activityIsRecreated: Boolean = false) {
        // Set up bottom sheet observers
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Each collector runs in its own child coroutine so one long-running collect does
                // not block the others.
                launch { observeShowAlertMessage() }
                launch { observeOpenSheet() }
                launch { observeStructureData() }
                launch { observeSyncBookmarks() }

                launch {
                    // The emitted value is ignored; work happens only once App.structure is
                    // non-null, meaning the structure resource has loaded.
                    mainViewModel.refreshUserSettings.asFlow().collect { initial ->
                        // it means that structure resource is already updated
                        if (App.structure != null) {
                            mainBottomSheetView.setupBottomSheetMenu(
                                OpenFragmentBottomInBottomOutAction(this@MainActivity),
                                OpenFullScreenFragmentAction(this@MainActivity)
                            )
                            // Fetch bookmarks from the server
                            BookmarkController.fetchAndSyncBookmarks()

                            // Fetch remote read articles
                            ReadArticlesService.fetchAndSyncReadArticles()
                        }
                    }
                }

            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        // bottomSheetState observer
        mainViewModel.bottomSheetState.observe(this) { newState ->
            animateSheetToNewState(newState)
        }

        // onFirebaseConfigReady observer.. remote public config from firebase
        mainViewModel.onFirebaseConfigReady.observe(this) { ready ->
            openSplashOrOnboarding(activityIsRecreated)
        }

        // refreshUserSettings observer
        mainViewModel.refreshUserSettings.observe(this) { active ->
            if(App.structure != null) {
                // first watcher navigation: all settings are loaded already
                mainBottomSheetView.setupBottomSheetMenu(
                    OpenFragmentBottomInBottomOutAction(this@MainActivity),
                    OpenFullScreenFragmentAction(this@MainActivity)
                )
                // Fetch bookmarks from the server
                BookmarkController.fetchAndSyncBookmarks()

                // Fetch remote read articles
                ReadArticlesService.fetchAndSyncReadArticles()
            }
        }

        // Started last, after the view-model observers are attached.
        observeJsBridgeEvents()
    }

    fun checkConsentManager(callback: CMPResultCallback) {
        // When consent was already seen, the callback fires synchronously with Seen and no consent
        // UI is created.
        if (ConfigurationManager.getInstance().isGdprConsentSeen) {
            callback.onResult(CMPResult.Seen)
        } else {
            consentCallback = callback
            val activity: MainActivity = this
            val consentManagement: ConsentManagement =
                App.getComponent().dataModule.consentManagement

            // The flag is set before the consent UI appears, so a second call while it is open
            // takes the already-seen branch.
            ConfigurationManager.getInstance().isGdprConsentSeen = true
            consentManagement.createInstance(this, object : CMPResultCallback {
                // Tracking starts and the stored callback always receives CMPResult.Seen, whatever
                // value the consent tool passed in.
                override fun onResult(seen: CMPResult) {
                    App.getApplication().initTracking(activity)

                    val callback = this@MainActivity.consentCallback
                    if (callback != null) {
                        callback.onResult(CMPResult.Seen)
                        this@MainActivity.consentCallback = null
                    }
                }

                override fun openLink(url: String) {
                    openLinkAsDialogFragment(url)
                }
            })
        }
    }

    fun share(url: String?, title: String) {
        // A null or empty url returns without opening the chooser.
        if (!url.isNullOrEmpty()) {
            val sendIntent = Intent()
            sendIntent.setAction(Intent.ACTION_SEND)
            sendIntent.setType("text/plain")
            sendIntent.putExtra(Intent.EXTRA_TEXT, url)

            startActivity(Intent.createChooser(sendIntent, title))
        }
    }

    fun requestPermission(permissionCallback: (Boolean) -> Unit) {
        // The Boolean callback is wrapped in a RequestPermissionAction together with this activity
        // before the request goes to PermissionManager.
        permissionManager.requestNotificationPermission(RequestPermissionAction(
            permissionCallback,
            this))
    }

    private fun observeJsBridgeEvents() {
        lifecycleScope.launch {
            // Collection lasts as long as lifecycleScope, so bridge events are handled until the
            // activity is destroyed.
            JsBridgeObserver.dispatch.collect(JsBridgeEventCollector(this@MainActivity))
        }
    }

    fun showFullScreenVideoView(view: View) {
        fullScreenContainer.visibility = View.VISIBLE
        fullScreenContainer.addView(view)
    }

    fun hideFullScreenVideoView() {
        fullScreenContainer.visibility = View.GONE
        // All child views are removed so the next showFullScreenVideoView starts from an empty
        // container.
        fullScreenContainer.removeAllViews()
    }

    fun showBottomSheet() {
        mainBottomSheetView.visibility = View.VISIBLE
    }

    fun onOnboardingDone(){
        // Steps run in order and any exception is only printed, so a failure partway through skips
        // the remaining steps.
        try {
            checkConsentManager(object : CMPResultCallback {
                override fun onResult(seen: CMPResult) {
                    if (seen === CMPResult.Seen) {
                        // Only a Seen result refreshes the consent string; the completion lambda
                        // is empty.
                        ConsentUtils.refreshConsentString {
                        }
                    }
                }

                override fun openLink(url: String) {
                    openUrl(url)
                }
            })

            // Migrate local bookmarks to later sync with backend
            BookmarkController.migrateLocalBookmarksIfNeeded()
            // The onboarding fragment is removed before the bottom sheet is shown and the status
            // bar switches to the neutral background.
            supportFragmentManager.removeOnboardingFragment()
            mainViewModel.presetCurrentLocalEdition()
            showBottomSheet()
            setStatusBarColor(R.color.background100)

            openBottomSheetTooltip()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openBottomSheetTooltip() {
        // check if bottom tooltip visible state open ot not
        if(!isBottomTooltipVisible()) {
            // When the tooltip is dismissed, its callback clears the background tint back to alpha
            // 0.
            val tooltip = BottomSheetTooltip {
                mainBottomSheetView.applyBackgroundTint(0f)
            }
            mainBottomSheetView.setBottomSheetTooltip(tooltip)
            this.openFragmentFullScreen(tooltip)
            // Add semi-transparent background tint - always show with initial alpha 1f
            mainBottomSheetView.applyBackgroundTint(1f)
            // Waits 500 ms off the main thread, then switches back to the main thread, because the
            // animation touches views.
            CoroutineScope(Job()).launch(Dispatchers.Default) {
                delay(500L)
                withContext(Dispatchers.Main) {
                    animateBottomSheetTooltip(this@MainActivity, tooltip)
                }
            }
        }
    }

    /**
     * Each state maps to one preparation call on the sheet, HIDDEN just hides it and any other
     * value falls to the empty branch; the peek-height adjustment runs after all of them.
     */
    private fun animateSheetToNewState(newState: BottomSheetStates) {
        when (newState){
            BottomSheetStates.NORMAL_EXPANDED -> {
                mainBottomSheetView.prepareForNormalExpanded()
            }
            BottomSheetStates.NORMAL_COLLAPSED -> {
                mainBottomSheetView.prepareForNormalCollapsed()
            }

            BottomSheetStates.ARTICLE_COLLAPSED -> {
                mainBottomSheetView.prepareForArticleCollapsed()
            }
            BottomSheetStates.ARTICLE_EXPANDED -> {
                mainBottomSheetView.prepareForArticleExpanded()
            }
            BottomSheetStates.NON_ARTICLE -> {
                mainBottomSheetView.prepareForNonArticle()
            }
            BottomSheetStates.HIDDEN -> {
                mainBottomSheetView.visibility = View.GONE
            }
            else -> {}
        }
        mainBottomSheetView.maybeAdjustPeekHeightForPlayer()
    }

    fun resetStatusBar() {
        // An expanded sheet gets the dimmed status bar colour so it matches the sheet's dimmed
        // background.
        if (mainBottomSheetView.isExpanded) {
            setStatusBarColor(R.color.bottom_sheet_dimmed_background_60)
        } else {
            setStatusBarColor(R.color.background100)
        }
    }

    fun startPlusProductPurchaseFlow() {
        val productIds = App.firebaseDataHolder.config.subscriptionIdsAndroid

        // Only the first configured subscription id is purchased; an empty list starts no
        // purchase.
        productIds.firstOrNull()?.let {
            billingController.initiateSinglePurchase(it, this)
        }
    }

    private fun isBottomTooltipVisible(): Boolean {
        // check if bottom tooltip visible state open ot not
        return supportFragmentManager.findFragmentByTag(BottomSheetTooltip::class.java.name) != null
    }

    fun syncNavigationData(articleCard: ArticleCard? = null){
        // Called without an argument, it passes null to the bottom sheet.
        mainBottomSheetView.changeArticleData(articleCard)
    }


}
