/*
 * Shows one news article in a WebView and handles the native side of that page: the paywall, font
 * size, full-screen video, bookmarks, audio state and read-article tracking. onCreate builds an
 * ArticlePresenter from the fragment arguments and onStart attaches it. The presenter then calls
 * back through ArticleView, first setWebViewConfigsAndInit and then loadArticle or openPushUrl,
 * which both go through loadUrl. A JsBridge lets the page report its article data. That report
 * updates the presenter and articleCard, then runs handlePaywall, which shows or hides the paywall
 * overlay. A broadcast receiver, registered per view and unregistered in onDestroyView, forwards
 * bookmark and audio events into the page as JavaScript.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.article

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import de.fenrevia.funke_newsapp.extensions.dpToPx
import de.fenrevia.funke_newsapp.extensions.isTablet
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
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.presentation.page.mycontent.read.ReadArticlesService
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment
import de.fenrevia.funke_newsapp.presentation.page.website.WebViewSkeletonManager
import de.fenrevia.funke_newsapp.util.ArticleHelper
import de.fenrevia.funke_newsapp.util.ConsentUtils
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.FunkeUtils
import de.fenrevia.funke_newsapp.util.HeaderHelper
import de.fenrevia.funke_newsapp.util.TrackingUtils
import de.fenrevia.funke_newsapp.util.Util

import timber.log.Timber

/**
 * Acts as the presenter's ArticleView, as the IWebView handed to CustomWebViewClient, and as the
 * JsBridgeParentData handed to JsBridge.
 */
class ArticleFragment : BaseFragment(), ArticleView, IWebView, View.OnClickListener, JsBridgeParentData {
    private lateinit var rootView: View
    /**
     * Stays null until onCreateView. Every use goes through safe calls, so methods invoked before
     * the view exists do nothing.
     */
    var webView: WebView? = null
    private var paywallContainer: View? = null
    private var skeletonView: View? = null
    private var paywallEmptySpace: Space? = null
    /**
     * Holds the callback from onShowCustomView so onHideCustomView can tell the WebView that the
     * full-screen video view is gone.
     */
    private var customWebChromeClientCallback: WebChromeClient.CustomViewCallback? = null
    private var presenter: ArticlePresenter? = null
    private var refreshBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Guards the one-time JsBridge and JavaScript interface setup for the current view.
     * onDestroyView resets it, so a recreated view gets its bridge again.
     */
    private var isWebViewInitialized = false
    /**
     * The skeleton is shown after a delay when a load starts. It is cleared when the bridge
     * reports the page OK or when onPageLoaded runs.
     */
    private val skeletonManager = WebViewSkeletonManager()
    /**
     * Scroll offset recorded when a video goes full screen. It is restored 300 ms after the video
     * is closed.
     */
    var webviewScrollPositionWhenVideoSetToFullscreen: Int = 0

    /**
     * Stays null until the page sends its article data through the bridge. onViewCreated may
     * therefore pass null to syncNavigationData.
     */
    var articleCard: ArticleCard? = null

    /**
     * Comes only from push-notification arguments. Fragments built with newInstance always return
     * null here and from shareUrl.
     */
    val pushedArticleTitle: String?
        get() = notificationDataFromArgument?.pushArticleTitle
    val shareUrl: String?
        get() = notificationDataFromArgument?.shareUrl

    /**
     * Phones get 60 dp of bottom padding on the root view, while tablets get none.
     */
    private fun adjustBottomPadding() {
        val paddingBottom =
            if (context?.isTablet() == true)
                0
            else
                60.dpToPx
        rootView.setPadding(
            rootView.paddingLeft,
            rootView.paddingTop,
            rootView.paddingRight,
            paddingBottom
        )
    }

