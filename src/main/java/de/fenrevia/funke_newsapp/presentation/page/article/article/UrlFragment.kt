/*
 * Shows one article in a WebView and keeps the page, the presenter and the paywall overlay in
 * step. onCreate builds a UrlPresenter from the fragment arguments, and onStart attaches it. The
 * presenter then calls back setWebViewConfigsAndInit and loadArticle or openPushUrl, which end in
 * loadUrl. loadUrl adds a font cookie, an optional subscriber parameter, a consent anchor and
 * query parameters, then loads the page and re-evaluates the paywall. The page talks back through
 * the JsBridge handlers set up once in initWebView; its metadata replaces articleCard and triggers
 * the paywall check again. A broadcast receiver that lives as long as the view pushes bookmark and
 * audio state into the page.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.article

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.Space

import com.google.gson.Gson
import com.snowplowanalytics.snowplow.Snowplow

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.PushNotificationData
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.model.user.User
import de.fenrevia.funke_newsapp.data.app.repository.user.UserRepository
import de.fenrevia.funke_newsapp.extensions.dpToPx
import de.fenrevia.funke_newsapp.extensions.isTabletLandscape
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView
import de.fenrevia.funke_newsapp.presentation.lib.web.CustomWebViewClient
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridge
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridgeParentData
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.Native2Web
import de.fenrevia.funke_newsapp.presentation.model.article.ArticleViewData
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontManageFragment
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontType
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.presentation.page.mycontent.read.ReadArticlesService
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment
import de.fenrevia.funke_newsapp.presentation.page.website.WebViewSkeletonManager
import de.fenrevia.funke_newsapp.util.ConsentUtils
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.FunkeUtils
import de.fenrevia.funke_newsapp.util.HeaderHelper
import de.fenrevia.funke_newsapp.util.TrackingUtils
import de.fenrevia.funke_newsapp.util.Util

import timber.log.Timber

/**
 * Implements UrlView and IWebView so the presenter and CustomWebViewClient can drive it.
 * Implements JsBridgeParentData so the bridge can read data from it.
 */
class UrlFragment : BaseFragment(), UrlView, IWebView, View.OnClickListener, JsBridgeParentData {

    /**
     * Bundle keys and article-type values shared by newInstance, onCreate and the paywall code.
     */
    companion object {

        const val ARTICLE_CARD = "articleCard"
        const val ARTICLE_TITLE = "articleTitle"
        const val ARTICLE_ID = "articleId"
        const val VERSION_NAME = "appVersion"
        const val ARTICLE_TYPE = "articleType"
        const val ARTICLE_PUBLISH_DATE = "articlePublishDate"
        const val ARTICLE_MODIFICATION_DATE = "articleModificationDate"
        const val ARTICLE_URL = "articleUrl"
        const val RESORT_ID = "ressortId"
        const val RESORT_TITLE = "resortTitle"
        const val HAS_PAID_ACCESS = "hasPaidContentAccess"
        const val SHARE_URL = "share"
        const val PREMIUM_ARTICLE = "premium"
        /**
         * Article type is stored as one of two strings; handlePaywall treats only PREMIUM_ARTICLE
         * as premium.
         */
        private const val NOT_PREMIUM_ARTICLE = "not_premium"
        const val ARTICLE_TOPIC = "articleTitle"
        private const val SHOULD_LAUNCH_IN_PAGER = "shouldLaunchInPager"
        const val ARTICLE_POSITION = "articlePosition"
        /**
         * newInstance never sets PUSH_URL or PUSH_NOTIFICATION_DATA. onCreate reads PUSH_URL first
         * and falls back to the pushUrl of the parcelable stored under PUSH_NOTIFICATION_DATA.
         */
        const val PUSH_URL = "url"
        const val PUSH_NOTIFICATION_DATA = "pushNotificationData"
        const val RESSORT_ID = "ressortId"

        const val SHOW_PAYWALL = "show_paywall"

        /**
         * Name of the preference file that holds a single saved scroll position (keys "x", "y" and
         * "articleId"). onPause writes it and onViewCreated reads it.
         */
        private const val ARTICLE_PREFS = "ArticleFragmentPrefs"

        /**
         * Returns a UrlFragment for the given [articleCard] at [articlePosition],
         * with the information about the [resortTitle] and [resortId]
         */
        fun newInstance(articleCard: ArticleCard, resortId: String?, resortTitle: String?, articlePosition: Int, showPaywall: Boolean): UrlFragment {
            // Copies the card's fields into separate entries that onCreate later hands to
            // UrlPresenter. isPremium is turned into PREMIUM_ARTICLE or NOT_PREMIUM_ARTICLE, and a
            // null resortId or resortTitle is stored as null.
            val args = Bundle()
            val gson = Gson()
            args.putString(ARTICLE_CARD, gson.toJson(articleCard))
            args.putString(ARTICLE_ID, articleCard.articleId)
            args.putString(ARTICLE_TITLE, articleCard.title)
            args.putString(ARTICLE_TOPIC, articleCard.topic)
            args.putString(ARTICLE_TYPE, if (articleCard.isPremium) PREMIUM_ARTICLE else NOT_PREMIUM_ARTICLE)
            args.putString(ARTICLE_PUBLISH_DATE, articleCard.publishDate)
            args.putString(ARTICLE_MODIFICATION_DATE, articleCard.updatedAt)
            args.putString(ARTICLE_URL, articleCard.articleUrl)
            args.putString(RESORT_ID, resortId)
            args.putString(RESORT_TITLE, resortTitle)
            args.putInt(ARTICLE_POSITION, articlePosition)
            args.putBoolean(SHOULD_LAUNCH_IN_PAGER, true)
            args.putString(SHARE_URL, articleCard.shareUrl)
            args.putBoolean(SHOW_PAYWALL, showPaywall)

            val fragment = UrlFragment()
            fragment.arguments = args
            Timber.d("newInstance %s -", fragment)
            return fragment
        }
    }

