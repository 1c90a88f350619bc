/*
 * Declares what a consent-management implementation must provide: setup from an Activity, opening
 * the screen from a Context with an optional callback, handling a nullable WebView and Runnable, a
 * nullable parameter and two tracking flags.
 */
package de.fenrevia.funke_newsapp.flavor

import android.app.Activity
import android.content.Context
import android.webkit.WebView

interface ConsentManagement {
    fun createInstance(activity: Activity, cmpResultCallback: CMPResultCallback?)
    fun openConsentScreen(context: Context, cmpResultCallback: CMPResultCallback?)
    fun maybeShareConsent(webView: WebView?)
    fun onCmpStringReady(onReady: Runnable?)
    fun getCMPParameter(): String?
    fun isSnowplowTrackingActivated(): Boolean
    fun isFirebaseAnalyticsTrackingActivated(): Boolean
}