    /**
     * Sets the paywall spacer height from the remote paywall settings. It falls back to
     * setDefaultPaywallHeight when the fragment is detached, when the settings are missing or when
     * anything throws.
     */
    private fun adjustPaywallHeight() {
        try {
            if (!isAdded || context == null) {
                setDefaultPaywallHeight()
                return
            }

            // Calculate the height based on the screen width and density
            val displayMetrics = resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels

            val funkeConfig = App.firebaseDataHolder?.config?.funkeConf
            val paywallSettings = funkeConfig?.paywallSettings

            if (paywallSettings == null) {
                setDefaultPaywallHeight()
                return
            }

            // The device counts as a phone when its width is below 600 dp. At density 2.0 the
            // limit is 1200 px, so a 1080 px wide screen uses phoneOffset. Wider screens pick the
            // landscape or portrait tablet offset.
            val targetHeight = when {
                // Phone
                screenWidth < 600 * displayMetrics.density -> paywallSettings.phoneOffset
                // Tablet in landscape
                context?.isTabletLandscape() == true -> paywallSettings.tabletLandOffset
                // Tablet in portrait
                else -> paywallSettings.tabletOffset
            }

            // The configured offset is used directly as the pixel height of the spacer, with no dp
            // conversion.
            paywallEmptySpace?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                targetHeight
            )
        } catch (e: Exception) {
            Timber.e(e, "Error adjusting paywall height")
            setDefaultPaywallHeight()
        }
    }

    /**
     * Read fresh from the arguments on every access. It is null for fragments created with
     * newInstance, which never store PUSH_NOTIFICATION_DATA.
     */
    private val notificationDataFromArgument: PushNotificationData?
        get() {
            arguments?.let {
                val pushData = it.getParcelable<PushNotificationData>(PUSH_NOTIFICATION_DATA)
                return pushData
            }
            return null
        }

    private val sharedPreferencesModule: SharedPreferencesModule?
        get() = App.getComponent().dataModule.sharedPreferencesModule

    /**
     * Removes the same listener instance that showPaywall added, so scroll mirroring stops
     * whenever the overlay is hidden.
     */
    private fun hidePaywall() {
        paywallContainer?.viewTreeObserver?.removeOnScrollChangedListener(onScrollChangedListener)
        paywallContainer?.visibility = View.GONE
    }

    /**
     * Applies the WebView clients and settings on every call, but adds the JavaScript bridge only
     * on the first call per view. It returns true only when it did that bridge setup.
     */
    private fun initWebView(userAgent: String): Boolean {
        val customWebViewClient = CustomWebViewClient(this, activity, presenter)
        webView?.webViewClient = customWebViewClient
        // Hands full-screen video to MainActivity. Console warnings and errors are forwarded to
        // tracking.
        webView?.webChromeClient = object : WebChromeClient() {
            // Hands the video callback and scroll restore only to a MainActivity host. Any other
            // host just gets the default behaviour.
            override fun onHideCustomView() {
                super.onHideCustomView()
                if (activity != null && activity is MainActivity) {
                    customWebChromeClientCallback?.onCustomViewHidden()
                    (activity as MainActivity).hideFullScreenVideoView()
                    webView?.let {
                        // Deferred by 300 ms so the scroll back runs after the full-screen view
                        // has been dismissed.
                        it.postDelayed({
                            it.scrollTo(0, webviewScrollPositionWhenVideoSetToFullscreen)
                        }, 300)
                    }
                }
            }

            // Only WARNING and ERROR messages are collected. A failure while filling the bundle is
            // printed, and the partial bundle is still logged.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING ||
                    consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR
                ) {
                    val webViewParams = Bundle()
                    try {
                        webViewParams.putString(
                            "error_type",
                            "onConsoleMessage"
                        )
                        webViewParams.putString(
                            "console_message",
                            consoleMessage.message()
                        )
                        webViewParams.putString(
                            "console_message_level",
                            consoleMessage.messageLevel().name
                        )
                        webViewParams.putString(
                            "console_message_src_id",
                            consoleMessage.sourceId()
                        )
                        webViewParams.putString(
                            "console_message_src_ln",
                            consoleMessage.lineNumber().toString()
                        )
                        webViewParams.putString(
                            "article_id",
                            arguments?.getString(ARTICLE_ID)
                        )
                        webViewParams.putString(
                            "article_url",
                            arguments?.getString(ARTICLE_URL)
                        )
                        webViewParams.putString(
                            "article_title",
                            arguments?.getString(ARTICLE_TITLE)
                        )
                        webViewParams.putString(
                            "userAgent",
                            webView?.getSettings()?.getUserAgentString()
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    logWebViewError(webViewParams)
                }
                return super.onConsoleMessage(consoleMessage)
            }
            // Records the callback and the current scrollY before the video takes over, so
            // onHideCustomView can restore both.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                if (activity != null && activity is MainActivity) {
                    customWebChromeClientCallback = callback
                    if (view != null) {
                        (activity as MainActivity).showFullScreenVideoView(view)
                    }
                    webviewScrollPositionWhenVideoSetToFullscreen = webView?.scrollY ?: 0;
                }
            }
        }
        // Third-party cookies are enabled for this WebView. The font-size cookie set in
        // setCookieForFontSize relies on the same CookieManager.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        CookieSyncManager.createInstance(webView?.getContext()).sync()
        webView?.settings?.let {
            // Appends the given agent to the WebView's default string with a single space. For
            // example, a default "D" plus "A" becomes "D A". Because this runs on every call,
            // repeated calls on the same view append the agent again.
            val customUserAgent = String.format("%s %s", it.userAgentString, userAgent)
            it.userAgentString = customUserAgent
        }
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        // Whether pinch zoom is supported depends on the build flavor. The on-screen zoom buttons
        // are always hidden by setDisplayZoomControls(false).
        webView?.settings?.setSupportZoom(FlavorConfigurator.configuration().supportsArticleContentZoom())
        webView?.settings?.setBuiltInZoomControls(true)
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.loadsImagesAutomatically = true
        webView?.settings?.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        webView?.settings?.allowContentAccess = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.setDisplayZoomControls(false)

        // Settings above are reapplied on repeat calls. Everything below runs once per view.
        if(isWebViewInitialized){
            return false;
        }
        isWebViewInitialized = true
        // The lambdas, in order: run a script in the page, load a URL through loadUrl, reattach
        // the presenter, report the page OK to the skeleton manager, two no-op callbacks, receive
        // the article data, and receive a bookmark change.
        val jsFace = JsBridge(this,
                { script -> webView?.evaluateJavascript(script, { Timber.d("Js operation finished") }) },
                { url -> loadUrl(url) },
                { presenter?.attach(this@ArticleFragment) },
                { skeletonManager.onPageOkReceived(skeletonView) },
                { },
                { },
                { js -> try {
                    // Builds an ArticleCard from the bridge payload, using the WebView's original
                    // URL. The ressortId argument is copied onto the card, or an empty string when
                    // there is none.
                    val article = FunkeUtils.transformJSBridgeArticleData(js, webView?.originalUrl.orEmpty())
                    val ressortId = arguments?.getString(RESORT_ID) ?: ""
                    article.ressortId = ressortId
                    presenter?.articleId = js.id
                    presenter?.articleTitle = article.title
                    presenter?.setArticleUrl(article.articleUrl)
                    presenter?.setShareUrl(article.shareUrl)
                    presenter?.setArticlePublishDate(article.publishDate)
                    // Once the page reports a premium article, the presenter's type becomes
                    // PREMIUM_ARTICLE, so the handlePaywall call that follows can show the
                    // paywall.
                    presenter?.articleType = if (article.isPremium) PREMIUM_ARTICLE else NOT_PREMIUM_ARTICLE
                    this.articleCard = article
                    handlePaywall()
                    maybeAddReadArticle()
                    (activity as? MainActivity)?.syncNavigationData(article)
                } catch (e: Exception) {
                    Timber.e(e)
                } },
                {
                    is_bookmarked, article_id -> try {
                        // Posts the change from the top of the view hierarchy so listeners
                        // elsewhere on screen can update. Failures are only printed.
                        BookmarkEventListener.postBookmarkChange(rootView.rootView, is_bookmarked, article_id)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            )

        // These names are the global objects the page's JavaScript calls. Note that the bookmarks
        // handler is exposed as "bookmarkHandler".
        webView?.addJavascriptInterface(jsFace.audioHandler, "audioHandler")
        webView?.addJavascriptInterface(jsFace.nativeScreenHandler, "nativeScreenHandler")
        webView?.addJavascriptInterface(jsFace.navigationHandler, "navigationHandler")
        webView?.addJavascriptInterface(jsFace.statusHandler, "statusHandler")
        webView?.addJavascriptInterface(jsFace.toolHandler, "toolHandler")
        webView?.addJavascriptInterface(jsFace.bookmarksHandler, "bookmarkHandler")

        webView?.let {
            Snowplow.subscribeToWebViewEvents(it)
        }

        return true
    }

    private fun loadUrl(url: String) {
        try {
            // Sets the stored font size as a cookie before the request goes out, so the first
            // response can already use it. ArticleFontType.Medium is the default when nothing is
            // stored.
            if (sharedPreferencesModule != null) {
                val articleFontSize = sharedPreferencesModule?.getLongSynchronously(
                    "key_article_font_size",
                    ArticleFontType.Medium.`val`.toLong()
                )
                if (articleFontSize != null) {
                    setCookieForFontSize(url, articleFontSize.toInt())
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        // When the view is gone nothing is loaded, and the paywall and skeleton are left
        // untouched.
        if (webView != null) {
            val dataModule = App.getComponent().dataModule
            val userRepository = dataModule.userRepository
            val config = App.getFirebaseDataHolder().config
            var plusSubscriberString: String? = null
            val plusSubscriberParam = config.plusSubscriberArticleParam
            // The plus-subscriber parameter is added only when the remote parameter is non-empty
            // and the current user is subscribed. For a parameter "p" the string is
            // "plusSubscriber=p", passed to Util.maybeAddParameter.
            if (userRepository != null && plusSubscriberParam != null && plusSubscriberParam.length > 0) {
                val user = dataModule.userRepository.currentUser
                if (user != null && user.isSubscribed) {
                    plusSubscriberString = "plusSubscriber=$plusSubscriberParam"
                }
            }
            val cachedConsentString: String = ConsentUtils.getCachedConsentString()
            val urlWithPlus: String? =
                if (plusSubscriberString != null) Util.maybeAddParameter(url, plusSubscriberString) else url
            // Attaches the cached consent string with Util.addAnchor after the subscriber
            // parameter, then applies addParametersToUrl.
            val urlWithConsent = Util.addAnchor(urlWithPlus, cachedConsentString)
            val finalUrl = urlWithConsent.addParametersToUrl()
            webView?.loadUrl(finalUrl, HeaderHelper.getCommonHeaders())
            // Runs the paywall check before the page reports anything. At this point it relies on
            // the articleType given to the presenter and on any push data.
            handlePaywall()
            // Show skeleton with delay if no content is received
            skeletonManager.showSkeletonWithDelay(skeletonView)
        }
    }

    /**
     * Sends the bundle to tracking only in flavors that enable WebView error tracking.
     */
    private fun logWebViewError(webViewParams: Bundle) {
        if (FlavorConfigurator.configuration().trackWebViewErrors()) {
            val trackingRepository = App.getComponent().dataModule.trackingRepository
            trackingRepository.trackEvent(
                "ArticleScreen",
                "article_webview",
                webViewParams
            )
        }
    }

    /**
     * Adds the current card to the read list at most once. The check uses the id and URL, and
     * cards without an articleId are skipped.
     */
    private fun maybeAddReadArticle() {
        try { // add to list of read articles:
            val readArticlesService = ReadArticlesService
            articleCard?.let { card ->
                val id = card.articleId
                if (id != null && !readArticlesService.isAdded(id, card.articleUrl)) {
                    readArticlesService.addArticle(card)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Registers on the Application context, so the receiver outlives this view until onDestroyView
     * unregisters it. Calling this again before that would replace the reference and leave the
     * earlier receiver registered.
     */
    private fun registerActionReceiver() {
        refreshBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    val action = intent.action
                    if (action != null) {
                        // Pushes the full bookmark id string into the page.
                        if (action == "actionSetBookmarks") {
                            val ids = BookmarkService.getBookmarkString()
                            webView?.evaluateJavascript(
                                Native2Web.Bookmarks.setAllBookmarks(ids)
                            ) { }
                        } else if (action == "actionAudioStarted" || action == "actionAudioStopped") {
                            // Audio events without an "audioId" extra are ignored. The action name
                            // decides whether the page is told the audio started or stopped.
                            var audioId: String? = null
                            if (intent.extras != null) {
                                audioId = intent.extras!!.getString("audioId")
                            }
                            if (audioId != null) {
                                val working = intent.action == "actionAudioStarted"
                                val jsNotify = if (working)
                                    Native2Web.Audio.started(audioId)
                                else
                                    Native2Web.Audio.stopped(audioId)
                                webView?.evaluateJavascript(jsNotify) { }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
        // receiver for bookmarks and audio state update
        val intentFilter = IntentFilter()
        intentFilter.addAction("actionSetBookmarks")
        intentFilter.addAction("actionAudioStarted")
        intentFilter.addAction("actionAudioStopped")
        // On API 33 and above the receiver is registered as not exported, so it only receives
        // broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getApplication().registerReceiver(
                refreshBroadcastReceiver, intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            App.getApplication().registerReceiver(refreshBroadcastReceiver, intentFilter)
        }
    }

    /**
     * Writes "pp_fs=<id>" for the URL, for example "pp_fs=2". It returns false when the URL is
     * null, in which case no cookie is set.
     */
    private fun setCookieForFontSize(webUrl: String?, fontSizeOptionId: Int): Boolean {
        var success = false
        val cookieManager = CookieManager.getInstance()
        if (cookieManager != null) {
            if (webUrl != null) {
                cookieManager.setAcceptThirdPartyCookies(webView, true)
                cookieManager.setCookie(webUrl, "pp_fs=" + fontSizeOptionId)
                success = true
            }
        }
        return success
    }

    private fun setDefaultPaywallHeight() {
        // The fallback is 700 dp, for example 2100 px at density 3.0. If resources report no
        // density, a density of 1 is used.
        paywallEmptySpace?.let { space ->
            val defaultHeight = (700 * (resources?.displayMetrics?.density ?: 1f)).toInt()
            space.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                defaultHeight
            )
        }
    }

    /**
     * Returning early while the overlay is visible keeps a second PaywallFragment from being
     * added.
     */
    private fun showPaywall() {
        if (paywallContainer?.visibility == View.VISIBLE) return
        val paywallFragment = PaywallFragment.newInstance(
            arguments?.getString(ARTICLE_ID),
            arguments?.getString(ARTICLE_TITLE),
            arguments?.getString(ARTICLE_TITLE),
            arguments?.getString(SHARE_URL),
            arguments?.getInt(ARTICLE_POSITION) ?: 0
        )
        // Replaces the fragment's arguments with a bundle that only holds isFromBookmarks=false.
        val args = Bundle()
        args.putBoolean("isFromBookmarks", false) // Articles here are never from bookmarks
        paywallFragment.arguments = args

        paywallContainer?.visibility = View.VISIBLE

        // When the content container is not found, the overlay is still made visible, but no
        // PaywallFragment is added.
        val containerId = paywallContainer?.findViewById<View>(R.id.paywall_content_container)?.id
        containerId?.let {
            // commitNow attaches the PaywallFragment right away, before the scroll listener below
            // is added.
            childFragmentManager.beginTransaction()
                .add(it, paywallFragment)
                .commitNow()
        }

        // From here on, scrolling inside the overlay is mirrored onto the WebView by
        // onScrollChangedListener.
        paywallContainer?.viewTreeObserver?.addOnScrollChangedListener(onScrollChangedListener)
    }

    /**
     * Access means either a subscribed current user or an in-app purchase recorded in
     * ConfigurationManager. Any exception counts as no access.
     */
    private fun userHasAccess(): Boolean {
        try {
            val dataModule = App.getComponent().dataModule
            val user = dataModule.userRepository.currentUser
            if ((user != null && user.isSubscribed) || ConfigurationManager.getInstance()
                    .userHasInAppPurchase
            ) {
                return true
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return false
    }

    override fun changeArticleFontSize() {
        naActivity().openFragmentBottomInBottomOut(ArticleFontManageFragment())
    }

    override fun close() {
        activity?.onBackPressed()
    }

    override fun draw(articleViewModel: ArticleViewData) {
    }

    /**
     * A paywall switched off in remote config always hides the overlay. Otherwise the overlay
     * shows only for premium articles and users without access. For example, a non-subscriber on
     * an article of type "premium" sees the paywall, while a subscriber does not.
     */
    fun handlePaywall() {
        val paywallDisabled = App.getFirebaseDataHolder().config.paywallDisabled

        if (paywallDisabled) {
            hidePaywall()
            return
        }

        // An article counts as premium if either the presenter's type or the push data says so.
        val isPremium = presenter?.articleType == PREMIUM_ARTICLE ||
                (notificationDataFromArgument?.isPremium == true)
        try {
            // Article is premium
            if(!userHasAccess() && isPremium){
                showPaywall()
            }else{
                hidePaywall()
            }
        } catch (e: Exception) {
            Timber.e(e)
            hidePaywall()
        }
    }

    override fun hideProgresBar() {}
    /**
     * RESSORT_ID and RESORT_ID hold the same key, so this reads the value written by newInstance.
     */
    override fun getRessortId(): String? =
        arguments?.getString(RESSORT_ID)

    override fun loadArticle(url: String) {
        loadUrl(url)
    }

    /**
     * Uses a plain cast, so a host activity that is not a BaseActivity would throw here.
     */
    override fun loadUrlInModal(url: String, showPaywallForLinkedArticle: Boolean) {
        val activity = activity as BaseActivity?
        activity?.openLinkInModal(url, showPaywallForLinkedArticle)
    }

    override fun onClick(view: View) {
        presenter?.onClick(Clickable(view.id, view.getTag()))
    }

    /**
     * Builds the presenter once per fragment instance, from the arguments. The view-related calls
     * start later, when onStart attaches it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate %s -", this)
        // A non-empty PUSH_URL argument takes priority. Otherwise the push URL comes from the
        // notification data.
        val pushUrl = arguments?.getString(PUSH_URL)?.takeIf { it.isNotEmpty() }
            ?: notificationDataFromArgument?.pushUrl

        presenter = ArticlePresenter(
            arguments?.getString(ARTICLE_ID),
            arguments?.getString(ARTICLE_TITLE),
            arguments?.getString(ARTICLE_TYPE),
            arguments?.getString(ARTICLE_PUBLISH_DATE),
            arguments?.getString(ARTICLE_MODIFICATION_DATE),
            arguments?.getString(RESORT_TITLE),
            pushUrl,
            arguments?.getString(ARTICLE_URL),
            arguments?.getString(SHARE_URL)
        )
    }

    /**
     * Looks up the views the other methods use, and registers the bookmark and audio receiver once
     * per view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_article, container, false)
        webView = rootView.findViewById<WebView>(R.id.article_web_view)
        paywallContainer = rootView.findViewById<View>(R.id.paywall_container)
        skeletonView = rootView.findViewById<View>(R.id.skeleton_view)
        paywallEmptySpace = rootView.findViewById(R.id.paywall_empty_space)
        showProgresBar()
        // Initialize APM start for this article
        val articleId = (view?.hashCode() ?: 0).toString()
        App.getApplication().appMonitor.onArticleOpened(articleId)
        // register web view actions
        registerActionReceiver()

        adjustBottomPadding()

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.setArticleFontSizeHandledOnInitialLoad(false)
    }

    override fun onDestroyView() {
        skeletonManager.cleanup()
        // Unregistering here pairs with registerActionReceiver in onCreateView. Clearing the
        // reference keeps a later teardown from unregistering it twice.
        refreshBroadcastReceiver?.let { App.getApplication().unregisterReceiver(it) }
        refreshBroadcastReceiver = null
        // Lets the next view rebuild the JavaScript bridge in initWebView.
        isWebViewInitialized = false
        super.onDestroyView()
        presenter?.setArticleFontSizeHandledOnInitialLoad(false)
    }

    /**
     * Called through IWebView when a page finishes loading. It reports the article to the app
     * monitor and tells the parent pager whether the URL is an article.
     */
    override fun onPageLoaded(currentlyFinishingUrl: String) {
        val articleId = (view?.hashCode() ?: 0).toString()
        App.getApplication().appMonitor.articleDisplayed(articleId)
        (parentFragment as? ArticlePagerFragment)?.let { if (ArticleHelper.isArticleUrl(currentlyFinishingUrl)) it.onArticleUrl() else it.onNonArticleUrl() }
        // Font size is pushed into the page only once per cycle. onStop, onDestroyView and
        // onDestroy reset the flag, so the size is reapplied after a restart.
        if (presenter != null && !presenter!!.isArticleFontSizeHandledOnInitialLoad) {
            presenter?.setArticleFontSizeHandledOnInitialLoad(true)
            if (sharedPreferencesModule != null) {
                val articleFontSize = sharedPreferencesModule?.getLongSynchronously(
                    "key_article_font_size",
                    ArticleFontType.Medium.`val`.toLong()
                )
                if (articleFontSize != null) {
                    setArticleFontSize(articleFontSize.toInt())
                }
            }
        }
        // Hides the skeleton once a page finishes, whether or not the bridge reported the page OK.
        if (skeletonView != null && skeletonView!!.visibility == View.VISIBLE) {
            skeletonView?.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves the scroll position with the push URL as its key. For articles without a push URL
        // the stored key is null, so nothing is restored later.
        webView?.let { webView ->
            context?.getSharedPreferences("ArticleFragmentPrefs", Context.MODE_PRIVATE)
                ?.edit()
                ?.let { editor ->
                    editor.putInt("x", webView.scrollX)
                    editor.putInt("y", webView.scrollY)
                    editor.putString("articleId", notificationDataFromArgument?.pushUrl)
                    editor.apply()
                }
        }
        // Pauses the WebView after its scroll position has been saved.
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("ArticleScreen")
        webView?.onResume()
        presenter?.trackRessort()
    }

    /**
     * Attaching the presenter here is what starts the presenter's calls back into this fragment.
     * onStop detaches it again.
     */
    override fun onStart() {
        super.onStart()
        presenter?.attach(this)
    }

    override fun onStop() {
        presenter?.detach()
        super.onStop()
        // Runs after detach, so the font size is reapplied on the next page load after the
        // fragment restarts.
        presenter?.setArticleFontSizeHandledOnInitialLoad(false)
    }

    /**
     * Copies the overlay's vertical scroll onto the WebView, so the article underneath moves with
     * the paywall. The same instance is added and removed so the removal works.
     */
    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        webView?.let { wv ->
            val scrollY = paywallContainer!!.scrollY
            wv.scrollTo(0, scrollY)
        }
    }

    /**
     * Restores a scroll position saved in onPause only when its key matches this fragment's push
     * URL, then clears the saved values.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sharedPreferences =
            context?.getSharedPreferences("ArticleFragmentPrefs", Context.MODE_PRIVATE)
        val x = sharedPreferences?.getInt("x", 0) ?: 0
        val y = sharedPreferences?.getInt("y", 0) ?: 0
        val articleId = sharedPreferences?.getString("articleId", null)
        val pushUrl = notificationDataFromArgument?.pushUrl
        if (articleId != null && articleId == pushUrl) {
            // Posted so the scroll runs after the WebView has been laid out.
            webView?.post {
                webView?.scrollTo(x, y)
                context?.getSharedPreferences("ArticleFragmentPrefs", Context.MODE_PRIVATE)?.edit()
                    ?.clear()?.apply()
            }
        }

        (activity as? MainActivity)?.syncNavigationData(articleCard)
        adjustPaywallHeight()
    }

    override fun openHome() {
        try {
            naActivity().popToFragment(MainFragment::class.java.name)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The styles config is not used here. The URL is loaded like any other article.
     */
    override fun openPushUrl(pushUrl: String, articleStylesConfig: ConfigurationManager.ArticleStylesConfig) {
        loadUrl(pushUrl);
    }

    /**
     * Only ever hides the paywall, once access has been gained. It never shows it.
     */
    override fun refreshContent() {
        if (userHasAccess()) {
            hidePaywall()
        }
    }

    /**
     * Updates the cookie for the current URL first. JavaScript is called only if the page defines
     * fontSizeChanged.
     */
    override fun setArticleFontSize(fontSizeOptionId: Int) {
        val bindedWebViewCurrentUrl = webView?.url
        val isCookieSet = setCookieForFontSize(bindedWebViewCurrentUrl, fontSizeOptionId)
        // evaluateJavascript hands back the result as a JSON string, so a defined function is
        // reported as "true".
        webView?.evaluateJavascript(
            "typeof fontSizeChanged == 'function'"
        ) { result ->
            if (result.equals("true", ignoreCase = true)) {
                val jsFuntion = "fontSizeChanged(${fontSizeOptionId})"
                webView?.evaluateJavascript(
                    jsFuntion
                ) { s -> println("onReceiveValue $s for url: $bindedWebViewCurrentUrl") }
            }
        }
    }

    /**
     * The cookie config is not used here. The return value is the one from initWebView.
     */
    override fun setWebViewConfigsAndInit(
        userAgent: String,
        cookieConfig: ConfigurationManager.CookieConfig
    ): Boolean {
        return initWebView(userAgent)
    }

    override fun shareUrl(url: String) {
        val activity = activity as? MainActivity
        activity?.share(
            url,
            getString(R.string.share_article_title),
        )
    }

    override fun showProgresBar() {}

    override fun webViewClientHideProgress() {
    }

    override fun webViewClientShowProgress() {
    }

    /**
     * Argument keys, shared with the presenter and the PaywallFragment setup.
     */
    companion object {
        const val ARTICLE_ID: String = "articleId"
        const val ARTICLE_TITLE: String = "articleTitle"
        const val ARTICLE_TYPE: String = "articleType"
        const val ARTICLE_POSITION: String = "articlePosition"
        const val ARTICLE_PUBLISH_DATE: String = "articlePublishDate"
        const val ARTICLE_MODIFICATION_DATE: String = "articleModificationDate"
        /**
         * Shares its key with ARTICLE_TITLE. In newInstance the topic is written after the title,
         * so the stored title value is the card's topic.
         */
        const val ARTICLE_TOPIC: String = ARTICLE_TITLE // same as title
        const val ARTICLE_URL: String = "articleUrl"
        const val ARTICLE_CARD: String = "articleCard"
        const val PREMIUM_ARTICLE: String = "premium"
        private const val NOT_PREMIUM_ARTICLE: String = "not_premium"
        const val REFERER: String = "Referer"
        const val PUSH_NOTIFICATION_DATA: String = "pushNotificationData"
        const val PUSH_URL: String = "url"
        /**
         * Same key as RESSORT_ID. Both read and write the same argument.
         */
        const val RESORT_ID: String = "ressortId"
        const val RESORT_TITLE: String = "resortTitle"
        const val SHOW_PAYWALL: String = "show_paywall"

        private const val ARTICLE_PREFS: String = "ArticleFragmentPrefs"

        private const val SHOULD_LAUNCH_IN_PAGER = "shouldLaunchInPager"

        const val RESSORT_ID: String = "ressortId"
        const val SHARE_URL: String = "share"

        /**
         * Stores the card both as JSON and as single fields. The presenter and the paywall read
         * the single fields.
         */
        fun newInstance(articleCard: ArticleCard, resortId: String?, resortTitle: String?, articlePosition: Int, showPaywall: Boolean): ArticleFragment {
            val args = Bundle()
            args.putString(ARTICLE_CARD, Gson().toJson(articleCard))
            args.putString(ARTICLE_ID, articleCard.articleId)
            args.putString(ARTICLE_TITLE, articleCard.title)
            args.putString(ARTICLE_TOPIC, articleCard.topic)
            args.putString(
                ARTICLE_TYPE, if (articleCard.isPremium)
                PREMIUM_ARTICLE else NOT_PREMIUM_ARTICLE
            )
            args.putString(ARTICLE_PUBLISH_DATE, articleCard.publishDate)
            args.putString(ARTICLE_MODIFICATION_DATE, articleCard.updatedAt)
            args.putString(ARTICLE_URL, articleCard.articleUrl)
            args.putString(RESSORT_ID, resortId)
            args.putString(RESORT_TITLE, resortTitle)
            args.putInt(ARTICLE_POSITION, articlePosition)
            args.putBoolean(SHOULD_LAUNCH_IN_PAGER, true)
            args.putString(SHARE_URL, articleCard.shareUrl)
            args.putBoolean(SHOW_PAYWALL, showPaywall)

            val fragment = ArticleFragment()
            fragment.arguments = args
            Timber.d("newInstance %s -", fragment)
            return fragment
        }

        /**
         * Stores only the push data. Every other argument read by this fragment is therefore null,
         * and those values come from the push data or are filled in later by the page.
         */
        fun newInstanceForPush(data: PushNotificationData?): ArticleFragment {
            val args = Bundle()
            val fragment = ArticleFragment()
            args.putParcelable(PUSH_NOTIFICATION_DATA, data)
            fragment.arguments = args
            Timber.d("newInstance %s -", fragment)
            return fragment
        }
    }
}