    private lateinit var rootView: View
    /**
     * Created in onCreate, attached in onStart and detached in onStop. It is null before onCreate,
     * so every use is null-safe.
     */
    private var presenter: UrlPresenter? = null
    /**
     * Kept from onShowCustomView so onHideCustomView can tell the WebView that its fullscreen view
     * was removed.
     */
    private var customWebChromeClientCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Null until the page sends its metadata through the bridge, then replaced by the card built
     * from that metadata.
     */
    var articleCard: ArticleCard? = null
    /**
     * Registered on the application context in onCreateView, then unregistered and set to null in
     * onDestroyView.
     */
    private var refreshBroadcastReceiver: BroadcastReceiver? = null
    private var webView: WebView? = null
    /**
     * Ensures the JavaScript interfaces are added only once per fragment instance, even when
     * setWebViewConfigsAndInit runs again.
     */
    private var isWebViewInitialized = false
    /**
     * scrollY recorded when a video goes fullscreen; it is scrolled back to 300 ms after the
     * fullscreen view is hidden.
     */
    var webviewScrollPositionWhenVideoSetToFullscreen: Int = 0
    private var paywallContainer: View? = null
    private var skeletonView: View? = null
    /**
     * Shows the skeleton with a delay on every loadUrl. The bridge's page-ready callback notifies
     * it, onPageLoaded hides the skeleton, and onDestroyView calls cleanup.
     */
    private val skeletonManager = WebViewSkeletonManager()
    /**
     * Placeholder whose height is set by adjustPaywallHeight or setDefaultPaywallHeight.
     */
    private var paywallEmptySpace: Space? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate %s -", this)
        // An explicit PUSH_URL argument wins. A null or empty one falls back to the notification
        // data, and the URL stays null for a fragment built by newInstance.
        var url: String? = arguments?.getString(PUSH_URL)
        if (url.isNullOrEmpty()) {
            url = getNotificationDataFromArgument()?.pushUrl
        }
        // Both the push URL and the card's article URL are passed. Any argument missing from the
        // bundle arrives as null.
        presenter = UrlPresenter(
            arguments?.getString(ARTICLE_ID),
            arguments?.getString(ARTICLE_TITLE),
            arguments?.getString(ARTICLE_TYPE),
            arguments?.getString(ARTICLE_PUBLISH_DATE),
            arguments?.getString(ARTICLE_MODIFICATION_DATE),
            arguments?.getString(RESORT_TITLE),
            url,
            arguments?.getString(ARTICLE_URL),
            arguments?.getString(SHARE_URL)
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain the WebView, paywall container, skeleton and paywall space
        // looked up below; findViewById gives null for any that are absent.
        rootView = inflater.inflate(R.layout.fragment_article, container, false)
        webView = rootView.findViewById(R.id.article_web_view)
        paywallContainer = rootView.findViewById(R.id.paywall_container)
        skeletonView = rootView.findViewById(R.id.skeleton_view)
        paywallEmptySpace = rootView.findViewById(R.id.paywall_empty_space)
        showProgresBar()
        // Reports the article as opened to the app monitor; onPageLoaded later reports it as
        // displayed.
        val appMonitor = App.getApplication().appMonitor
        val longVisitWatcherId = (view?.hashCode() ?: 0).toString()
        appMonitor.onArticleOpened(longVisitWatcherId)
        // A new receiver is registered for each created view and removed in onDestroyView.
        registerActionReceiver()
        return rootView
    }

