/*
 * Wraps the CleverPush SDK to count notifications, subscribe to every available topic and check
 * notification permission. Each call gets the SDK instance from the application context and
 * catches any exception. On an exception, the first two methods log it and never invoke their
 * callback.
 */
package de.fenrevia.funke_newsapp.push

import android.os.Build
import com.cleverpush.CleverPush
import de.fenrevia.funke_newsapp.App
import timber.log.Timber

object PushController {


    const val ACTION_REFRESH_BADGE_COUNT = "refresh_badge_count"

    fun getUnreadMessages(onReadyCallback: (Int) -> Unit) {
        try {
            // Reports the size of the full list the SDK returns, asynchronously, through the
            // callback.
            CleverPush.getInstance(App.getApplication().applicationContext).getNotifications { notifications ->
                onReadyCallback.invoke(notifications.size)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun subscribeToAllTopics(onReadyCallback: (() -> Unit)? = null) {
        try {
            val cleverPush = CleverPush.getInstance(App.getApplication().applicationContext)
            // Replaces the subscription with the IDs of every topic the SDK offers, then posts the
            // optional callback to the app's UI handler.
            cleverPush.getAvailableTopics { topics ->
                cleverPush.setSubscriptionTopics(topics.map { it.id }.toTypedArray())
                App.instance.uiHandler.post {
                    onReadyCallback?.invoke()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

   fun pushPermissionIsGranted(): Boolean {
        return try {
            // Below Android 13 (TIRAMISU) there is no runtime notification permission, so true is
            // assumed; any exception yields false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                CleverPush.getInstance(App.instance.applicationContext).hasNotificationPermission()
            } else {
                true
            }
        } catch (_: Exception) {
            false
        }
    }
}
