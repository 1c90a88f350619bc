/*
 * Caches the consent manager's consent string in shared preferences and returns it as a query
 * parameter. Refreshing waits for the consent manager to report its string. The first store
 * broadcasts ACTION_REFRESH_CONSENT_STRING inside the app's package.
 */
package de.fenrevia.funke_newsapp.util

import android.content.Intent
import de.fenrevia.funke_newsapp.App
import timber.log.Timber

object ConsentUtils {

    fun refreshConsentString(onReady: (() -> Unit)? = null) {
        try {
            // onReady runs inside the ready callback even when no parameter is available. If this
            // call throws, onReady never runs.
            App.getComponent().dataModule.consentManagement.onCmpStringReady {
                val currentCmpConsent = App.getComponent().dataModule.consentManagement.getCMPParameter()
                if (currentCmpConsent != null) {
                    cacheConsentString(currentCmpConsent)
                }
                onReady?.invoke()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun getCachedConsentString(): String {
        return try {
            val cachedConsentString = App.getComponent().dataModule.sharedPreferencesModule
                .getStringSynchronously(KEY_CACHED_CONSENT_STRING, "")
            "cmpimport=$cachedConsentString"
        } catch (e: Exception) {
            Timber.e(e)
            ""
        }
    }

    private fun cacheConsentString(consent: String) {
        try {
            val cachedConsent = App.getComponent().dataModule.sharedPreferencesModule.getStringSynchronously(
                KEY_CACHED_CONSENT_STRING, null)
            // The cache is read before it is written, so the broadcast fires only when no string
            // was stored before.
            if (cachedConsent == null) {
                App.getApplication().sendBroadcast(Intent(ACTION_REFRESH_CONSENT_STRING).setPackage(
                    App.getApplication().packageName))
            }
            App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(KEY_CACHED_CONSENT_STRING, consent)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Keys
     */
    private const val KEY_CACHED_CONSENT_STRING = "consent_string"

    /**
     * Actions
     */
    const val ACTION_REFRESH_CONSENT_STRING = "actionRefreshConsentString"
}