    private fun adjustBottomPadding(url: String) {
        val currentLocalEdition = ConfigurationManager.getInstance().currentLocalEdition
        if (currentLocalEdition != null) {
            val ressortUrl = currentLocalEdition.ressortUrl ?: return
            if (!url.contains(ressortUrl)) {
                val veryBigSize = 90.dpToPx

                val layoutParams = webView?.layoutParams as? ViewGroup.MarginLayoutParams
                layoutParams?.bottomMargin = veryBigSize
                webView?.layoutParams = layoutParams
            }
        }
    }


    /**
     * Callers check the result for null before reading the stored font size.
     */
    private fun getSharedPreferencesModule(): SharedPreferencesModule? {
        return App.getComponent().dataModule.sharedPreferencesModule
    }

    /**
     * Maps three action strings to JavaScript built by Native2Web and runs it in the page. Audio
     * actions need an "audioId" extra and are ignored without one. Any exception is logged so one
     * failing broadcast does not escape onReceive.
     */
    private fun registerActionReceiver() {
        refreshBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    if (intent.action != null) {
                        if (intent.action == "actionSetBookmarks") {
                            // The whole bookmark list is sent every time, not only the change.
                            val bookmarks = BookmarkService.getBookmarkString()
                            webView?.evaluateJavascript(Native2Web.Bookmarks.setAllBookmarks(bookmarks)) {}
                        } else {
                            if (intent.action == "actionAudioStarted") {
                                val audioId = intent.extras?.getString("audioId")
                                if (audioId != null) {
                                    webView?.evaluateJavascript(Native2Web.Audio.started(audioId)) {}
                                }

                            } else if (intent.action == "actionAudioStopped") {
                                val audioId = intent.extras?.getString("audioId")
                                if (audioId != null) {
                                    webView?.evaluateJavascript(Native2Web.Audio.stopped(audioId)) {}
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
        filter.addAction("actionSetBookmarks")
        filter.addAction("actionAudioStarted")
        filter.addAction("actionAudioStopped")
        // RECEIVER_NOT_EXPORTED is required from API 33 on and keeps broadcasts from other apps
        // out. Older versions use the overload without flags.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getApplication().registerReceiver(
                refreshBroadcastReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            App.getApplication().registerReceiver(refreshBroadcastReceiver, filter)
        }
    }

    /**
     * Adds articleCard to the read list once, checking by id and URL first. It does nothing while
     * articleCard or its id is null, and errors are only logged.
     */
    private fun maybeAddReadArticle() {
        try {
            val card = articleCard
            card?.articleId?.let {
                if (!ReadArticlesService
                        .isAdded(it, card.articleUrl)
                ) {
                    ReadArticlesService.addArticle(card)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onStart() {
        super.onStart()
        // Attaching here and detaching in onStop limits presenter callbacks to the started period.
        // Each start attaches again.
        presenter?.attach(this)
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so returning to the article counts as another screen view.
        TrackingUtils.trackScreenView("ArticleScreen")
        // Resumes what WebView.onPause paused in onPause.
        webView?.onResume()
        presenter?.trackRessort()
    }

    override fun onPause() {
        super.onPause()
        // Saves the scroll offsets together with the push URL under "articleId". For a non-push
        // article that value is null, so onViewCreated will not restore it. Each pause overwrites
        // the previous entry.
        webView?.let {
            val prefs = context?.getSharedPreferences(ARTICLE_PREFS, 0)
            val edit = prefs?.edit()
            edit?.let { edit1 ->
                edit1.putInt("x", it.scrollX)
                edit1.putInt("y", it.scrollY)
                edit1.putString("articleId", getNotificationDataFromArgument()?.pushUrl)
                edit1.apply()
            }
        }

        webView?.onPause()
    }

    override fun onStop() {
        // The presenter is detached before super.onStop. Resetting the flag afterwards makes the
        // next onPageLoaded apply the stored font size again.
        presenter?.detach()
        super.onStop()
        presenter?.isArticleFontSizeHandledOnInitialLoad = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores the saved scroll only when the stored "articleId" is non-null and equals this
        // fragment's push URL. The scroll is posted so it runs after layout, and the preferences
        // are cleared so the position is used once.
        val prefs = context?.getSharedPreferences(ARTICLE_PREFS, 0)
        if (prefs != null) {
            val x = prefs.getInt("x", 0)
            val y = prefs.getInt("y", 0)
            val articleId = prefs.getString("articleId", null)
            val pushArticleId = getNotificationDataFromArgument()?.pushUrl
            if (articleId != null && articleId == pushArticleId) {

                webView?.post {
                    webView?.scrollTo(x, y)
                    context?.getSharedPreferences(ARTICLE_PREFS, 0)?.edit()?.clear()?.apply()
                }
            }
        }
        // articleCard can still be null here, because it is set only when the page's metadata
        // arrives.
        val activity = activity as? MainActivity
        activity?.syncNavigationData(articleCard)

        // Runs each time a view is created, so the placeholder height follows the current
        // orientation.
        adjustPaywallHeight()
    }

    /**
     * Sizes the placeholder below the paywall from remote config. The device counts as a tablet
     * when the width in pixels is at least 600 dp. For example, density 2.0 and width 1080 px give
     * 1080 < 1200, so the phone offset is used. Offsets are passed straight to LayoutParams as
     * pixels. If the fragment is detached, the config is missing or anything throws, the default
     * height is used.
     */
    private fun adjustPaywallHeight() {
        try {
            if (!isAdded || context == null) {
                setDefaultPaywallHeight()
                return
            }

            val displayMetrics = resources.displayMetrics
            val isTablet = displayMetrics.widthPixels >= displayMetrics.density * 600

            val paywallConfig = App.firebaseDataHolder?.config?.funkeConf?.paywallSettings
            if (paywallConfig == null) {
                setDefaultPaywallHeight()
                return
            }

            // Phone first, then tablet landscape, then tablet portrait.
            val heightPx = when {
                !isTablet -> paywallConfig.phoneOffset
                context?.isTabletLandscape() == true -> paywallConfig.tabletLandOffset
                else -> paywallConfig.tabletOffset
            }

            val newLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx
            )
            paywallEmptySpace?.layoutParams = newLayoutParams

        } catch (e: Exception) {
            Timber.e(e, "Error adjusting paywall height")
            setDefaultPaywallHeight()
        }
    }

    /**
     * Converts 700 dp to pixels; for example, density 3.0 gives 2100 px. Nothing happens when the
     * placeholder view is missing.
     */
    private fun setDefaultPaywallHeight() {
        paywallEmptySpace?.let { space ->
            val defaultHeight = 700f
            val density = resources?.displayMetrics?.density ?: 1f
            val heightPx = (defaultHeight * density).toInt()
            val newLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx)
            space.layoutParams = newLayoutParams
        }
    }

    override fun onDestroyView() {
        // Unregistering before super and setting the field to null keeps a second onDestroyView
        // from unregistering the same receiver again.
        refreshBroadcastReceiver?.let { App.getApplication().unregisterReceiver(it) }
        refreshBroadcastReceiver = null
        // Clears any pending skeleton work tied to the destroyed view.
        skeletonManager.cleanup()
        super.onDestroyView()
        presenter?.isArticleFontSizeHandledOnInitialLoad = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reset once more so a reused presenter applies the font size again on its next page load.
        presenter?.isArticleFontSizeHandledOnInitialLoad = false
    }

    // onClick
    override fun onClick(view: View) {
        // Sends the view id and tag to the presenter, which decides what the click does.
        presenter?.onClick(Clickable(view.id, view.tag))
    }

    override fun draw(articleViewModel: ArticleViewData) {
    }

    // loadArticle
    override fun loadArticle(url: String) {
        // The margin is set before loading so the first layout of the page already has it.
        adjustBottomPadding(url)
        loadUrl(url)
    }

    // pageLoaded
    override fun onPageLoaded(currentlyFinishingUrl: String) {
        // Applies the stored font size only on the first page load after a start or view
        // recreation. The flag is set to true before applying, so later navigations inside the
        // WebView keep the current size. The default is Medium when nothing is stored.
        val appMonitor = App.getApplication().appMonitor
        val longVisitWatcherId = (view?.hashCode() ?: 0).toString()
        appMonitor.articleDisplayed(longVisitWatcherId)

        if (presenter?.isArticleFontSizeHandledOnInitialLoad == false) {
            presenter?.isArticleFontSizeHandledOnInitialLoad = true
            if (getSharedPreferencesModule() != null) {
                val sharedPreferencesModule = getSharedPreferencesModule()
                val value = sharedPreferencesModule?.getLongSynchronously(
                    "key_article_font_size",
                    ArticleFontType.Medium.getVal().toLong()
                )
                if (value != null) {
                    setArticleFontSize(value.toInt())
                }
            }
        }

        // Hide skeleton view when page is loaded
        skeletonView?.let { skeleton ->
            if (skeleton.visibility == View.VISIBLE) {
                skeleton.visibility = View.GONE
            }
        }
    }

    // loadUrlInModal
    override fun loadUrlInModal(url: String, showPaywallForLinkedArticle: Boolean) {
        (activity as BaseActivity?)?.openLinkInModal(url,showPaywallForLinkedArticle)

    }

    // openHome
    override fun openHome() {
        try {
            // Pops the back stack down to MainFragment; failures are only logged.
            naActivity().popToFragment(MainFragment::class.java.name)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    // openPushUrl
    override fun openPushUrl(
        pushUrl: String,
        articleStylesConfig: ConfigurationManager.ArticleStylesConfig
    ) {
        // Push URLs take the same loadUrl path as articles but skip adjustBottomPadding.
        loadUrl(pushUrl)
    }

    /**
     * Builds the final URL in a fixed order and loads it. First it sets the font-size cookie, so
     * the first request already carries it. It then adds "plusSubscriber=<param>" only when a user
     * repository exists, the configured parameter is non-empty and the current user is subscribed.
     * Next comes the cached consent string as an anchor, then appVersion and hasPaidContentAccess
     * as query parameters. Uri places query parameters before the fragment, so the anchor stays at
     * the end.
     */
    private fun loadUrl(url: String) {
        try {
            if (getSharedPreferencesModule() != null) {
                val sharedPreferencesModule = getSharedPreferencesModule()
                val value = sharedPreferencesModule?.getLongSynchronously("key_article_font_size", ArticleFontType.Medium.getVal().toLong())
                if (value != null) {
                    setCookieForFontSize(url, value.toInt())
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // Nothing is loaded before onCreateView has found the WebView, and the paywall and
        // skeleton are then left alone as well.
        if (webView != null) {
            val dataModule = App.getComponent().dataModule
            val userRepository: UserRepository? = dataModule.userRepository
            val plusSubscriberArticleParam: String? =
                App.getFirebaseDataHolder().config.plusSubscriberArticleParam

            val pParameter =
                if (userRepository != null && plusSubscriberArticleParam != null && plusSubscriberArticleParam.isNotEmpty()) {
                    val currentUser: User? = dataModule.userRepository.currentUser
                    if (currentUser != null && currentUser.isSubscribed) {
                        "plusSubscriber=$plusSubscriberArticleParam"
                    } else {
                        null
                    }
                } else {
                    null
                }

            val baseUrl = if (pParameter != null) {
                // For example, with parameter value "1" and a subscribed user, "plusSubscriber=1"
                // is handed to Util.maybeAddParameter along with the URL.
                Util.maybeAddParameter(url, pParameter)
            } else {
                url
            }
            val urlWithAnchor = Util.addAnchor(baseUrl, ConsentUtils.getCachedConsentString())
            val resultUrl = urlWithAnchor.addParametersToUrl()
            webView?.loadUrl(resultUrl, HeaderHelper.getCommonHeaders())

            // The paywall is re-evaluated on each load, because the presenter's article type may
            // have changed since the last one.
            handlePaywall()
            skeletonManager.showSkeletonWithDelay(skeletonView)
        }
    }

    /**
     * Runs after every load and after metadata arrives from the page. Disabled config always hides
     * the paywall. An article is premium when the presenter's type is PREMIUM_ARTICLE or the push
     * data is flagged premium. The paywall shows only when the user lacks access, and any
     * exception hides it.
     */
    fun handlePaywall() {
        val paywallDisabled = App.getFirebaseDataHolder().config.paywallDisabled
        if (paywallDisabled) {
            hidePaywall()
            return
        }
        val presenterArticleTypeIsPremium = (presenter?.articleType == PREMIUM_ARTICLE)
        val notificationData = getNotificationDataFromArgument()
        val showPaywallForArticle = presenterArticleTypeIsPremium or
                (notificationData != null && notificationData.isPremium)
        try {
            if (!userHasAccess() && showPaywallForArticle) {
                showPaywall()
            } else {
                hidePaywall()
            }
        } catch (e: Exception) {
            Timber.e(e)
            hidePaywall()
        }
    }

    private fun showPaywall() {
        // Returning while the container is already visible keeps the same PaywallFragment from
        // being added twice.
        if (paywallContainer?.visibility == View.VISIBLE) {
            return
        }
        val shareUrl = arguments?.getString(UrlFragment.SHARE_URL)
        val articleTitle = arguments?.getString(UrlFragment.ARTICLE_TITLE)
        val articleId = arguments?.getString(UrlFragment.ARTICLE_ID)
        val articleType = arguments?.getString(UrlFragment.ARTICLE_TITLE)
        val articlePosition = arguments?.getInt(UrlFragment.ARTICLE_POSITION) ?: 0

        val fragment = PaywallFragment.newInstance(
            articleId,
            articleType,
            articleTitle,
            shareUrl,
            articlePosition
        )
        fragment.arguments = Bundle().apply {
            putBoolean("isFromBookmarks", false)
        }
        // The container is made visible before commitNow, which adds the child fragment
        // synchronously.
        paywallContainer?.visibility = View.VISIBLE
        paywallContainer
            ?.findViewById<View>(R.id.paywall_content_container)
            ?.let { container ->
                childFragmentManager
                    .beginTransaction()
                    .add(container.id, fragment)
                    .commitNow()
            }
        // Registered only while the paywall is visible; hidePaywall removes the same listener
        // instance.
        paywallContainer?.viewTreeObserver?.addOnScrollChangedListener(onScrollChangedListener)
    }

    private fun hidePaywall() {
        // Removing a listener that was never added has no effect, so this is safe to call before
        // any showPaywall.
        paywallContainer?.viewTreeObserver?.removeOnScrollChangedListener(onScrollChangedListener)
        paywallContainer?.visibility = View.GONE
    }

    /**
     * Kept as one property so showPaywall and hidePaywall add and remove the same instance. On
     * every scroll event in the paywall container's tree, it sets the WebView to x 0 and to the
     * container's scrollY.
     */
    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        webView?.scrollTo(
            0,
            paywallContainer?.scrollY!!
        )
    }

    override fun close() {
        // Closes the article by running the host's back handling.
        activity?.onBackPressed()
    }

    // shareUrl
    override fun shareUrl(url: String) {
        // Shares only when the host is MainActivity; other hosts do nothing.
        val activity = activity as? MainActivity
        activity?.let {
            val shareTitle = getString(R.string.share_article_title)
            activity.share(url, shareTitle)
        }
    }

    override fun getRessortId(): String? {
        // RESSORT_ID and RESORT_ID are the same key, so this returns the resortId given to
        // newInstance.
        return arguments?.getString(UrlFragment.RESSORT_ID)
    }

    override fun setWebViewConfigsAndInit(
        userAgent: String,
        cookieConfig: ConfigurationManager.CookieConfig
    ): Boolean {
        // True only on the first call, when the JavaScript bridge is registered; later calls
        // reapply settings and return false.
        return initWebView(userAgent)
    }

    override fun changeArticleFontSize() {
        // Opens the font chooser, which slides in from the bottom.
        naActivity().openFragmentBottomInBottomOut(ArticleFontManageFragment())
    }

    override fun setArticleFontSize(fontSizeOptionId: Int) {
        // Stores the size as a cookie for the current URL, so reloads keep it; with no URL yet, no
        // cookie is set. It then calls fontSizeChanged(id) only if the page defines it.
        // evaluateJavascript returns the JSON-encoded result, so a defined function yields "true".
        // For example, id 3 runs "fontSizeChanged(3)".
        val webUrl = webView?.url
        val cookieSet = setCookieForFontSize(webUrl, fontSizeOptionId)
        webView?.evaluateJavascript("typeof " + "fontSizeChanged" + " == 'function'") { value ->
            if (value.equals("true", ignoreCase = true)) {
                val commandToExecute = "fontSizeChanged" + "(" + fontSizeOptionId + ")"
                webView?.evaluateJavascript(commandToExecute) { value ->
                    println("onReceiveValue " + value + " for url: " + webUrl)
                }
            }
        }
    }

    override fun hideProgresBar() {
    }

    override fun showProgresBar() {
    }

    // webViewClientShowProgress
    override fun webViewClientShowProgress() {
    }

    // webViewClientHideProgress
    override fun webViewClientHideProgress() {
    }

    /**
     * Writes "pp_fs=<id>" for the given URL and enables third-party cookies on the WebView. It
     * returns false and changes nothing when the URL is null.
     */
    private fun setCookieForFontSize(webUrl: String?, fontSizeOptionId: Int): Boolean {
        val cookieManager: CookieManager? = CookieManager.getInstance()
        if (cookieManager != null && webUrl != null) {
            val cookieName = "pp_fs"
            cookieManager.setAcceptThirdPartyCookies(webView, true)
            val cookieValueString = "$cookieName=$fontSizeOptionId"
            cookieManager.setCookie(webUrl, cookieValueString)
            return true
        }
        return false
    }

    private fun logWebViewError(params: Bundle) {
        // Flavor configuration decides whether WebView console problems are sent as tracking
        // events.
        if (FlavorConfigurator.configuration().trackWebViewErrors()) {
            App.getComponent().dataModule.trackingRepository.trackEvent(
                "ArticleScreen",
                "article_webview",
                params
            )
        }
    }

    /**
     * Clients and settings are applied on every call, while the bridge and Snowplow subscription
     * happen only on the first. setWebViewConfigsAndInit must therefore run before the page relies
     * on those interfaces.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(userAgent: String): Boolean {
        webView?.webViewClient = CustomWebViewClient(this, activity, presenter)

        webView?.webChromeClient = object : WebChromeClient() {
            // Reports only WARNING and ERROR messages. The bundle carries the message, level,
            // source and line, the article arguments and the user agent. If filling it throws, the
            // partly filled bundle is still logged. It returns the default handling's result.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                if (consoleMessage.messageLevel() === ConsoleMessage.MessageLevel.WARNING || consoleMessage.messageLevel() === ConsoleMessage.MessageLevel.ERROR) {
                    val params = Bundle()
                    try {
                        params.putString("error_type", "onConsoleMessage")
                        params.putString("console_message", consoleMessage.message())
                        params.putString(
                            "console_message_level",
                            consoleMessage.messageLevel().name
                        )
                        params.putString(
                            "console_message_src_id",
                            consoleMessage.sourceId()
                        )
                        params.putString(
                            "console_message_src_ln",
                            consoleMessage.lineNumber().toString()
                        )
                        params.putString(
                            "article_id",
                            arguments?.getString(UrlFragment.ARTICLE_ID)
                        )
                        params.putString(
                            "article_url",
                            arguments?.getString(UrlFragment.ARTICLE_URL)
                        )
                        params.putString(
                            "article_title",
                            arguments?.getString(UrlFragment.ARTICLE_TITLE)
                        )
                        params.putString("userAgent", webView?.settings?.userAgentString)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    logWebViewError(params)
                }
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onShowCustomView(
                view: View?,
                callback: CustomViewCallback?
            ) {
                super.onShowCustomView(view, callback)
                // Fullscreen video needs MainActivity; other hosts get only the default behaviour.
                if (activity != null && activity is MainActivity) {
                    customWebChromeClientCallback = callback
                    if (view != null) {
                        (activity as MainActivity).showFullScreenVideoView(view)
                    }
                    webviewScrollPositionWhenVideoSetToFullscreen = webView?.scrollY ?: 0
                }
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                if (activity != null && activity is MainActivity) {
                    // Tells the WebView its custom view is gone before MainActivity removes the
                    // fullscreen container.
                    customWebChromeClientCallback?.onCustomViewHidden()
                    (activity as MainActivity).hideFullScreenVideoView()
                    webView?.let { web ->
                        // restore the scroll position the article had before the video went fullscreen
                        web.postDelayed({
                            // The saved offset is applied 300 ms after the view is hidden rather
                            // than immediately.
                            web.scrollTo(0, webviewScrollPositionWhenVideoSetToFullscreen)
                        }, 300)
                    }
                }
            }
        }

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        CookieSyncManager.createInstance(webView?.context).sync()
        webView?.settings?.apply {
            // Appends the app's agent to the default one with a space; for example, default "A"
            // and userAgent "B" give "A B".
            userAgentString = String.format("%s %s", this.userAgentString, userAgent)
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Pinch zoom depends on the flavor; built-in controls are enabled but their on-screen
            // buttons are hidden.
            setSupportZoom(FlavorConfigurator.configuration().supportsArticleContentZoom())
            builtInZoomControls = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            // Compatibility mode lets an HTTPS page load some HTTP content instead of blocking all
            // of it.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            allowContentAccess = true
            allowFileAccess = true
            displayZoomControls = false
        }

        // Avoid duplicated initialization of the JS bridge
        if (isWebViewInitialized) {
            return false
        }
        isWebViewInitialized = true

        // Connects page callbacks to fragment actions. loadPage goes through loadUrl, so cookies,
        // parameters, the paywall and the skeleton apply. reloadPage attaches the presenter again,
        // and onPageReady informs the skeleton manager. Swipe callbacks are accepted and do
        // nothing.
        val bridge = JsBridge(parentDataGetter = this,
            evaluateJs = { javaScriptFuntions ->
                webView?.evaluateJavascript(
                    javaScriptFuntions,
                ) {
                    Timber.d("Js operation finished")
                }
            },
            loadPage = {
                loadUrl(it)
            },
            reloadPage = {
                presenter?.attach(this)
            },
            onPageReady = {
                skeletonManager.onPageOkReceived(skeletonView)
            },
            enableSwipe = {},
            disableSwipe = {},

            setArticleMetaData = { articleDataFromWeb ->
                try {
                    // Builds a card from the page's data and the WebView's original URL, or an
                    // empty string when there is none. The resort id comes from the arguments, or
                    // "" when absent.
                    val articleCard = FunkeUtils.transformJSBridgeArticleData(articleDataFromWeb, webView?.originalUrl.orEmpty())
                    val resortId = arguments?.getString(RESORT_ID) ?: ""
                    articleCard.ressortId = resortId

                    // Copies the page's values into the presenter so later paywall checks and
                    // sharing use them.
                    presenter?.apply {
                        setArticleId(articleDataFromWeb.id)
                        articleTitle = articleCard.title
                        setArticleUrl(articleCard.articleUrl)
                        setShareUrl(articleCard.shareUrl)
                        setArticlePublishDate(articleCard.publishDate)
                        setArticleType(if (articleCard.isPremium) PREMIUM_ARTICLE else NOT_PREMIUM_ARTICLE)
                    }

                    this.articleCard = articleCard // used in onViewCreated
                    // Checked again because only now is the article's premium state known from the
                    // page.
                    handlePaywall()
                    maybeAddReadArticle()
                    val activity = activity as? MainActivity
                    activity?.syncNavigationData(articleCard)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            },
            bookmarkToggle = { bookmarked, articleId ->
                try {
                    // Posts the change with the top view of the hierarchy; errors are printed and
                    // ignored.
                    val bookmarkView = rootView.rootView
                    BookmarkEventListener.postBookmarkChange(
                        bookmarkView,
                        bookmarked,
                        articleId,
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
        )

        // The second argument is the JavaScript object name the page calls; the bookmarks handler
        // is exposed as "bookmarkHandler".
        webView?.addJavascriptInterface(
            bridge.audioHandler,
            "audioHandler"
        )
        webView?.addJavascriptInterface(
            bridge.nativeScreenHandler,
            "nativeScreenHandler"
        )
        webView?.addJavascriptInterface(
            bridge.navigationHandler,
            "navigationHandler"
        )
        webView?.addJavascriptInterface(
            bridge.statusHandler,
            "statusHandler"
        )
        webView?.addJavascriptInterface(
            bridge.toolHandler,
            "toolHandler"
        )
        webView?.addJavascriptInterface(
            bridge.bookmarksHandler,
            "bookmarkHandler"
        )


        // Lets Snowplow receive tracking events from this WebView.
        webView?.let { Snowplow.subscribeToWebViewEvents(it) }

        return true
    }

    private fun getNotificationDataFromArgument(): PushNotificationData? {
        // Null when the fragment was not opened from a push.
        return arguments?.getParcelable(PUSH_NOTIFICATION_DATA)
    }

    fun getShareUrl(): String? {
        return getNotificationDataFromArgument()?.shareUrl
    }

    fun getPushedArticleTitle(): String? {
        return getNotificationDataFromArgument()?.pushArticleTitle
    }

    /**
     * Access means a subscribed current user or an in-app purchase. A missing user or any
     * exception gives false.
     */
    private fun userHasAccess(): Boolean {
        var result = false
        try {
            val user = App.getComponent().dataModule.userRepository.currentUser
            if ((user != null && user.isSubscribed)
                || ConfigurationManager.getInstance().userHasInAppPurchase
            ) {
                result = true
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return result
    }

    override fun refreshContent() {
        // Only hides the paywall once access is granted; it never shows it, which is left to
        // handlePaywall.
        if (userHasAccess()) {
            hidePaywall()
        }
    }
}

/**
 * Appends the app version and paid-access flag as query parameters; existing parameters are kept.
 * Access is true if the current user is subscribed or an in-app purchase exists; no user counts as
 * not subscribed.
 */
fun String.addParametersToUrl(): String = Uri.parse(this)
        .buildUpon()
        .appendQueryParameter("appVersion", "8.1.1")
        .appendQueryParameter(
                "hasPaidContentAccess",
                (App.getComponent().dataModule.userRepository.currentUser?.isSubscribed == true ||
                        ConfigurationManager.getInstance().userHasInAppPurchase).toString()
        )
        .build()
        .toString()
