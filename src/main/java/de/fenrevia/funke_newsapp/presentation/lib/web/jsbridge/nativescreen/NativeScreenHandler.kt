/*
 * Receives JSON messages from a web page asking the app to open native screens, forwards each as
 * an event, and reports the outcome back to the page. postMessage moves the work onto the main
 * thread and routes it by the message's "action" field. Each handler builds the payload it needs
 * with Gson and passes an (action, payload) pair to EventHelper.dispatchEvent. Every handler
 * except the custom-modal one then sends true or false back through evaluateJs.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.util.EventHelper
import org.json.JSONObject

/**
 * evaluateJs receives every reply script this class builds and is its only way to answer the page.
 */
class NativeScreenHandler(
    private val evaluateJs: (jsCode: String) -> Unit
    ) {
    companion object {
        const val NAME = "nativeScreenHandler"
    }

    @JavascriptInterface
    fun postMessage(data: String) {
        try {
            // The try around post only covers scheduling; JSON parsing and dispatch run later on
            // the main thread, so they are guarded by a second try inside the posted block.
            Handler(Looper.getMainLooper()).post {
                try {
                    // If "action" is missing, getString throws and the inner catch swallows it; an
                    // action with no branch here falls through the when; in both cases nothing is
                    // dispatched and the page gets no reply.
                    when (JSONObject(data).getString("action")) {
                        OPEN_LOGIN          -> handleLogin()
                        OPEN_IAP            -> handleIap(data)
                        OPEN_CUSTOM_MODAL   -> handleOpenCustomModal(data)
                        OPEN_SHARING        -> handleSharing(data)
                    }
                } catch (e: Exception) {}
            }
        } catch (e: Exception) {}
    }

    private fun handleOpenCustomModal(data: String) {
        // Unlike the other handlers this has no try and no reply: a Gson failure is caught in
        // the posted block, and the page never hears back.
        val openCustomModal: NativeScreenHandlerModels.TOpenCustomModal = Gson().fromJson(data, NativeScreenHandlerModels.TOpenCustomModal::class.java)
        EventHelper.dispatchEvent(Pair(OPEN_CUSTOM_MODAL, openCustomModal))
    }

    /**
     * A login request carries no payload, so the message is not parsed again and the event pairs
     * OPEN_LOGIN with null.
     */
    private fun handleLogin() {
        try {
            EventHelper.dispatchEvent(Pair(OPEN_LOGIN, null))
            returnOpenLogin(true)
        } catch (e: Exception) {
            returnOpenLogin(false)
        }
    }

    private fun handleIap(data: String) {
        try {
            // Gson receives the whole message, "action" key included; keys that TOpenIap does not
            // declare are ignored, and a parse or dispatch exception becomes a false reply.
            val openIAPData: NativeScreenHandlerModels.TOpenIap = Gson().fromJson(data, NativeScreenHandlerModels.TOpenIap::class.java)
            EventHelper.dispatchEvent(Pair(OPEN_IAP, openIAPData))
            returnOpenIap(true)
        } catch (e: Exception) {
            returnOpenIap(false)
        }
    }

    private fun handleSharing(data: String) {
        try {
            val openSharingData: NativeScreenHandlerModels.TShareData = Gson().fromJson(data, NativeScreenHandlerModels.TShareData::class.java)
            EventHelper.dispatchEvent(Pair(OPEN_SHARING, openSharingData))
            returnOpenSharing(true)
        } catch (e: Exception) {
            returnOpenSharing(false)
        }
    }

    /**
     * The Boolean is written into the script as a bare literal, e.g. returnOpenLogin(true);, so
     * the page function receives a JS boolean.
     */
    private fun returnOpenLogin(hasSuccessfullyOpenedLogin: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.NativeScreen.returnOpenLogin($hasSuccessfullyOpenedLogin);")
    }

    private fun returnOpenIap(hasSuccessfullyOpenedIap: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.NativeScreen.returnOpenIap($hasSuccessfullyOpenedIap);")
    }

    private fun returnOpenSharing(hasSuccessfullyOpenedSharing: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.NativeScreen.returnOpenSharing($hasSuccessfullyOpenedSharing);")
    }
}
