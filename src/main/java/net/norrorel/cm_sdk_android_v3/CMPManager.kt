/*
 * Opening builds a dialog around the WebViewManager's WebView and loads a URL made from the URL
 * config and the use case. The WebViewManager reports back through the delegate methods here,
 * which close the dialog and pass the results on to the app's CMPManagerDelegate. Consent
 * questions parse the JSON kept by the preferences service anew on each call.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.content.Context
import android.util.Log
import java.lang.ref.WeakReference

/**
 * Entry of the SDK: shows the consent layer for the configured code id, stores what the layer hands
 * back and answers consent questions from the stored consent.
 */
class CMPManager private constructor(
    private val context: Context,
    private val urlConfig: UrlConfig,
    private val layerConfig: ConsentLayerUIConfig
) : WebViewManagerDelegate, NetworkMonitorDelegate {

    private val userPreferences: CMPUserPreferencesService = CMPUserPreferencesServiceImpl(context)
    private val networkMonitor = NetworkMonitor(context)
    private val webViewManager = WebViewManager(userPreferences = userPreferences, networkMonitor = networkMonitor)
    /**
     * The reference is weak so the process-wide instance keeps no finished activity alive.
     * getInstance does not set it, so opening fails until setActivity is called.
     */
    private var activityRef = WeakReference<Activity>(null)
    private var consentLayerDialog: ConsentLayerDialog? = null
    private var delegate: CMPManagerDelegate? = null

    override var onClickLinkCallback: OnClickLinkCallback? = null
        private set

    init {
        webViewManager.delegate = this
        networkMonitor.delegate = this
        networkMonitor.startMonitoring()
    }

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun setOnClickLinkCallback(callback: OnClickLinkCallback) {
        onClickLinkCallback = callback
    }

    /**
     * Opens the layer unless a valid consent is stored, which then goes to the delegate as a received
     * one does; a service change opens it in any case. The completion tells whether the layer could
     * be shown, the consent itself goes to the delegate.
     */
    fun checkAndOpen(isServiceChange: Boolean, completion: (Result<Unit>) -> Unit) {
        if (!isServiceChange && hasValidConsent()) {
            // hasValidConsent has just parsed this stored JSON, so first is non-null here.
            webViewManager.handleConsentMessage(userPreferences.getConsentData().first!!)
            completion(Result.success(Unit))
            return
        }
        openLayer(UseCase.VERIFY_CONSENT_ON_INITIALIZE, completion)
    }

    fun forceOpen(completion: (Result<Unit>) -> Unit) {
        openLayer(UseCase.OPEN_CONSENT, completion)
    }

    /**
     * Null while no consent is stored.
     */
    fun exportCMPInfo(): String? = storedConsent()?.exportCMPInfo()

    fun getStatusForVendor(id: String): ConsentStatus =
        storedConsent()?.getStatusForVendor(id) ?: ConsentStatus.CHOICE_DOESNT_EXIST

    /**
     * A stored consent counts only when it parses and carries a non-empty consent string.
     */
    private fun hasValidConsent(): Boolean = storedConsent()?.hasUserChoice() == true

    private fun storedConsent(): CMPConsentModel? =
        userPreferences.getConsentData().first?.let { CMPConsentModel.fromJson(it) }

    private fun openLayer(useCase: UseCase, completion: (Result<Unit>) -> Unit) {
        val activity = activityRef.get()
        if (activity == null) {
            completion(Result.failure(IllegalStateException("No activity to show the consent layer")))
            return
        }
        try {
            // A layer that is still open is dismissed first, so at most one dialog is on screen.
            // Its reference is overwritten without a didCloseConsentLayer call.
            consentLayerDialog?.dismiss()
            // The dialog is shown first: its container creates the WebView that the URL is loaded into.
            consentLayerDialog = ConsentLayerDialog(activity, layerConfig, WebViewContainer(webViewManager), webViewManager)
                .also { it.show() }
            val url = CMPUrlBuilder.build(
                CMPUrlParams(
                    id = urlConfig.id,
                    domain = urlConfig.domain,
                    useCase = useCase,
                    language = urlConfig.language,
                    appName = urlConfig.appName
                )
            )
            // A failed load closes the layer again, and the delegate gets didCloseConsentLayer if
            // the layer was still showing.
            webViewManager.loadConsentURL(url, useCase) { result ->
                result.onFailure { closeLayer() }
            }
            // Success is reported as soon as the load has started, before the page answers. A
            // later load failure shows up only through didCloseConsentLayer.
            completion(Result.success(Unit))
        } catch (e: Exception) {
            // Errors from creating or showing the dialog, building the URL or starting the load
            // all end as a failed completion instead of propagating.
            Log.e("CMPManager", "Opening the consent layer failed", e)
            completion(Result.failure(e))
        }
    }

    private fun closeLayer() {
        // Only a dialog still on screen leads to didCloseConsentLayer, and the reference is
        // cleared either way.
        if (consentLayerDialog?.isShowing() == true) {
            consentLayerDialog?.dismiss()
            delegate?.didCloseConsentLayer()
        }
        consentLayerDialog = null
    }

    override fun didReceiveConsentMessage(consent: String, jsonObject: Map<String, Any?>) {
        closeLayer()
        // The dialog closes before the delegate hears of the consent. Entries with null values are
        // dropped to fit the delegate's non-null map, e.g. a to 1 and b to null arrive as a to 1.
        delegate?.didReceiveConsent(consent, jsonObject.mapNotNull { (key, value) -> value?.let { key to it } }.toMap())
    }

    override fun didReceiveOpenMessage() {
        delegate?.didShowConsentLayer()
    }

    override fun didReceiveError(error: String) {
        delegate?.didReceiveError(error)
    }

    override fun networkStatusDidChange(isConnected: Boolean) {
        // A layer that could not load while offline is loaded again once a network is back.
        if (isConnected && consentLayerDialog?.isShowing() == true) {
            webViewManager.performRetry { success -> Log.d("CMPManager", "Reload after reconnect: $success") }
        }
    }

    companion object {
        @Volatile
        private var instance: CMPManager? = null

        /**
         * One manager per application and configuration; the delegate is replaced on every call.
         */
        fun getInstance(
            activity: Activity,
            urlConfig: UrlConfig,
            layerConfig: ConsentLayerUIConfig,
            delegate: CMPManagerDelegate
        ): CMPManager = synchronized(this) {
            // A cached manager is reused only for the same application context and a URL config
            // equal to the cached one. The layer config is not compared, so a call with a new
            // layer config and an unchanged URL config keeps the old one. The delegate is set
            // outside the lock on whichever manager is returned.
            instance?.takeIf { it.context == activity.applicationContext && it.urlConfig == urlConfig }
                ?: CMPManager(activity.applicationContext, urlConfig, layerConfig).also { instance = it }
        }.also { it.delegate = delegate }
    }
}
