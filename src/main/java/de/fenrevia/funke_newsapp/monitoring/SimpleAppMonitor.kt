/*
 * Watches for app flows that start but never finish. Each start method runs a timer coroutine on
 * the IO dispatcher, keyed by event name or by name plus id. The matching completion method marks
 * that key done and cancels the timer. If the timer runs out first, it logs a warning and sends a
 * non_fatal_error event to Firebase Analytics. Start and completion calls must build the same key,
 * so the id given to both must be the same string.
 */
package de.fenrevia.funke_newsapp.monitoring

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import de.fenrevia.funke_newsapp.App
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class SimpleAppMonitor {

    private val logger: Logger = Logger.getLogger(SimpleAppMonitor::class.java.name)
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Holds the pending timeout job for each event key. Starting the same key again cancels and
     * replaces the old job.
     */
    private val jobMap: ConcurrentHashMap<String, Job> = ConcurrentHashMap()
    /**
     * Holds false while an event is being tracked. The key is removed on completion or timeout, so
     * a missing key means the event is not tracked.
     */
    private val statusMap: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()

    fun onResortCreated(resortId: String) {
        // For example, resortId 42 gives the key ResortCreated-42, and feedLoaded("42") must
        // follow within 30 s to prevent a report.
        val eventKey = "$EVENT_RESORT_CREATED-$resortId"
        startTracking(eventKey, TIMEOUT_30_SECONDS) {
            logError(eventKey, ERROR_RESORT_NO_FEED)
            handleError(eventKey, ERROR_RESORT_NO_FEED)
        }
    }

    fun onArticleOpened(viewHashCode: String) {
        val eventKey = "$EVENT_ARTICLE_OPENED-$viewHashCode"
        startTracking(eventKey, TIMEOUT_30_SECONDS) {
            logError(eventKey, ERROR_ARTICLE_NO_CONTENT)
            handleError(eventKey, ERROR_ARTICLE_NO_CONTENT)
        }
    }

    fun onOnboardingStarted() {
        startTracking(EVENT_ONBOARDING_STARTED, TIMEOUT_60_SECONDS) {
            logError(EVENT_ONBOARDING_STARTED, ERROR_ONBOARDING_NOT_COMPLETED)
            handleError(EVENT_ONBOARDING_STARTED, ERROR_ONBOARDING_NOT_COMPLETED)
        }
    }

    fun onAppStarted() {
        startTracking(EVENT_APP_STARTED, TIMEOUT_30_SECONDS) {
            logError(EVENT_APP_STARTED, ERROR_APP_NOT_LOADED)
            handleError(EVENT_APP_STARTED, ERROR_APP_NOT_LOADED)
        }
    }

    /**
     * Only logs and sends no Analytics event. For example, error "500" gives "Unexpected error in
     * menu query with code 500."
     */
    fun onMenuQueryError(error: String) {
        logError(EVENT_MENU_QUERY_ERROR, "$ERROR_MENU_QUERY $error.")
    }

    fun onConsentManagerError(errorDetails: String) {
        // Unlike the timed events, this is reported at once with no timer.
        val errorMessage = "$ERROR_CONSENT_MANAGER: $errorDetails"
        logError(EVENT_CONSENT_MANAGER_ERROR, errorMessage)
        handleError(EVENT_CONSENT_MANAGER_ERROR, errorMessage)
    }

    // Completion calls
    fun feedLoaded(resortId: String) {
        markEventCompleted("$EVENT_RESORT_CREATED-$resortId")
    }

    fun articleDisplayed(url: String) {
        // Completes tracking only if onArticleOpened was called with this exact same string.
        markEventCompleted("$EVENT_ARTICLE_OPENED-$url")
    }

    fun onboardingCompleted() {
        markEventCompleted(EVENT_ONBOARDING_STARTED)
    }

    fun appFullyLoaded() {
        markEventCompleted(EVENT_APP_STARTED)
    }

    private fun startTracking(eventKey: String, timeoutMillis: Long, onTimeout: () -> Unit) {
        // Restarting a key that is already tracked drops its old timer, so the 30 or 60 s window
        // starts over.
        jobMap[eventKey]?.cancel()  // Cancel any existing job
        statusMap[eventKey] = false  // Mark as not completed

        jobMap[eventKey] = scope.launch {
            delay(timeoutMillis)
            // After completion removes the key, the lookup returns null rather than false, so no
            // report is sent.
            if (statusMap[eventKey] == false) {
                onTimeout()  // Trigger timeout callback
                // Clears the state after a timeout, so a late completion call finds nothing and
                // has no effect.
                resetTracking(eventKey)
            }
        }
    }

    private fun markEventCompleted(eventKey: String) {
        // The flag is set before the cancel, so a timer that has already woken sees true and skips
        // the report.
        statusMap[eventKey] = true  // Mark as completed
        jobMap[eventKey]?.cancel()  // Cancel the job
        // Also works when no job is pending: the flag is set and then removed, leaving nothing
        // behind.
        resetTracking(eventKey)
    }

    private fun resetTracking(eventKey: String) {
        statusMap.remove(eventKey)
        jobMap.remove(eventKey)
    }

    private fun logError(eventKey: String, message: String) {
        logger.warning("Event $eventKey: $message")
    }

    private fun handleError(eventKey: String, details: String) {
        // Any exception from App.getApplication() or Firebase is caught and logged through Timber,
        // so a reporting failure does not reach the caller.
        try {
            val bundle = Bundle().apply {
                putString("event_key", eventKey)
                putString("details", details)
            }
            FirebaseAnalytics.getInstance(App.getApplication()
                .applicationContext).logEvent("non_fatal_error", bundle)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    companion object {
        /**
         * Values are in milliseconds; 30000 ms is the 30 seconds quoted in the error texts.
         */
        const val TIMEOUT_30_SECONDS = 30000L
        const val TIMEOUT_60_SECONDS = 60000L

        const val EVENT_APP_STARTED = "AppStarted"
        const val EVENT_RESORT_CREATED = "ResortCreated"
        const val EVENT_ARTICLE_OPENED = "ArticleOpened"
        const val EVENT_ONBOARDING_STARTED = "OnboardingStarted"
        const val EVENT_MENU_QUERY_ERROR = "MenuQueryError"
        const val EVENT_CONSENT_MANAGER_ERROR = "ConsentManagerError"

        const val ERROR_RESORT_NO_FEED = "Resort created but no feed displayed after 30 seconds."
        const val ERROR_ARTICLE_NO_CONTENT =
            "Article opened but no content displayed after 30 seconds."
        const val ERROR_ONBOARDING_NOT_COMPLETED =
            "Onboarding started but not completed within 60 seconds."
        const val ERROR_APP_NOT_LOADED = "App started but not fully loaded after 30 seconds."
        const val ERROR_MENU_QUERY = "Unexpected error in menu query with code"
        const val ERROR_CONSENT_MANAGER = "ConsentManager SDK error"
    }
}
