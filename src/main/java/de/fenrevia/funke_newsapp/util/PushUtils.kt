/*
 * Helpers for push notifications and share links, built around the CleverPush singleton taken from
 * the application context. The topic helpers subscribe the device when needed, fetch the available
 * topics, then read the current topic set inside that fetch's callback and write back a changed
 * copy. Their callbacks run on the main dispatcher, and only after a write. A separate helper
 * strips the flavor's configured paths from share URLs, and another reports whether the OS lets
 * notifications through.
 */
package de.fenrevia.funke_newsapp.util

import android.app.Activity
import android.app.NotificationManager
import android.content.Context

import com.cleverpush.ChannelTopic
import com.cleverpush.CleverPush

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.push.PushController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

object PushUtils {

    /**
     * Removes duplicate slashes and the flavor's configured paths from a share URL.
     */
    fun refineShareUrl(shareUrl: String?): String? {
        var refinedUrl = shareUrl
        // Slash cleanup runs only for a non-empty URL that has an http or https prefix or is
        // longer than 8 characters, so a short value such as "a//b" is left unchanged.
        if (refinedUrl?.isNotEmpty() == true && (refinedUrl.startsWith("https://") || refinedUrl.startsWith(
                "http://"
            ) || refinedUrl.length > 8)
        ) {
            refinedUrl = LayoutUtils.removeUnwantedDoubleSlashes(refinedUrl)
        }

        val configuration = FlavorConfigurator.configuration()
        // Each configured path is removed with a plain substring replace, in list order and at
        // every occurrence; a null URL stays null.
        configuration.shareUrlPathsToRemove().forEach { pathToRemove ->
            refinedUrl = refinedUrl?.replace(pathToRemove, "")
        }

        return refinedUrl
    }


    /**
     * checks if the Android device setting have notifications turned on
     * and if notifications for all channels have also not been turned off
     *
     * @return false if notifications are turned off or any channel has notifications off,
     * true if notifications are turned on / no channels or all channels have notifications on
     */
    fun areNotificationsEnabledInOS(activity: Activity): Boolean {
        val notificationManager =
            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (!notificationManager.areNotificationsEnabled()) {
            return false
        }
        // One channel set to IMPORTANCE_NONE makes the result false even if others are on; with no
        // channels the loop is skipped and the result is true.
        for (channel in notificationManager.notificationChannels) {
            if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        }
        return true
    }


    fun subscribeToTopic(topicId: String, onSubscribed: () -> Unit = {}) {
        try {
            val cleverPush = CleverPush.getInstance(App.instance.applicationContext)
            if (!cleverPush.isSubscribed) {
                cleverPush.subscribe()
            }
            cleverPush.getAvailableTopics {
                val availableTopicsSet = cleverPush.subscriptionTopics

                val subscriptionTopicsSet = availableTopicsSet.toMutableSet()
                // If the topic is already in the set, nothing is written and onSubscribed is never
                // called.
                if (!subscriptionTopicsSet.contains(topicId)) {
                    subscriptionTopicsSet.add(topicId)
                    cleverPush.setSubscriptionTopics(subscriptionTopicsSet.toTypedArray()) {
                        // The completion callback is moved onto the main dispatcher before
                        // onSubscribed runs.
                        CoroutineScope(Dispatchers.Main).launch {
                            onSubscribed()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun unsubscribeFromTopic(topicId: String, onUnsubscribed: () -> Unit = {}) {
        try {
            val cleverPush = CleverPush.getInstance(App.instance.applicationContext)
            if (!cleverPush.isSubscribed) {
                cleverPush.subscribe()
            }
            cleverPush.getAvailableTopics {
                val availableTopicsSet = cleverPush.subscriptionTopics

                val subscriptionTopicsSet = availableTopicsSet.toMutableSet()
                // If the topic is absent, nothing is written and onUnsubscribed is never called.
                if (subscriptionTopicsSet.contains(topicId)) {
                    subscriptionTopicsSet.remove(topicId)
                    cleverPush.setSubscriptionTopics(subscriptionTopicsSet.toTypedArray()) {
                        CoroutineScope(Dispatchers.Main).launch {
                            onUnsubscribed()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun getAvailableTopics(onReady: (Set<ChannelTopic>) -> Unit) {
        try {
            val cleverPush = CleverPush.getInstance(App.instance.applicationContext)
            // Unlike the subscribe and unsubscribe helpers, this one subscribes only when push
            // permission is granted, but it fetches topics either way.
            if (PushController.pushPermissionIsGranted() && !cleverPush.isSubscribed) {
                cleverPush.subscribe()
            }
            // onReady gets the topics directly, without the switch to the main dispatcher used
            // above.
            cleverPush.getAvailableTopics { topics ->
                onReady(topics)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
