/*
 * Persists a WebView remote-debugging flag in shared preferences and applies it. Toggling reads
 * the stored value, writes its inverse and then applies the new value.
 */
package de.fenrevia.funke_newsapp.util

import android.webkit.WebView
import de.fenrevia.funke_newsapp.App

/**
 * Helper functions for the CustomWebView to handle WebViewDebugging sharedPref logic.
 */
object CustomWebViewUtils {

    fun toggleWebViewDebugEnabled() {
        try {
            val sharedPreferencesModule = App.getComponent().dataModule.sharedPreferencesModule
            sharedPreferencesModule.putBooleanSynchronously(WEBVIEW_DEBUG_ENABLED,!isWebViewDebugEnabled())
            setWebviewDebuggingMode()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setWebviewDebuggingMode() {
        // This static call affects every WebView in the app process, so calling it at startup
        // restores the saved choice.
        WebView.setWebContentsDebuggingEnabled(isWebViewDebugEnabled())
    }

    /**
     * Private
     */
    private fun isWebViewDebugEnabled(): Boolean {
        return try {
            val sharedPreferencesModule = App.getComponent().dataModule.sharedPreferencesModule
            sharedPreferencesModule.getBooleanSynchronously(WEBVIEW_DEBUG_ENABLED, false)
        } catch (e: Exception) {
            // On a read failure the flag counts as off, so a toggle would then write true.
            e.printStackTrace()
            false
        }
    }
    /**
     * Keys
     */
    private const val WEBVIEW_DEBUG_ENABLED = "webview_debug_enabled"
}
