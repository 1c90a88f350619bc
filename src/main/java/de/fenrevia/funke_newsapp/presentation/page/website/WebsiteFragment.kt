/*
 * Shows a web page in a WebView inside a fragment and connects it to a presenter, a JavaScript
 * bridge for page-to-app calls, and broadcast actions for app-to-page updates. The presenter is
 * built in onCreate from the title and URL arguments. It is attached once through maybeActivate,
 * either from onCreateView or later by the caller, and attached again by reloadPage and the
 * bridge's page-ready callback. A broadcast receiver is registered on every resume and
 * unregistered on pause, and it ignores broadcasts whose ressort id differs from this fragment's.
 * A pull-down gesture at the top of the page moves the WebView's top margin to reveal a weather
 * view; releasing past a threshold or flinging down reloads the page, then animates the margin
 * back to zero.
 */
package de.fenrevia.funke_newsapp.presentation.page.website

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.snowplowanalytics.snowplow.Snowplow

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.bottomsheet.main.SheetType
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.extensions.dpToPx
import de.fenrevia.funke_newsapp.extensions.isTablet
import de.fenrevia.funke_newsapp.extensions.isTabletLandscape
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView
import de.fenrevia.funke_newsapp.presentation.lib.ui.WeatherView
import de.fenrevia.funke_newsapp.presentation.lib.web.CustomWebViewClient
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridge
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridgeParentData
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.Native2Web
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.util.EventHelper
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.page.article.article.addParametersToUrl
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEvent
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.presentation.page.mycontent.main.MyContentPagerFragment
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment
import de.fenrevia.funke_newsapp.util.ConsentUtils
import de.fenrevia.funke_newsapp.util.CustomWebViewUtils
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.FunkeUtils
import de.fenrevia.funke_newsapp.util.HeaderHelper
import de.fenrevia.funke_newsapp.util.SelectionHelper
import de.fenrevia.funke_newsapp.util.TrackingUtils
import de.fenrevia.funke_newsapp.util.Util

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import timber.log.Timber

/**
 * Hosts one web page and implements the view, web-client and bridge callback interfaces, so
 * outside code drives it through loadUrl, the progress hooks and setTitle. It is open for
 * subclassing.
 */
open class WebsiteFragment : BaseFragment(), WebsiteView, IWebView, View.OnClickListener, JsBridgeParentData {

    /**
     * Argument keys and broadcast action strings. Each action string must match the Intent action
     * a sender uses, and all seven actions are added to the filter in registerActionReceiver.
     */
    companion object {
        const val TITLE = "title"
        const val URL = "url"
        const val RESSORT_BUNDLE_ID = "id"
        const val SHOW_REGION_SELECTION_ITEM = "showRegionSelectionItem"
        const val ACTION_CHANGE_CURRENT_URL = "actionChangeCurrentUrl"
        const val ACTION_REFRESH_REGION_SELECTION = "actionRefreshRegionSelection"
        const val ACTION_RELOAD = "actionReload"
        const val ACTION_SET_BOOKMARKS = "actionSetBookmarks"
        const val ACTION_REFRESH_WEBVIEWS_AFTER_CONSENT_STRING_CHANGE = "actionRefreshConsentString"
        const val AUDIO_STARTED = "actionAudioStarted"
        const val AUDIO_STOPPED = "actionAudioStopped"
        const val PARAM_AUDIO_ID = "audioId"
        /**
         * When this argument is true, onCreateView skips activation and the owner has to call
         * maybeActivate itself.
         */
        const val SHOULD_POSTPONE_ACTIVATION = "should_postpone_activation"
    }

