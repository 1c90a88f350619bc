/*
 * Hosts a consent page in a WebView, installs a JavaScript bridge after every page load, and turns
 * the page's messages into saved preferences, delegate callbacks and one completion result per
 * load. createWebView must run before loadConsentURL, because loading only targets an existing
 * WebView. The injected script routes page events to AndroidSDK.postMessage, which hops to the
 * main dispatcher and dispatches on the message type. The handlers then finish through
 * executeCompletion, which calls the stored handler and clears it together with currentUseCase. A
 * failed injection goes to retryManager, and performRetry reloads the page so that onPageFinished
 * injects the bridge again.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/**
 * coroutineScope defaults to a main-thread scope, and every launch below also names
 * Dispatchers.Main, so handlers and delegate calls run on the UI thread.
 */
class WebViewManager(
    private val userPreferences: CMPUserPreferencesService,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
    private val networkMonitor: NetworkMonitor
) {
    private var webView: WebView? = null
    /**
     * Set by loadConsentURL and cleared by executeCompletion or cancelOperations, so each load
     * gets at most one answer through those paths.
     */
    private var completionHandler: ((Result<Boolean>) -> Unit)? = null
    /**
     * Decides how open and consent messages complete: check use cases answer true on open, and a
     * dry check never saves consent.
     */
    private var currentUseCase: UseCase? = null
    private var currentUrl: String? = null
    private var retryManager: RetryManager? = RetryManager(retryable = this)
    var delegate: WebViewManagerDelegate? = null

    private val json: Json by lazy {
        Json { ignoreUnknownKeys = true }
    }

    private fun createWebViewClient(): WebViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Log.d("CMPWebViewManager", "Page started loading: $url")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            Log.d("CMPWebViewManager", "Page finished loading: $url")
            // Runs after every finished load, so a reload or a navigation redefines the window
            // functions that the new page needs.
            injectJavaScript()
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Returning false lets the WebView load the URL itself.
            if (url == null) return false

            try {
                // A true answer from the delegate's link callback stops WebView navigation; with
                // no delegate or callback the expression falls back to false and the page
                // navigates.
                return delegate?.onClickLinkCallback?.onClickLink(url) ?: false
            } catch (e: Exception) {
                delegate?.didReceiveError("Error handling URL: ${e.message}")
                return false
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            Log.e("WebViewManager", "Error loading page: ${error?.description}")

            // With the request-based overload, this also fires for failed subresources, not only
            // the main page.
            delegate?.didReceiveError("Error loading page: ${error?.description}")
        }
    }

    fun createWebView(activityRef: WeakReference<Activity>): WebView? {
        Log.d("CMPWebViewManager", "Creating WebView")

        val activity = activityRef.get() ?: run {
            Log.e("CMPWebViewManager", "Activity reference is null, cannot create WebView")
            return null
        }

        // An existing WebView is reused while attached; a detached one is replaced by a new
        // instance in the field, and the caller must re-add the returned view.
        if (webView == null || (webView != null && !webView!!.isAttachedToWindow)) {
            webView = WebView(activity).apply {
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                }
                // The name "AndroidSDK" must match the object the injected script calls.
                addJavascriptInterface(JavaScriptInterface(), "AndroidSDK")
                webViewClient = createWebViewClient()
            }
        }
        return webView
    }

    fun loadConsentURL(url: String, useCase: UseCase, completion: (Result<Boolean>) -> Unit) {
        try {
            Log.d("CMPWebViewManager", "Loading URL: $url")
            currentUrl = url
            currentUseCase = useCase
            completionHandler = completion
            // If createWebView has not produced a WebView, nothing loads, yet the handler stays
            // stored for later messages or cancellation.
            webView?.loadUrl(url)
        } catch (e: Exception) {
            Log.e("CMPWebViewManager", "Error loading consent URL", e)
            delegate?.didReceiveError("Failed to load URL: ${e.message}")
            // This path calls completion directly instead of through executeCompletion, so the
            // stored handler and use case are left as set above.
            completion(Result.failure(e))
        }
    }

    private fun injectJavaScript() {
        Log.d("CMPWebViewManager", "Injecting JavaScript")
        // Defines the hooks the page calls: status sends the consent object with cmpString added,
        // showConsentLayer sends an open signal, and onerror forwards script errors as JSON.
        webView?.evaluateJavascript("""
            (function() {
                window.cmpToSDK_sendStatus = function(consent, jsonObject) {
                    jsonObject.cmpString = consent;
                    AndroidSDK.postMessage('consent', JSON.stringify(jsonObject));
                };
                window.cmpToSDK_showConsentLayer = function() {
                    AndroidSDK.postMessage('open', 'true');
                };
                window.onerror = function(message, source, lineno, colno, error) {
                    AndroidSDK.postMessage('error', JSON.stringify({
                        message: message,
                        source: source,
                        lineno: lineno,
                        colno: colno,
                        error: error ? error.toString() : null
                    }));
                };
            })();
        """) { result ->
            Log.d("CMPWebViewManager", "JavaScript injection result: $result")
            // evaluateJavascript hands back the script's value JSON-encoded; the wrapping function
            // returns nothing, so a good run yields the text "null". Anything else is taken as a
            // failure and the page is reloaded through retryManager, which injects again.
            if (result == "null") {
                Log.d("CMPWebViewManager", "JavaScript injected successfully.")
                retryManager?.reset()
            } else {
                Log.d("CMPWebViewManager", "Error injecting JavaScript: $result")
                retryManager?.retry { injectJavaScript() }
            }
        }
    }

    inner class JavaScriptInterface {
        @JavascriptInterface
        fun postMessage(type: String, message: String) {
            // JavascriptInterface methods are called on a WebView background thread, so all
            // handling is moved to the main dispatcher below.
            Log.d("CMPWebViewManager", "Received message: type=$type, message=$message")
            // Launch coroutine on the Main dispatcher
            coroutineScope.launch(Dispatchers.Main) {
                when (type) {
                    "consent" -> handleConsentMessage(message)
                    "open" -> handleOpenMessage()
                    "error" -> handleFailure(Exception(message))
                    else -> {
                        Log.w("WebViewManager", "Unknown message type: $type")
                        delegate?.didReceiveError("Unknown message type: $type")
                    }
                }
            }
        }
    }

    internal fun handleFailure(error: Exception) {
        // Launch coroutine on the Main dispatcher
        coroutineScope.launch(Dispatchers.Main) {
            // The delegate is told first, then the pending handler completes with the failure; a
            // page script error arrives here with its JSON text as the message.
            delegate?.didReceiveError(error.message ?: "Unknown error occurred")
            executeCompletion(Result.failure(error))
        }
    }

    internal fun handleOpenMessage() {
        try {
            Log.d("CMPWebViewManager", "Received open message")

            // Example: under CHECK_CONSENT an open message completes true; under any other use
            // case, or none, it completes false and asks the delegate to show the layer.
            when (currentUseCase) {
                UseCase.CHECK_CONSENT, UseCase.PERFORM_DRY_CHECK_CONSENT -> {
                    executeCompletion(Result.success(true))
                }
                else -> {
                    executeCompletion(Result.success(false))
                    delegate?.didReceiveOpenMessage()
                }
            }

        } catch (e: Throwable) {
            Log.e("WebViewManager", "Consent message processing failed", e)
            delegate?.didReceiveError("Consent processing error: ${e.message}")
        }
    }

    /**
     * Number parsing tries Int before Boolean and Double: 3 becomes Int 3, 3.5 becomes Double 3.5,
     * and 3000000000 fails Int and becomes Double 3.0E9 because no Long step exists here.
     */
    private fun JsonElement.toAny(): Any? = when (this) {
        is JsonObject -> this.toMap()
        is JsonArray -> this.map { it.toAny() }
        is JsonPrimitive -> when {
            isString -> content
            intOrNull != null -> int
            booleanOrNull != null -> boolean
            doubleOrNull != null -> double
            else -> content
        }
        JsonNull -> ""
    }

    private fun convertJsonObjectToMap(jsonObject: JsonObject): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        jsonObject.forEach { (key, value) ->
            map[key] = when (value) {
                is JsonPrimitive -> convertPrimitive(value)
                is JsonObject -> convertJsonObjectToMap(value)
                is JsonArray -> value.map { convertElement(it) }
                JsonNull -> null
            } ?: JsonNull
        }
        return map
    }

    private fun convertPrimitive(primitive: JsonPrimitive): Any? = when {
        primitive.isString -> primitive.content
        primitive.intOrNull != null -> primitive.int
        primitive.longOrNull != null -> primitive.long
        primitive.doubleOrNull != null -> primitive.double
        primitive.booleanOrNull != null -> primitive.boolean
        else -> primitive.content
    }

    private fun convertElement(element: JsonElement): Any? = when (element) {
        is JsonPrimitive -> convertPrimitive(element)
        is JsonObject -> convertJsonObjectToMap(element)
        is JsonArray -> element.map { convertElement(it) }
        JsonNull -> null
    }

    /**
     * Gives the delegate plain Kotlin maps, lists and primitives instead of JSON element types.
     */
    private fun JsonObject.toMap(): Map<String, Any?> {
        return this.mapValues { (_, value) -> value.toAny() }
    }

    internal fun handleConsentMessage(message: String) {
        try {
            Log.d("CMPWebViewManager", "Received consent message")

            val jsonObject = json.parseToJsonElement(message).jsonObject
            // toString keeps JSON encoding, so a cmpString value of ABC arrives with its
            // surrounding quotes as five characters; a missing key throws, which is only reported
            // below and leaves the handler pending.
            val cmpString = jsonObject["cmpString"]?.toString()
                ?: throw IllegalArgumentException("Invalid consent format")

            when (currentUseCase) {
                // A dry check completes false without saving consent or notifying the delegate of
                // the consent.
                UseCase.PERFORM_DRY_CHECK_CONSENT -> executeCompletion(Result.success(false))
                else -> handleConsentReceived(cmpString, jsonObject)
            }
        } catch (e: Throwable) {
            Log.e("WebViewManager", "Consent message processing failed", e)
            delegate?.didReceiveError("Consent processing error: ${e.message}")
        }
    }

    fun handleConsentReceived(consent: String, jsonObject: JsonObject) {
        try {
            // The whole object, including the added cmpString, is encoded back to text and saved
            // alongside the consent string.
            val jsonString = json.encodeToString(jsonObject)
            userPreferences.saveConsentData(jsonString, consent)
            delegate?.didReceiveConsentMessage(consent, jsonObject.toMap())
            // The handler and currentUseCase are cleared after the call, so a second consent
            // message does not call the same handler again.
            executeCompletion(Result.success(false))
        } catch (e: Exception) {
            delegate?.didReceiveError("Error handling consent: ${e.message}")
        }
    }

    internal fun executeCompletion(result: Result<Boolean>) {
        // Launch coroutine on the Main dispatcher
        coroutineScope.launch(Dispatchers.Main) {
            completionHandler?.invoke(result)
            completionHandler = null
            currentUseCase = null
        }
    }

    fun cancelOperations() {
        try {
            webView?.stopLoading()
            // Unlike executeCompletion, this calls the handler at once on the caller's thread with
            // a cancellation failure.
            completionHandler?.invoke(Result.failure(Exception("Operation cancelled")))
            completionHandler = null
            currentUseCase = null
            retryManager?.reset()
        } catch (e: Exception) {
            Log.e("CMPWebViewManager", "Error cancelling operations", e)
        }
    }

    fun performRetry(completion: (Boolean) -> Unit) {
        try {
            // The WebView is captured now, so the reload targets the instance present at call time
            // even if createWebView replaces it before the coroutine runs.
            val webViewRef = webView
            coroutineScope.launch(Dispatchers.Main) {
                webViewRef?.reload()
                // True only reports that a reload was requested, not that the page loaded; the
                // catch covers only the launch itself.
                completion(true)
            }
        } catch (e: Exception) {
            Log.e("CMPWebViewManager", "Retry failed", e)
            completion(false)
        }
    }

    /**
     * The field is only ever assigned a WebView, so this is true only before the first successful
     * createWebView.
     */
    val isWebViewDestroyed: Boolean
        get() = webView == null
}
