/*
 * Builds the push inbox list from notifications stored by the CleverPush SDK and publishes it
 * through LiveData for the screen to observe, along with loading, count and visibility state.
 * initPushInbox loads the list once and registers a broadcast receiver that reloads it 300 ms
 * after each "cleverpush_notification_received" intent. stopObservingCleverpush must be called to
 * unregister that receiver from the application context. Each load sorts the notifications newest
 * first, caps them by a remote config limit and places them between a Header row and a
 * DeleteAllButton row. Text and style getters read the remote config held by App and fall back to
 * string resources.
 */
package de.fenrevia.funke_newsapp.presentation.page.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.collection.ArraySet
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cleverpush.CleverPush
import com.cleverpush.Notification
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePushInboxItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PushInboxViewModel : ViewModel() {

    /**
     * Replaced as a whole on each load; a posted list always starts with PushModel.Header and ends
     * with PushModel.DeleteAllButton.
     */
    var cleverpushNotificationsList = MutableLiveData<ArrayList<PushModel>>()

    /**
     * Holds View.VISIBLE while a load runs and View.GONE once the list has been posted.
     */
    val loadingStatus = MutableLiveData<Int>()
    val unreadItemsCount = MutableLiveData<Int>()
    val subscribedChannelsCount = MutableLiveData<Int>()
    val isPushFragmentShown = MutableLiveData<Boolean>()

    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * The two parsers and the display formatter are created on first use and then reused across
     * loads.
     */
    private var sdFormatCleverpush: SimpleDateFormat? = null
    private var sdFormatCleverpush2: SimpleDateFormat? = null
    private var sdFormatDisplay: SimpleDateFormat? = null

    /**
     * Does nothing when remote config has no pushInbox section, so no receiver is registered in
     * that case.
     */
    fun initPushInbox(context: Context) {
        if (isPushInboxActive()) {
            getCleverpushNotifications(context)
            observeCleverPushRealtime(context)
        }
    }

    /**
     * Uses postValue throughout, so it can run on any thread and observers receive the new values
     * on the main thread.
     */
    internal fun getCleverpushNotifications(context: Context) {
        try {
            loadingStatus.postValue(View.VISIBLE)
            val cleverPushInstance = CleverPush.getInstance(context)
            val cleverpushNotifications = cleverPushInstance.notifications

            // Sorting is done on this local list, so the SDK's own collection keeps its order.
            val notifications = ArrayList<Notification>()
            notifications.addAll(cleverpushNotifications)
            // newest first
            notifications.sortWith { o1, o2 ->
                val time1 = getNotificationTime(o1.createdAt)
                val time2 = getNotificationTime(o2.createdAt)
                time2.compareTo(time1)
            }

            val items = ArrayList<PushModel>()
            items.add(PushModel.Header)

            // With no limit in remote config this is 0, and the list then holds only the header
            // and the delete-all button.
            val maxItemsCountAllowed = getMaxItemsCountAllowed()
            // The smaller of the limit and the notification count: a limit of 20 with 7
            // notifications gives 7 iterations.
            val iterations =
                if (maxItemsCountAllowed > notifications.size) notifications.size else maxItemsCountAllowed
            for (i in 0 until iterations) {
                // A failure on one notification, such as a "mediaUrl" value that is not a String
                // failing the cast, skips only that item.
                try {
                    if (sdFormatDisplay == null) {
                        sdFormatDisplay = SimpleDateFormat("dd.MM.yy, HH:mm", Locale.GERMAN)
                    }
                    if (notifications.size > i) {
                        val notification = notifications[i]
                        val relativeTimeString =
                            getRelativeTimeStringFromCleverPush(notification.createdAt)
                        // Notifications without an id or url are dropped, so the list can hold
                        // fewer items than iterations.
                        if (!notification.id.isNullOrEmpty() && !notification.url.isNullOrEmpty()) {
                            var mediaUrl: String? = notification.mediaUrl
                            if (notification.customData != null && notification.customData.containsKey(
                                    "mediaUrl"
                                )
                            ) {
                                // A "mediaUrl" entry in customData overrides the notification's
                                // own media URL, and a null entry falls back to it.
                                mediaUrl = notification.customData["mediaUrl"] as String? ?: notification.mediaUrl
                            }
                            items.add(
                                PushModel.PushInboxItem(
                                    notification.id,
                                    relativeTimeString,
                                    notification.title ?: "",
                                    notification.text,
                                    mediaUrl,
                                    notification.url,
                                    notification.customData as Map<Any, Any>?
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            items.add(PushModel.DeleteAllButton)
            cleverpushNotificationsList.postValue(items)
            // Counts only notification rows, not the header or the delete-all button.
            unreadItemsCount.postValue(items.count { it is PushModel.PushInboxItem })
            loadingStatus.postValue(View.GONE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun observeCleverPushRealtime(context: Context) {
        // Unregisters any earlier receiver first, so repeated initPushInbox calls keep a single
        // registration.
        stopObservingCleverpush()
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                // Reloads 300 ms after each broadcast, using the context captured when observing
                // started rather than receiverContext.
                viewModelScope.launch { // this scope will be auto cancelled when cleared, so i dont worry about it
                    delay(300)
                    getCleverpushNotifications(context)
                }
            }
        }
        // Registered on the application context with RECEIVER_NOT_EXPORTED, so only broadcasts
        // from within the app that carry this exact action trigger a reload.
        App.getApplication().registerReceiver(
            broadcastReceiver,
            IntentFilter("cleverpush_notification_received"),
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * A second call without a new registration does nothing, because the field is cleared.
     */
    fun stopObservingCleverpush() {
        if (broadcastReceiver != null) {
            App.getApplication().unregisterReceiver(broadcastReceiver)
            broadcastReceiver = null
        }
    }

    fun setIsPushFragmentShown(isVisible: Boolean) {
        isPushFragmentShown.postValue(isVisible)
    }

    /**
     * Removes the tapped notification from the SDK store, rebuilds the list without it, then
     * records the tracking event.
     */
    fun doPushMessageClick(context: Context, id: String) {
        CleverPush.getInstance(context.applicationContext).removeNotification(id)
        getCleverpushNotifications(context)
        App.getComponent().dataModule.trackingRepository.trackEvent("PushInboxScreen", "klick_auf_push_inbox_notification", null)
    }

    fun onSubscribedNotificationChannelsChanged(context: Context) {
        getCleverpushNotifications(context)
    }

    /**
     * Reads maxNotifications from remote config and returns 0 when any level of that path is
     * missing.
     */
    private fun getMaxItemsCountAllowed(): Int {
        val firebaseDataHolder = App.getFirebaseDataHolder()
        val firebaseCleverPushSettings = firebaseDataHolder?.config?.firebaseCleverPushSettings
        return firebaseCleverPushSettings?.maxNotifications ?: 0
    }

    fun getNoPushesText(): String {
        var message = ""
        val firebaseDataHolder = App.getFirebaseDataHolder()
        val noPushItemsMessage = firebaseDataHolder?.config?.pushInbox?.noPushItemsMessage
        if (noPushItemsMessage != null) {
            message = noPushItemsMessage
        } else {
            message = App.getApplication().getString(R.string.push_inbox_no_pushes_default)
        }
        return message
    }

    fun getClearAllText(): String {
        var message = ""
        val firebaseDataHolder = App.getFirebaseDataHolder()
        val clearAllText = firebaseDataHolder?.config?.pushInbox?.deleteAllText
        if (clearAllText != null) {
            message = clearAllText
        } else {
            message = App.getApplication().getString(R.string.push_inbox_delete_all_btn)
        }
        return message
    }

    /**
     * Only the remote title is uppercased, using the device locale; the resource default is
     * returned unchanged.
     */
    fun getHeaderTitleText(): String {
        var text = ""
        val firebaseDataHolder = App.getFirebaseDataHolder()
        val title = firebaseDataHolder?.config?.pushInbox?.title
        if (title != null) {
            text = title.uppercase(Locale.getDefault())
        } else {
            text = App.getApplication().getString(R.string.push_inbox_title_default)
        }
        return text
    }

    /**
     * Returns null when the pushInbox style section or its item is absent, leaving the caller to
     * handle that case.
     */
    fun getItemRemoteConfigStyle(): FirebaseStylePushInboxItem? =
        App.getFirebaseDataHolder().style.pushInbox?.item

    fun getNoPushesRemoteConfigStyle(): FirebaseStyleItem? =
        App.getFirebaseDataHolder().style.pushInbox?.noPushesText

    fun getTitleBackgroundColor(): String? =
        App.getFirebaseDataHolder().style.tabLayout?.backgroundColor

    // region UTILS
    private fun getNotificationTime(dateString: String): Long {
        // Tries the pattern with a literal 'Z' first, then the pattern with a zone designator,
        // reading both in GMT; returns 0 when neither parses, which callers treat as an unknown
        // time.
        try {
            if (sdFormatCleverpush == null) {
                sdFormatCleverpush = SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.GERMAN
                )
            }
            // Because 'Z' is matched as literal text, the zone must be set to GMT so that the
            // instant is read as UTC.
            sdFormatCleverpush?.timeZone = TimeZone.getTimeZone("GMT")
            val parse: Date? = sdFormatCleverpush?.parse(dateString)
            if (parse != null) {
                return parse.time
            }
        } catch (e: Exception) {
            // fall back to a pattern with an ISO 8601 zone offset
            try {
                if (sdFormatCleverpush2 == null) {
                    sdFormatCleverpush2 = SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSSX",
                        Locale.GERMAN
                    )
                }
                sdFormatCleverpush2?.timeZone = TimeZone.getTimeZone("GMT")
                val parse: Date? = sdFormatCleverpush2?.parse(dateString)
                if (parse != null) {
                    return parse.time
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0
    }

    fun isPushInboxActive(): Boolean =
        App.getFirebaseDataHolder().config.pushInbox != null

    /**
     * Counts the stored set of subscribed channel names saved under "subscribed_push_channels" by
     * copying it into an ArraySet.
     */
    fun getSubscribedNotificationChannelsCount(): Int {
        val subscribedChannels =
            App.getComponent().dataModule.sharedPreferencesModule.getSetSynchronously(
                "subscribed_push_channels"
            )
        return ArraySet<String>(subscribedChannels).size
    }

    /**
     * Removes each notification listed by the SDK by its id, then reloads the list once at the
     * end.
     */
    fun clearAllMessages(context: Context) {
        val cleverPushInstance = CleverPush.getInstance(context.applicationContext)
        val cleverpushNotifications = cleverPushInstance.notifications
        for (notification in cleverpushNotifications) {
            CleverPush.getInstance(context).removeNotification(notification.id)
        }
        getCleverpushNotifications(context)
    }

    companion object {
        const val OPEN_ARTICLE_SEPARATELY = "openArticleSeparately"
    }

    /**
     * A createdAt two hours before now gives "vor 2 Stunden"; a string that fails to parse gives
     * "unbekannte Zeit".
     */
    fun getRelativeTimeStringFromCleverPush(dateString: String): String {
        val timestamp = getNotificationTime(dateString)
        return if (timestamp > 0) {
            getRelativeTimeString(timestamp)
        } else {
            "unbekannte Zeit"
        }
    }

    /**
     * Each unit is the integer division of the one before it, with months taken as 30 days and
     * years as 365. For example, 90,000 s gives 1,500 minutes, 25 hours and 1 day, so the result
     * is "vor 1 Tag".
     */
    fun getRelativeTimeString(timestamp: Long): String {
        val currentTimestamp = System.currentTimeMillis()
        val diffInSeconds = (currentTimestamp - timestamp) / 1000

        val minutes = diffInSeconds / 60
        val hours = minutes / 60
        val days = hours / 24
        val months = days / 30
        val years = days / 365

        return when {
            diffInSeconds < 60 -> "vor ${diffInSeconds.toInt()} Sekunden"

            // Each unit checks its singular case before the plural range, so exactly 1 gets the
            // singular wording.
            minutes == 1L -> "vor 1 Minute"
            minutes < 60 -> "vor ${minutes.toInt()} Minuten"

            hours == 1L -> "vor 1 Stunde"
            hours < 24 -> "vor ${hours.toInt()} Stunden"

            days == 1L -> "vor 1 Tag"
            days < 30 -> "vor ${days.toInt()} Tagen"

            months == 1L -> "vor 1 Monat"
            months < 12 -> "vor ${months.toInt()} Monaten"

            years == 1L -> "vor 1 Jahr"
            else -> "vor ${years.toInt()} Jahren"
        }
    }
// endregion UTILS
}
