/*
 * Sends a non-fatal report to Firebase Crashlytics, with an optional breadcrumb.
 */
package de.fenrevia.funke_newsapp.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/**
 * Helper to easily send a protocol to crashlytics.
 * For non-fatal messages.
 */
object CrashlyticsHelper {
    fun sendCrashlyticsProtocol(exceptionMessage: String, description: String? = "") {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            // The default empty description is still logged. Only null skips the log line.
            if (description != null) {
                crashlytics.log(description)
            }
            crashlytics.recordException(Throwable(exceptionMessage))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