    /**
     * Null until onCreateView runs, so every access goes through a safe call.
     */
    internal var webView: WebView? = null
    internal var weatherView: WeatherView? = null
    /**
     * Created in onCreate. attach can run several times (maybeActivate, reloadPage, the bridge's
     * ready callback, the URL-change broadcast), and detach runs in onStop.
     */
    internal var presenter: WebsitePresenter? = null
    private var backClickArea: ImageView? = null
    private var shareClickArea: ImageView? = null
    private var headerTitle: TextView? = null
    private var settingsBtn: TextView? = null
    private var moreBtn: ImageView? = null
    private var ressortSelectionHolder: ViewGroup? = null
    private var shimmerContainer: FrameLayout? = null
    private var shimmerLine: View? = null
    /**
     * Kept so a running sweep can be cancelled before a new one starts and when progress is
     * hidden.
     */
    private var shimmerAnim: ObjectAnimator? = null
    /**
     * While true, the touch listener consumes every event, so no scroll or pull gesture reaches
     * the WebView.
     */
    private var isRefreshing = false
    /**
     * Records the WebView scroll position at the start of each touch gesture.
     */
    private var lastScrollY = 0
    /**
     * A new receiver object is created on each resume and replaces this field, and onPause
     * unregisters it.
     */
    private var refreshBroadcastReceiver: BroadcastReceiver? = null
    private var sharedPreferencesModule: SharedPreferencesModule? = null
    private var skeletonView: ImageView? = null
    private var websiteHeaderContainer: LinearLayout? = null
    private var webviewHeaderTitle: TextView? = null
    /**
     * Gates the pull-to-reveal drag. Both the drag-start and drag-continue branches of ACTION_MOVE
     * check it, but fling and release handling do not.
     */
    private var weatherWidgetEnabled = true
    /**
     * Shows the skeleton placeholder after a delay when a URL loads and reacts to the bridge's
     * page-ok signal. It is cleaned up in onDestroyView.
     */
    private val skeletonManager = WebViewSkeletonManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.sharedPreferencesModule = App.getComponent().dataModule.sharedPreferencesModule
        // The title and URL come straight from the fragment arguments and are null when the caller
        // did not set them.
        this.presenter = WebsitePresenter(
            App.getComponent().dataModule.trackingRepository,
            this.arguments?.getString(TITLE),
            this.arguments?.getString(URL)
        )
        (activity as? MainActivity)?.mainBottomSheetView?.syncBookmarksButton()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching because the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_website, container, false)
        webView = view.findViewById(R.id.website_webview)
        weatherView = view.findViewById(R.id.weather_view)
        ressortSelectionHolder = view.findViewById(R.id.ressort_selection_holder)
        shimmerContainer = view.findViewById(R.id.shimmer_container)
        shimmerLine = view.findViewById(R.id.shimmer_line)
        skeletonView = view.findViewById(R.id.skeleton_view)
        headerTitle = view.findViewById(R.id.header_title)
        settingsBtn = view.findViewById(R.id.settings_btn)
        moreBtn = view.findViewById(R.id.more_btn)
        websiteHeaderContainer = view.findViewById(R.id.webview_header_container)
        webviewHeaderTitle = view.findViewById(R.id.webview_header_title)

        // The caller may ask this fragment to activate itself later instead of now
        if (!shouldPostponeActivation()) {
            maybeActivate()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so all the views looked up there are available to the setup
        // calls below.
        setStyles()
        maybeShowRegionSelectionItem()
        // Installs the scroll, touch and gesture listeners on the WebView. It needs webView and
        // weatherView to be assigned already.
        setupPullToReveal()
        setupNativeElementsHorizontalPadding() // 16, 90 or 165 dp depending on tablet / landscape
    }

    override fun onDestroyView() {
        // Releases the skeleton manager before the view hierarchy is torn down.
        skeletonManager.cleanup()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("WebsiteScreen")
        backClickArea?.setOnClickListener(this)
        shareClickArea?.setOnClickListener(this)
        // Each resume registers a fresh receiver, and it is paired with the unregister call in
        // onPause.
        registerActionReceiver()
        // Runs again on every resume so a region chosen while this fragment was in the background
        // shows up in the header.
        maybeShowRegionSelectionItem()
    }

    override fun onClick(view: View) {
        // Passes the clicked view's id and tag to the presenter, which decides what the click
        // does.
        presenter?.onClick(Clickable(view.id, view.tag))
    }

    override fun onStop() {
        // A failure in detach is only logged, so super.onStop is still reached.
        try {
            presenter?.detach()
        } catch (e: Exception) {
            Timber.e(e)
        }
        super.onStop()
    }

    override fun onPause() {
        backClickArea?.setOnClickListener(null)
        shareClickArea?.setOnClickListener(null)
        // Because onResume always registers a receiver before any pause, this unregisters the one
        // from the latest resume.
        if (refreshBroadcastReceiver != null) {
            App.getApplication().unregisterReceiver(refreshBroadcastReceiver)
        }

        super.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the region row margins because rotating a tablet switches between 90 dp and
        // 165 dp.
        setupNativeElementsHorizontalPadding()
    }

    override fun loadUrl(url: String) {
        // The consent string is first added to the URL via Util.addAnchor, then the extra
        // parameters are appended, and the shared headers go with the request. A consent change
        // therefore takes effect only when this method runs again.
        webView?.loadUrl(Util.addAnchor(url, ConsentUtils.getCachedConsentString()).addParametersToUrl(), HeaderHelper.getCommonHeaders())
        // Show skeleton after a delay
        this.skeletonManager.showSkeletonWithDelay(this.skeletonView)
    }

    /**
     * Opens the link through the hosting activity's modal. It does nothing when the fragment has
     * no activity.
     */
    override fun loadUrlInModal(url: String, showPaywallForLinkedArticle: Boolean) {
        (activity as BaseActivity?)?.openLinkInModal(url, showPaywallForLinkedArticle)
    }

    override fun share(url: String) {
        (activity as? MainActivity)?.share(url, getString(R.string.share_article_title))
    }

    /**
     * Configures the WebView through initWebView and reports its result, which is always true.
     */
    override fun setWebViewConfigsAndInit(userAgent: String, cookieConfig: ConfigurationManager.CookieConfig): Boolean {
        return initWebView(userAgent)
    }

    override fun setTitle(titleText: String?) {
        // A null title clears the header text instead of leaving the old one.
        webviewHeaderTitle?.text = titleText ?: ""
    }

    override fun close() {
        // Closing is delegated to the activity's back handling.
        activity?.onBackPressed()
    }

    /**
     * Has no action in this fragment.
     */
    override fun openHome() {}

    private fun setStyles() {
        // The web header row is hidden only when the "isMainFragment" argument is true. A missing
        // argument reads as false, so the header is shown.
        websiteHeaderContainer?.visibility = if (arguments?.getBoolean("isMainFragment") == true) View.GONE else View.VISIBLE
    }

    private fun shouldPostponeActivation(): Boolean {
        try {
            // A missing key reads as false, so fragments activate right away unless the caller
            // opts in.
            if (this.arguments?.getBoolean(SHOULD_POSTPONE_ACTIVATION, false) == true) {
                return true
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

        return false
    }

    private fun initWebView(userAgent: String): Boolean {
        // The client gets this fragment as its callback target, which is how the progress hooks
        // and onPageLoaded are reached.
        val client = CustomWebViewClient(this, this.activity, null)

        webView?.isNestedScrollingEnabled = true
        webView?.webViewClient = client
        webView?.webChromeClient = WebChromeClient()


        CookieManager.getInstance().setAcceptCookie(true)
        CookieSyncManager.createInstance(webView?.context).sync()

        // Appends the app's agent string to the WebView default, separated by one space, so the
        // result reads as the default agent followed by the app part.
        webView?.settings?.userAgentString = "%s %s".format(webView?.settings?.userAgentString, userAgent)

        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        // Whether pinch zoom is allowed depends on the build flavor's configuration. Built-in
        // controls enable the pinch handling, and the on-screen buttons are turned off below.
        webView?.settings?.setSupportZoom(FlavorConfigurator.configuration().supportsArticleContentZoom())
        webView?.settings?.builtInZoomControls = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView?.settings?.allowContentAccess = true
        webView?.settings?.allowFileAccess = true

        // always hide the zooming controls
        webView?.settings?.displayZoomControls = false

        // disable long click
        webView?.setOnLongClickListener {
            // Returning true consumes the long press, so the WebView's own long-press handling
            // never runs.
            true
        }

        // JavaScript bridge
        val bridge = JsBridge(
            this,
            { toTest -> webView?.evaluateJavascript(toTest) { Timber.d("Js operation finished") } },
            { url -> loadUrl(url) },
            { presenter?.attach(this) },
            { skeletonManager.onPageOkReceived(skeletonView) },
            {
                // The page asks to allow or block swipe navigation, and the request is turned into
                // an app event with no payload.
                EventHelper.dispatchEvent(Pair("enableSwipeNavigation", null))
            },
            {
                EventHelper.dispatchEvent(Pair("disableSwipeNavigation", null))
            },
            {},
            { bookmarked: Boolean, articleId: String ->
                try {
                    // Bookmark changes made in the page are posted from the fragment's root view.
                    // Failures are only printed, so the bridge call returns normally.
                    BookmarkEventListener.postBookmarkChange(view?.rootView, bookmarked, articleId, false)
                } catch (e: Exception) { e.printStackTrace() }
            }
        )
        // Each handler becomes a JavaScript global under the given name, and the page must use
        // exactly these names. The bookmarks handler is exposed as "bookmarkHandler".
        webView?.addJavascriptInterface(bridge.audioHandler, "audioHandler")
        webView?.addJavascriptInterface(bridge.nativeScreenHandler, "nativeScreenHandler")
        webView?.addJavascriptInterface(bridge.navigationHandler, "navigationHandler")
        webView?.addJavascriptInterface(bridge.statusHandler, "statusHandler")
        webView?.addJavascriptInterface(bridge.toolHandler, "toolHandler")
        webView?.addJavascriptInterface(bridge.bookmarksHandler, "bookmarkHandler")
        webView?.let {
            // Lets the Snowplow tracker receive tracking events the page sends through this
            // WebView.
            Snowplow.subscribeToWebViewEvents(it)
        }

        // WebView debugging is switched according to the shared utility's setting.
        CustomWebViewUtils.setWebviewDebuggingMode()

        return true
    }

    fun scrollToTop() {
        // Jumps to the top without animation and does not change the pull-to-reveal margin.
        webView?.scrollTo(0, 0)
    }

    /**
     * Attaches the presenter at most once. If attach throws, the exception is logged and activated
     * stays false, so a later call tries again.
     */
    fun maybeActivate() {
        try {
            if (!this.activated) {
                presenter?.attach(this)
                this.activated = true
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Set by maybeActivate. It also decides whether a consent-change broadcast reloads this page.
     */
    private var activated = false

    /**
     * Returns the same value as getRessortBundleId.
     */
    override fun getRessortId(): String? {
        return this.getRessortBundleId()
    }

    override fun getRessortBundleId(): String? {
        // Returns an empty string when the fragment has no arguments, and null when arguments
        // exist but lack the "id" key.
        return if (arguments != null) arguments?.getString(RESSORT_BUNDLE_ID) else ""
    }

    override fun webViewClientShowProgress() {
        // The shimmer container fades from fully transparent to opaque over 300 ms each time
        // progress is shown.
        shimmerContainer?.alpha = 0f
        shimmerContainer?.visibility = View.VISIBLE
        shimmerContainer?.animate()
            ?.alpha(1f)
            ?.setDuration(300)
            ?.setInterpolator(AccelerateDecelerateInterpolator())
            ?.start()

        shimmerLine?.visibility = View.VISIBLE
        shimmerAnim?.cancel() // safety to avoid multiple running animators

        // Posted so the widths are read after layout. The fallbacks of 100 and 1000 apply only
        // when the views are null, not when a width is still zero.
        shimmerLine?.post {
            val lineWidth = shimmerLine?.width ?: 100
            val containerWidth = shimmerContainer?.width ?: 1000

            shimmerLine?.translationX = -lineWidth.toFloat()
            // Sweeps the line from one line-width left of the container to its right edge every
            // 750 ms and repeats forever. For example, a 100 px line in a 1000 px container
            // travels 1100 px per cycle.
            shimmerAnim = ObjectAnimator.ofFloat(shimmerLine, "translationX", -lineWidth.toFloat(), containerWidth.toFloat()).apply {
                duration = 750
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                interpolator = LinearInterpolator()
                start()
            }
        }
    }

    override fun webViewClientHideProgress() {
        // The sweep stops at once, while the container fades out and is set to GONE only when the
        // fade ends.
        shimmerAnim?.cancel()
        shimmerContainer?.animate()
            ?.alpha(0f)
            ?.setDuration(300)
            ?.setInterpolator(AccelerateDecelerateInterpolator())
            ?.withEndAction {
                shimmerContainer?.visibility = View.GONE
            }
            ?.start()
    }

    override fun onPageLoaded(currentlyFinishingUrl: String) {
        // Hide the skeleton
        if (skeletonView?.visibility == View.VISIBLE) {
            skeletonView?.visibility = View.GONE
        }
    }

    internal fun maybeShowRegionSelectionItem() {
        try {
            // Only fragments created with this flag show the region row. For all others the row is
            // set to GONE.
            if (arguments?.getBoolean(SHOW_REGION_SELECTION_ITEM) == true) {
                // The header title is looked up from the ressort id. When the id or the lookup is
                // null, the existing header text stays.
                val selectedRegionName = getRessortBundleId()?.let { SelectionHelper.getSelectedSubRessortTitle(it) }

                selectedRegionName?.let {
                    headerTitle?.text = it
                }
                settingsBtn?.text = resources.getString(R.string.region_selection_settings_button_text)
                ressortSelectionHolder?.visibility = View.VISIBLE
                // The map is built once here and captured by the click listener, and it holds
                // child_ressort_id only when an id exists.
                val infoMap = mutableMapOf<String, String>().apply {
                    getRessortBundleId()?.let { put("child_ressort_id", it) }
                }

                // open region selection sheet
                ressortSelectionHolder?.setOnClickListener {
                    MainEventListener.dispatch(MainEvent.OpenSheet(SheetType.REGION_SELECTION, infoMap))
                }

                // sync with top bar region selection
                (parentFragment as? MyContentPagerFragment)?.changeMyRegionRessortName(selectedRegionName)
            } else {
                ressortSelectionHolder?.visibility = View.GONE
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun registerActionReceiver() {
        // A new receiver instance is created on each call, and it captures this fragment.
        this.refreshBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    // This runs for every received broadcast, before the ressort id filter below.
                    maybeShowRegionSelectionItem()
                    // A broadcast without this extra applies to every registered fragment, while
                    // one that carries it reaches only the fragment with the same id.
                    val notificationRoundId = intent.getStringExtra(RESSORT_BUNDLE_ID)
                    val currentRoundId = getRessortBundleId()
                    // This receives broadcasts from many ressorts, but we update UI only when
                    // the ressort id from the broadcast matches the one that this fragment
                    // has (for example, in region switching actions)
                    if ((notificationRoundId == null || notificationRoundId == currentRoundId) && intent.action != null) {
                        when (intent.action) {
                            ACTION_CHANGE_CURRENT_URL -> {
                                // The broadcast's ressort id is mapped to the sub-ressort
                                // currently selected for it, and the presenter then switches to
                                // that sub-ressort's html URL.
                                val selectedResortId = notificationRoundId?.let { SelectionHelper.getSelectedSubRessortId(it) }
                                SelectionHelper.getResortData(selectedResortId)
                                selectedResortId?.let {
                                    presenter?.changeUrl(FunkeUtils.getFinalUrl(selectedResortId, "html"))
                                }

                                // The page is reloaded through the presenter even when no new URL
                                // was set.
                                reloadPage()
                            }
                            ACTION_REFRESH_REGION_SELECTION -> {
                                maybeShowRegionSelectionItem()
                            }
                            ACTION_RELOAD -> {
                                reloadPage()
                            }
                            ACTION_SET_BOOKMARKS -> {
                                // Sends the complete bookmark string into the page as a JavaScript
                                // call built by Native2Web.
                                val allBookmarks = BookmarkService.getBookmarkString()
                                webView?.evaluateJavascript(Native2Web.Bookmarks.setAllBookmarks(allBookmarks)) {}
                            }
                            ACTION_REFRESH_WEBVIEWS_AFTER_CONSENT_STRING_CHANGE -> {
                                // reload with the new consent string, but only for activated fragments
                                if (activated) {
                                    // Reloading the original URL argument through loadUrl rebuilds
                                    // the anchor with the newly cached consent string.
                                    this@WebsiteFragment.arguments?.getString(URL)?.let { url ->
                                        loadUrl(url)
                                    }
                                }
                            }
                            AUDIO_STARTED -> {
                                // The audio id is forwarded to the page only when the extra is
                                // present, so a broadcast without it is ignored.
                                val audioId = intent?.extras?.getString(PARAM_AUDIO_ID)
                                audioId?.let {
                                    webView?.evaluateJavascript(Native2Web.Audio.started(audioId)) { }
                                }
                            }
                            AUDIO_STOPPED -> {
                                val audioId = intent?.extras?.getString(PARAM_AUDIO_ID)
                                audioId?.let {
                                    webView?.evaluateJavascript(Native2Web.Audio.stopped(audioId)) { }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }

        val filter = IntentFilter()

        filter.addAction(ACTION_RELOAD)
        filter.addAction(ACTION_REFRESH_REGION_SELECTION)
        filter.addAction(ACTION_CHANGE_CURRENT_URL)
        filter.addAction(ACTION_SET_BOOKMARKS)
        filter.addAction(ACTION_REFRESH_WEBVIEWS_AFTER_CONSENT_STRING_CHANGE)
        filter.addAction(AUDIO_STARTED)
        filter.addAction(AUDIO_STOPPED)

        // RECEIVER_NOT_EXPORTED, available from API 33, limits delivery to broadcasts from this
        // app. Older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getApplication().registerReceiver(refreshBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            App.getApplication().registerReceiver(refreshBroadcastReceiver, filter)
        }
    }

    /**
     * The reload works by attaching the presenter again rather than calling WebView.reload. It is
     * skipped until the WebView exists.
     */
    fun reloadPage() {
        if (webView != null) {
            presenter?.attach(this)
            maybeShowRegionSelectionItem()
        }
    }

    private fun setupNativeElementsHorizontalPadding() {
        // Tablet landscape uses 165 dp, tablet portrait 90 dp and everything else 16 dp. The value
        // is converted to pixels before use.
        val horizontalMargin = if (context != null && context?.isTablet() == true && context?.isTabletLandscape() == true) {
            165
        } else if (context != null && context?.isTablet() == true) {
            90
        } else {
            16
        }
        val horizontalPaddingWidth = horizontalMargin.dpToPx

        (ressortSelectionHolder?.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The same value goes on both sides, and the params are set back on the view so the
            // new margins take effect.
            marginStart = horizontalPaddingWidth
            marginEnd = horizontalPaddingWidth
            ressortSelectionHolder?.layoutParams = this
        }
    }

    private fun setupPullToReveal() {
        // The weather view starts INVISIBLE and becomes visible only when a pull-down drag begins.
        weatherView?.visibility = View.INVISIBLE
        // Both values are in pixels. The threshold decides whether a release opens the view, and
        // the max height caps the pull distance.
        val weatherViewOpenThreshold = resources.getDimension(R.dimen.weather_view_snap_threshold)
        val weatherViewHeight = resources.getDimension(R.dimen.weather_view_max_height)

        // For vertical scroll detection
        var velocityTracker: VelocityTracker? = null
        // These locals hold per-gesture state shared by the gesture detector, scroll listener and
        // touch listener. Most of them are reset on ACTION_DOWN.
        var startY = 0f
        var startX = 0f
        var initialTouchY = 0f
        var isVerticalScrolling = false
        var isDragging = false
        // Null only when the fragment has no context. The move handling dereferences it with !!.
        val touchSlop = context?.let { ViewConfiguration.get(it).scaledTouchSlop }
        val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Flings are handled only during a weather drag. Velocities above 1500 px/s either
                // way finish the drag at once, and slower flings fall through to the release
                // logic.
                if (isDragging && e1 != null) {
                    val currentMargin = webView?.layoutParams as? ViewGroup.MarginLayoutParams

                    val startMargin = currentMargin?.topMargin ?: 0

                    // A negative velocityY means the finger moved up, so the weather view is
                    // closed.
                    if (velocityY < -1500) {
                        smoothlyAnimateTo(startMargin, 0, false, abs(velocityY)) // Fling up - close
                        return true
                    }

                    if (velocityY > 1500) { // Fling down - open and refresh
                        // Opening with showRefresh set reloads the page when the animation ends,
                        // then animates the view closed again.
                        smoothlyAnimateTo(startMargin, weatherViewHeight.toInt(), true, abs(velocityY))
                        return true
                    }
                }
                return false

            }
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // Without a start event there is no gesture to classify.
                if (e1 == null) { return false }

                if (!isVerticalScrolling) {
                    // If vertical scroll is dominant, mark as vertical scrolling
                    if (abs(distanceY) > abs(distanceX) * 1.5) {
                        isVerticalScrolling = true
                        disableParentHorizontalSwipe()
                        return true // We handled the scroll
                    }
                }

                return false // Don't handle, let WebView scroll normally
            }
        })

        // while the webview scrolls vertically, block the parent's horizontal swipe and collapse or expand the parent gradually
        webView?.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            val scrollDiff = scrollY - oldScrollY

           // The cast yields null when the parent is not a RessortPagerFragment, and then no
           // collapse or expand happens.
           val parentFragment = this.parentFragment as? RessortPagerFragment

            // Any nonzero scroll step marks the gesture as vertical.
            if (abs(scrollDiff) > 0) {
                isVerticalScrolling = true
                disableParentHorizontalSwipe()
            }

            // Animation handling
            if (!isDragging) {
                if (scrollDiff > 0) {
                    // Half the scroll step is passed using integer division. For example,
                    // scrolling from 200 to 240 collapses by 20 at scrollY 240, while a 1 px step
                    // passes 0.
                    parentFragment?.collapseGradually(abs(scrollDiff/2), scrollY)
                } else {
                    // Upward scrolls and zero steps both land here, and a zero step expands by 0.
                    parentFragment?.expandGradually(abs(scrollDiff/2), scrollY)
                }
            }
        }

        // handle webview vertical scrolling
        webView?.setOnTouchListener { view, event ->
            adjustWeatherViewItems()

            // Returning true here also keeps the events from reaching the gesture detector and the
            // WebView.
            if (isRefreshing) return@setOnTouchListener true

            // Every event goes to the detector first so onFling and onScroll see the full stream,
            // and its return value is ignored.
            gestureDetector.onTouchEvent(event)

            val currentScrollY = webView?.scrollY ?: 0

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A tracker left over from a gesture that never reached UP or CANCEL is
                    // recycled before a new one is obtained.
                    velocityTracker?.recycle()
                    velocityTracker = VelocityTracker.obtain()
                    velocityTracker?.addMovement(event)

                    // Raw screen coordinates are used because the WebView itself moves as its top
                    // margin changes during a drag, which would shift view-relative positions.
                    startY = event.rawY
                    startX = event.rawX
                    initialTouchY = event.rawY

                    lastScrollY = currentScrollY
                    isVerticalScrolling = false
                    // Returning false lets the WebView handle the down event, so normal scrolling
                    // and taps still work.
                    false
                }
                MotionEvent.ACTION_MOVE -> {
                    velocityTracker?.addMovement(event)
                    val currentY = event.rawY
                    val currentX = event.rawX
                    // Deltas are measured from the down point, not from the previous move event.
                    val deltaY = currentY - startY
                    val deltaX = currentX - startX

                    // Check for vertical scrolling
                    if (!isVerticalScrolling && abs(deltaY) > touchSlop!!) {
                        // If vertical scroll is dominant, mark as vertical scrolling
                        if (abs(deltaY) > abs(deltaX) * 1.5) {
                            // Uses the same 1.5 ratio as onScroll but only once the movement
                            // exceeds the touch slop.
                            isVerticalScrolling = true
                            disableParentHorizontalSwipe()
                        }
                    }



                    // at top and pulling down
                    if (currentScrollY == 0 && deltaY > 0 && this.weatherWidgetEnabled == true) {
                        // The first move that pulls down while the page is at the top starts the
                        // drag and shows the weather view.
                        if (!isDragging) {
                            isDragging = true
                            disableParentHorizontalSwipe()
                            // ONLY NOW do we set the visibility to VISIBLE, right when dragging begins
                            weatherView?.let { weatherView ->
                                if (weatherView.visibility != View.VISIBLE) {
                                    weatherView.visibility = View.VISIBLE
                                }
                            }
                        }

                        // The margin follows the finger but is capped at the weather view height.
                        // For example, a 500 px pull with a 300 px height gives a 300 px margin.
                        val translation = min(deltaY, weatherViewHeight)

                        val layoutParams = webView?.layoutParams as? ViewGroup.MarginLayoutParams
                        layoutParams?.topMargin = translation.toInt()
                        webView?.layoutParams = layoutParams
                        return@setOnTouchListener true
                    }

                    // Once dragging, the margin keeps following the finger even if it moves back
                    // up, and max clamps it at 0.
                    if (isDragging && this.weatherWidgetEnabled == true) {

                        val translation = max(0f, min(deltaY, weatherViewHeight))

                        val layoutParams = webView?.layoutParams as? ViewGroup.MarginLayoutParams
                        layoutParams?.topMargin = translation.toInt()
                        webView?.layoutParams = layoutParams
                        return@setOnTouchListener true
                    }

                    // Pass through for normal scrolling
                    false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Returning true here keeps the release from reaching the WebView.
                    var consumed = false
                    velocityTracker?.let { tracker ->
                        tracker.computeCurrentVelocity(1000)
                        // With 1000 as the units argument, yVelocity is in pixels per second, and
                        // positive values mean downward.
                        val velocityY = tracker.yVelocity

                        if (isDragging) {
                            // Handle weather view logic
                            val currentMargin = webView?.layoutParams as? ViewGroup.MarginLayoutParams
                            val startMargin = currentMargin?.topMargin ?: 0

                            // The view opens and refreshes when the margin passes the threshold,
                            // or when any open margin is released moving down faster than 500
                            // px/s. For example, with a 100 px threshold, an 80 px margin released
                            // at 600 px/s opens, while at 200 px/s it closes.
                            if (startMargin > weatherViewOpenThreshold || (startMargin > 0 && velocityY > 500)) {
                                smoothlyAnimateTo(startMargin, weatherViewHeight.toInt(), true, abs(velocityY))
                            } else {
                                smoothlyAnimateTo(startMargin, 0, false, abs(velocityY))
                                enableParentHorizontalSwipe()
                            }

                            isDragging = false
                            consumed = true
                        } else {
                            // For vertical scrolling, add a small delay before re-enabling parent swipe
                            consumed = false
                            if (isVerticalScrolling) {
                                // After a vertical scroll, the horizontal swipe comes back and the
                                // vertical flag clears 200 ms later, not immediately.
                                view.postDelayed({
                                    enableParentHorizontalSwipe()
                                    isVerticalScrolling = false
                                }, 200)
                            } else { enableParentHorizontalSwipe() }

                        }

                    }

                    // The tracker is released at the end of every gesture and obtained again on
                    // the next down event.
                    velocityTracker?.recycle()
                    velocityTracker = null
                    consumed
                }
                else -> {
                    false
                }
            }
        }
    }

    /**
     * Sets reveal progress to the top margin divided by the weather view height, clamped to 0..1.
     * For example, a 150 px margin with a 300 px height gives 0.5. It runs on every touch event.
     */
    private fun adjustWeatherViewItems() {
        weatherView?.let { weatherView ->
            val maxTopMargin = weatherView.height
            val currentMargin = webView?.layoutParams as? ViewGroup.MarginLayoutParams
            val currentTopMargin = currentMargin?.topMargin?.toFloat() ?: 0f

            val progress = (currentTopMargin / maxTopMargin).coerceIn(0f, 1f)

            weatherView.updateRevealProgress(progress)
        }
    }

    /**
     * Returns 0 when the WebView or its margin params are missing, or when reading them throws.
     */
    private fun getCurrentTopMargin(): Int {
        return try {
            (webView?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        } catch (e: Exception) { Timber.e(e)
            0}
    }

    private fun enableParentHorizontalSwipe() {
    }

    internal fun disableParentHorizontalSwipe() {
    }

    /**
     * Returns at once when the WebView has no margin params. Otherwise the duration comes from the
     * velocity and is clamped to 100–300 ms, or 300 ms is used when no velocity is given.
     */
    internal fun smoothlyAnimateTo(currentTopMargin: Int, target: Int, showRefresh: Boolean, velocityMagnitude: Float = 0f) {
        val params = webView?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // Adjust animation duration
        val distance = abs(target - currentTopMargin)

        // Base duration on velocity if provided, otherwise use default
        val duration = if (velocityMagnitude > 0) {
            // Calculate time needed to travel distance at current velocity
            // distance / (velocity in px/ms) = time in ms
            val velocityPxPerMs = velocityMagnitude / 1000
            val calculatedDuration = (distance / velocityPxPerMs * 1000).toLong()

            // Clamp to reasonable range between 100ms and 300ms
            max(100, min(300, calculatedDuration))
        } else {
            300L // std duration
        }

        // Each frame writes the animated margin into the same params object and sets it back on
        // the WebView so the layout updates.
        val animator = ValueAnimator.ofInt(currentTopMargin, target).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                params.topMargin = it.animatedValue as Int
                webView?.layoutParams = params
            }
        }
        // Add animation end callback to handle the completion
        animator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                // Opening with refresh reloads the WebView directly, then starts a 300 ms close.
                // That close ends in the else branch, so the full sequence is open, reload, close,
                // then hide.
                if (showRefresh) {

                    webView?.reload()
                    // After refresh is triggered, animate back to closed position

                    val startPosition = (webView?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                                                                                    ?: 0


                    // Animate back to closed position
                    smoothlyAnimateTo(startPosition, 0, false)
                } else {
                    // When fully closed, just hide
                    weatherView?.visibility = View.INVISIBLE
                }
            }
        })

        animator.start()
    }

    /**
     * Stops new pull-to-reveal drags and the margin updates of one already in progress.
     */
    fun disableWeatherWidgetPull() {
        weatherWidgetEnabled = false
    }

    /**
     * Allows pull-to-reveal dragging again. This is also the default.
     */
    fun enableWeatherWidgetPull() {
        weatherWidgetEnabled = true
    }

}
