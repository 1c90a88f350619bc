/*
 * Connects the app's consent interface to a consent-management SDK. createInstance must run first.
 * It builds the SDK manager for the live or staging code ID, registers this object as the SDK
 * delegate and checks at once whether the consent layer must be shown. Results reach the app
 * through currentCallback, which createInstance sets and openConsentScreen replaces. The delegate
 * methods and both open paths report into whichever callback is current at that moment. Until
 * createInstance runs, cmpManager is null, so queries return null or false and open calls do
 * nothing.
 */
package de.fenrevia.funke_newsapp.consentmanager

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.webkit.WebView
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.flavor.CMPResult
import de.fenrevia.funke_newsapp.flavor.CMPResultCallback
import de.fenrevia.funke_newsapp.flavor.ConsentManagement
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import net.norrorel.cm_sdk_android_v3.CMPManager
import net.norrorel.cm_sdk_android_v3.CMPManagerDelegate
import net.norrorel.cm_sdk_android_v3.ConsentLayerUIConfig
import net.norrorel.cm_sdk_android_v3.ConsentStatus
import net.norrorel.cm_sdk_android_v3.UrlConfig
import timber.log.Timber

class ConsentProvider() : ConsentManagement, CMPManagerDelegate {

    private var cmpManager: CMPManager? = null
    private var applicationContext: Context? = null
    /**
     * This callback is shared by every path that reports a result. The last caller of
     * createInstance or openConsentScreen receives all later delegate events.
     */
    private var currentCallback: CMPResultCallback? = null

    override fun createInstance(
        activity: Activity,
        callback: CMPResultCallback?,
    ) {
        // The staging flag only chooses which code ID is sent. The server domain is the same for
        // live and staging.
        val isStaging =
            App.getComponent().dataModule.sharedPreferencesModule.getBooleanSynchronously("isStaging")
        val params = FlavorConfigurator.configuration().consentManagerInitParams()
        val codeId = if (isStaging) params.codeIdStaging else params.codeIdLive
        val domain = params.serverDomain
        val urlConfig = UrlConfig(
            id = codeId,
            domain = domain,
            language = "DE",
            appName = activity.getString(R.string.app_name),
        )
        val consentLayerConfig = ConsentLayerUIConfig(
            position = ConsentLayerUIConfig.Position.FULL_SCREEN,
            backgroundStyle = ConsentLayerUIConfig.BackgroundStyle.dimmed(
                color = Color.BLACK,
                alpha = 0.5f,
            ),
            cornerRadius = 10f,
        )
        // The callback is stored before getInstance and checkAndOpen run, so delegate events and
        // failures raised during setup already reach it.
        applicationContext = activity.applicationContext
        currentCallback = callback
        cmpManager = CMPManager.getInstance(
            activity = activity,
            urlConfig = urlConfig,
            layerConfig = consentLayerConfig,
            delegate = this,
        )
        cmpManager?.setActivity(activity)
        // Both helpers work on cmpManager through safe calls. They must come after it is assigned,
        // or they silently do nothing.
        setOnLinkClickListener()
        checkAndOpenConsentLayer()
    }

    private fun checkAndOpenConsentLayer() {
        // Success is not reported here, only failure. The Seen result comes through
        // didReceiveConsent instead.
        cmpManager?.checkAndOpen(isServiceChange = false) { result ->
            result.onFailure { error ->
                Timber.tag(ConsentProvider::class.java.simpleName)
                    .e("Check and open consent layer failed with error: $error")
                currentCallback?.onResult(CMPResult.Error)
            }
        }
    }

    override fun openConsentScreen(
        context: Context,
        callback: CMPResultCallback?,
    ) {
        // Open consent layer manually and receive callback
        currentCallback = callback
        // If createInstance has not run, cmpManager is null and this callback is never invoked.
        cmpManager?.forceOpen { result ->
            if (result.isSuccess) {
                currentCallback?.onResult(CMPResult.Seen)
            }
            result.onFailure { error ->
                Timber.tag(ConsentProvider::class.java.simpleName)
                    .e("Check and open consent layer failed with error: $error")
                currentCallback?.onResult(CMPResult.Error)
            }
        }
    }

    /**
     * Returns null until createInstance has built the manager.
     */
    override fun getCMPParameter(): String? {
        return cmpManager?.exportCMPInfo()
    }

    override fun onCmpStringReady(onReady: Runnable?) {
        // Each call starts a new main-thread scope that nothing cancels.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            var time = 0L
            // Poll until the CMP info is available or the wait time runs out
            withTimeoutOrNull(TimeUnit.SECONDS.toMillis(10)) {
                // Checks every 500 ms. For example, if the info appears after 1.2 s, the checks at
                // 0, 0.5 and 1.0 s find null and the check at 1.5 s ends the loop. The counter and
                // the 10 s timeout set the same limit.
                while (getCMPParameter() == null && time < TimeUnit.SECONDS.toMillis(10)) {
                    delay(500)
                    time += 500
                }
            }
            // Runs whether or not the info arrived, so callers must still handle a null
            // getCMPParameter.
            onReady?.run()
        }
    }

    override fun isFirebaseAnalyticsTrackingActivated(): Boolean {
        // The first element of the pair is used as the vendor ID. Without configured params,
        // tracking counts as off.
        FlavorConfigurator.configuration().consentManagerFirebaseAnalyticsParams()?.let { params ->
            return when (cmpManager?.getStatusForVendor(params.first)) {
                // Only an explicit GRANTED turns tracking on. A missing manager or an unanswered
                // choice counts as denied.
                null, ConsentStatus.CHOICE_DOESNT_EXIST, ConsentStatus.DENIED -> false
                ConsentStatus.GRANTED -> true
            }
        }
        return false
    }

    override fun isSnowplowTrackingActivated(): Boolean {
        try {
            // Any exception while reading the remote config or querying the vendor is logged and
            // treated as no consent.
            App.getFirebaseDataHolder().config.initParams?.snowplow?.let {
                return when (cmpManager?.getStatusForVendor(it.vendorId)) {
                    null, ConsentStatus.CHOICE_DOESNT_EXIST, ConsentStatus.DENIED -> false
                    ConsentStatus.GRANTED -> true
                }
            }
        } catch (ex: Exception) {
            Timber.e("Error checking Snowplow consent: ${ex.message}")
        }
        return false
    }

    override fun maybeShareConsent(webView: WebView?) {
        // Nothing to share here
    }

    override fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>) {
        Log.d(ConsentProvider::class.simpleName, "Consent Layer successfully received consent message.")
        // Reports Seen for each consent message the SDK delivers. The callback is not cleared
        // afterwards, so repeated messages reach it again.
        currentCallback?.onResult(CMPResult.Seen)
    }

    override fun didShowConsentLayer() {
        Log.d(ConsentProvider::class.simpleName, "Consent Layer open message received.")
    }

    override fun didCloseConsentLayer() {
        Log.d(ConsentProvider::class.simpleName, "Consent Layer close message received.")
    }

    override fun didReceiveError(error: String) {
        Log.e(ConsentProvider::class.simpleName, "SDK error: $error")
        // SDK errors go to the same callback as failed open calls.
        currentCallback?.onResult(CMPResult.Error)
    }

    private fun setOnLinkClickListener() {
        cmpManager?.setOnClickLinkCallback { url ->
            return@setOnClickLinkCallback try {
                currentCallback?.openLink(url)
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
