package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.status

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import com.google.gson.Gson

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandlerModels

import org.json.JSONObject

/**
 * JavaScript interface for status-related communication between JavaScript and Android.
 */
class StatusHandler(
    private val evaluateJs: (String) -> Unit,
    private val onPageReady: () -> Unit,
    private val setArticleMetaData: (NavigationHandlerModels.TArticle) -> Unit = {}
) {
    
    /**
     * This method is called from JavaScript to send messages to Android.
     * Messages are expected to be JSON strings with an "action" field.
     */
    @JavascriptInterface
    fun postMessage(data: String) {
        // This try only guards the post itself; a malformed JSON or missing "action" is caught
        // inside the posted block and the message is ignored.
        try {
            // JavascriptInterface calls arrive on a WebView binder thread; work is posted to the
            // main looper so callbacks and evaluateJs run on the UI thread.
            Handler(Looper.getMainLooper()).post {
                val action = try {
                    val jsonObject = JSONObject(data)
                    jsonObject.getString("action")
                } catch (e: Exception) {
                    return@post
                }
                
                // Unknown actions fall through silently and JavaScript gets no reply.
                when (action) {
                    PAGE_IS_OK -> {
                        handlePageIsOk()
                    }
    
                    SET_PAGE_META -> {
                        // The whole message, action field included, is handed to Gson, which
                        // ignores fields TArticle does not declare.
                        handleSetPageMeta(data)
                    }
                }
            }
        } catch (e: Exception) {
            // Ignored
        }
    }
    
    private fun handlePageIsOk() {
        // A throw from onPageReady is reported to JavaScript as false instead of propagating.
        try {
            // Trigger onPageReady callback
            onPageReady()
            
            // Return true as confirmation
            returnPageIsOk(true)
        } catch (e: Exception) {
            // Return false in case of error
            returnPageIsOk(false)
        }
    }

    private fun handleSetPageMeta(data: String) {
        try {
            val gson = Gson()
            val articleData = gson.fromJson(data, NavigationHandlerModels.TArticle::class.java)
            // Gson returns null for a "null" payload; then no metadata is set but true is still
            // returned.
            articleData?.let {
                setArticleMetaData(it)
            }
            returnSetPageMeta(true)
        } catch (e: Exception) {
            // Return false in case of error
            returnSetPageMeta(false)
        }
    }
    
    private fun returnPageIsOk(pageIsOk: Boolean) {
        // The boolean interpolates as the literal true or false, so the generated call is valid
        // JavaScript.
        evaluateJs("window.Web2Native2Web.Web2Native.Status.returnPageIsOkay($pageIsOk);")
    }

    private fun returnSetPageMeta(pageMetaSet: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.Status.returnSetPageMeta($pageMetaSet);")
    }
    
    companion object {
        const val NAME = "statusHandler"
    }
}
