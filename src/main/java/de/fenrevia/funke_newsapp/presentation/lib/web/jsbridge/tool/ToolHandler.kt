/*
 * Takes "log" messages from page JavaScript, appends them to a JSON list kept in shared
 * preferences, and answers the page with a boolean through evaluateJs. postMessage moves work to
 * the main looper and checks the action. handleLog turns the message into a TLogMessage, and
 * addLogMessage reads, extends and rewrites the whole stored list. The companion reads that list
 * back behind a user-status entry, and clearMessages writes null under the same key.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.tool

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager

import org.json.JSONObject

class ToolHandler(
    private val evaluateJs: (String) -> Unit
) {
    
    @JavascriptInterface
    fun postMessage(data: String) {
        try {
            // JavascriptInterface methods are called off the main thread, so the posted block runs
            // the handling on the main looper instead.
            Handler(Looper.getMainLooper()).post {
                try {
                    val jsonObject = JSONObject(data)
                    val what = jsonObject.getString("action")
                    
                    // Any action other than LOG, or a body that isn't JSON, gets no reply to the
                    // page.
                    when (what) {
                        LOG -> {
                            handleLog(data)
                        }
                    }
                } catch (e: Exception) {
                    // Ignored
                }
            }
        } catch (e: Exception) {
            // Ignored
        }
    }
    
    private fun handleLog(data: String) {
        try {
            val gson = Gson()
            // Gson reads level and msg from the same object that carries "action", so the page
            // sends one flat JSON message.
            val logMessage = gson.fromJson(data, ToolHandlerModels.TLogMessage::class.java)
            
            addLogMessage(logMessage)
            
            returnLogOk(true)
        } catch (e: Exception) {
            // A failed parse or storage write still answers the page, with false.
            returnLogOk(false)
        }
    }

    private fun addLogMessage(logMessage: ToolHandlerModels.TLogMessage) {
        val gson = Gson()
        var oldLogMessages: MutableList<ToolHandlerModels.TLogMessage> = mutableListOf()
        val logMessageString = App.getComponent()
            .getDataModule()
            .getSharedPreferencesModule()
            .getStringSynchronously(JS_BRIDGE_LOG_MESSAGES_KEY, null)
        // With no stored string the new message starts a fresh one-element list.
        if (logMessageString != null) {
            val jsonArrayType = object : TypeToken<List<ToolHandlerModels.TLogMessage>>() {}.type
            oldLogMessages = gson.fromJson(logMessageString, jsonArrayType)
        }
        oldLogMessages.add(logMessage)
        // The full history is serialized and rewritten on every log call, so each write grows with
        // the stored count.
        val newMessagesString = gson.toJson(oldLogMessages)
        App.getComponent()
            .getDataModule()
            .getSharedPreferencesModule()
            .putStringSynchronously(JS_BRIDGE_LOG_MESSAGES_KEY, newMessagesString)
    }

    private fun returnLogOk(logOk: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.Tool.returnLog($logOk);")
    }
    
    companion object {
        const val NAME = "toolHandler"
        const val JS_BRIDGE_LOG_MESSAGES_KEY = "jsBridgeLogMessages"
        fun getLogMessages(): List<ToolHandlerModels.TLogMessage> {
            val gson = Gson()
            val logMessagesJson = App.getComponent()
                .getDataModule()
                .getSharedPreferencesModule()
                .getStringSynchronously(JS_BRIDGE_LOG_MESSAGES_KEY, null)
            // With nothing stored the result is empty, with no status entry.
            if (logMessagesJson != null) {
                val jsonArrayType = object : TypeToken<List<ToolHandlerModels.TLogMessage>>() {}.type
                val messages = mutableListOf<ToolHandlerModels.TLogMessage>()
                //add first message that contains important information like userLoggedIn and userIsSubscriber
                val currentUser = App.getComponent().getDataModule().getUserRepository()
                    .currentUser
                // A missing user or an empty userId both count as not logged in.
                val userLoggedIn = currentUser?.let { it.userId != null && it.userId.isNotEmpty() } ?: false
                val userIsSubscriber = currentUser?.isSubscribed ?: false
                val iap = ConfigurationManager.getInstance().getUserHasInAppPurchase()
                //text of the first message, ending with a newline
                val firstMessageText =
                    "userLoggedIn=$userLoggedIn\nuserIsSubscriber=$userIsSubscriber\nIAP=$iap\n"
                // For example, "userLoggedIn=true\nuserIsSubscriber=false\nIAP=false\n" becomes
                // element 0, and stored messages follow in insertion order.
                val firstMessage = ToolHandlerModels.TLogMessage("debug", firstMessageText)
                messages.add(firstMessage)
                messages.addAll(gson.fromJson(logMessagesJson, jsonArrayType))
               return messages
            } else {
                return listOf()
            }
        }

        fun clearMessages(){
            // After this write, a read that returns null makes getLogMessages return an empty list
            // and addLogMessage start fresh.
            App.getComponent()
                .getDataModule()
                .getSharedPreferencesModule()
                .putStringSynchronously(JS_BRIDGE_LOG_MESSAGES_KEY, null)
        }
    }
}
