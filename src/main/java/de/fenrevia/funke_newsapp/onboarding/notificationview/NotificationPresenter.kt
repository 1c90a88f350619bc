/*
 * Drives the push-topic selection screen. It reacts to the row switches and to confirm, cancel and
 * close actions, and sends the result to CleverPush. attach must come first: it stores the view
 * and builds the NotificationViewModel from App.firebaseDataHolder and the saved channel set.
 * Switch changes, plus the starting states the adapter passes in through setTopicSetting, collect
 * in pushChannelMap. Confirm later sends every id mapped to true as the topic set. Outside
 * onboarding, each switch also subscribes or unsubscribes its topic right away through PushUtils.
 */
package de.fenrevia.funke_newsapp.onboarding.notificationview

import android.widget.CompoundButton

import androidx.collection.ArraySet

import com.cleverpush.CleverPush

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigPushChannel
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationChannelCategory
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationItem
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxViewModel
import de.fenrevia.funke_newsapp.push.model.NotificationChannel
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.PushUtils

import io.reactivex.disposables.CompositeDisposable

class NotificationPresenterKt( internal val isOnboarding: Boolean,
                             private val pushInboxViewModel: PushInboxViewModel) : CompoundButton.OnCheckedChangeListener {


    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * Stays null until attach. Every call on it uses a safe call, so actions before attach do
     * nothing.
     */
    private var view: NotificationViewKt.NotificationViewPresenterKt? = null

    /**
     * Maps a topic or category id to its latest switch state; a later entry for the same id
     * replaces the earlier one.
     */
    private val pushChannelMap: MutableMap<String, Boolean> = HashMap()

    fun setTopicSetting(topicId: String, isChecked: Boolean) {
        pushChannelMap.put(topicId,isChecked)
    }

    companion object {
        const val SUBSCRIBED_PUSH_CHANNELS_KEY = "subscribed_push_channels"
    }

    sealed class NotificationAction {
        data object Confirm : NotificationAction()
        data object Cancel : NotificationAction()
        data object Close : NotificationAction()
    }

    init {
        compositeDisposable = CompositeDisposable()
    }

    /**
     * Replaces the disposable set created in init. initUI runs before the view model is drawn.
     */
    fun attach(view: NotificationViewKt.NotificationViewPresenterKt) {
        this.view = view
        compositeDisposable = CompositeDisposable()
        view.initUI(isOnboarding)
        val firebaseDataHolder = App.firebaseDataHolder
        setFirebaseDataHolder(firebaseDataHolder)

    }

    /**
     * Only disposes the subscriptions; the view reference is kept.
     */
    fun detach() {
        compositeDisposable.dispose()
    }

    fun handleAction(action: NotificationAction) = when (action) {
        is NotificationAction.Confirm -> onConfirm()
        is NotificationAction.Cancel -> onCancel()
        is NotificationAction.Close -> view?.close()
    }

    /**
     * The "cleverpush_subscribe_allowed" flag is written first. If CleverPush is not subscribed
     * yet, the topic upload waits for the initCleverPush callback.
     */
    private fun onConfirm() {
        App.getComponent().getDataModule().getSharedPreferencesModule()
            .putBooleanSynchronously("cleverpush_subscribe_allowed", true)
        if(!CleverPush.getInstance(App.getApplication()).isSubscribed){
            App.getApplication().initCleverPush { executeClick(R.id.configNotificationConfirm) }
        } else{
            executeClick(R.id.configNotificationConfirm)
        }
    }

    /**
     * Cancel clears the selection and sets an empty topic list, then unsubscribes once that call
     * completes. During onboarding, executeClick still reaches executeQueue, which sends an empty
     * list again because the map is now empty, and then calls view.confirm.
     */
    private fun onCancel() {
        App.getComponent().getDataModule().getSharedPreferencesModule()
            .putBooleanSynchronously("cleverpush_subscribe_allowed", false)
        pushChannelMap.clear()
        val cleverPush: CleverPush = CleverPush.getInstance(App.getApplication())
        cleverPush.setSubscriptionTopics(arrayOf(),{cleverPush.unsubscribe()})
        executeClick(R.id.configNotificationCancel)
    }

    private fun executeClick(id: Int) {
        // Confirm and cancel share one path. During onboarding both end in confirm; otherwise only
        // confirm uploads topics, and both close the view.
        when (id) {
            R.id.configNotificationCancel,
            R.id.configNotificationConfirm -> {
                if (isOnboarding) {
                    subscribeSelectedChannelsAndConfirm()
                } else {
                    if(id == R.id.configNotificationConfirm){
                        executeQueue()
                    }
                    view?.close()
                }
            }
            R.id.closeButton -> view?.close()
            else -> {
                /* ignore this */
            }
        }
    }

    private fun subscribeSelectedChannelsAndConfirm() {
        // If executeQueue throws, the exception is printed and view.confirm is skipped, so the
        // screen stays open.
        try {
            executeQueue()
            view?.confirm()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val tag: Any? = buttonView.tag
        // The adapter tags each switch with its NotificationChannel. A category tag is recorded
        // the same way. A switch with any other tag is ignored.
        if(tag is NotificationChannel){
            tag.let { notificationChannel ->
                val channelId = notificationChannel.id
                if (isOnboarding) {
                    pushChannelMap.put(channelId, isChecked)
                    view?.itemAtPositionChanged(notificationChannel.position, isChecked)
                } else {
                    pushChannelMap.put(channelId, isChecked)
                    view?.itemAtPositionChanged(notificationChannel.position, isChecked)
                    // Outside onboarding the change takes effect at once through PushUtils, as
                    // well as being kept in the map for a later confirm.
                    if (isChecked) {
                        PushUtils.subscribeToTopic(channelId)
                    } else {
                        PushUtils.unsubscribeFromTopic(channelId)
                    }

                }
            }
        } else if(tag is NotificationChannelCategory){
            tag.let {
                pushChannelMap.put(tag.id,isChecked)
                view?.itemAtPositionChanged(tag.position,isChecked)
            }
        }
    }

    private fun setFirebaseDataHolder(firebaseDataHolder: FirebaseDataHolder) {
        val notificationChannels = getNotificationChannels(firebaseDataHolder)
        val style = firebaseDataHolder.style
        val config = firebaseDataHolder.config
        val viewModel =
            setSubscribedChannelsAndStyles(
                style,
                notificationChannels,
                config
            )
        view?.draw(viewModel)
    }

    /**
     * A null pushChannels list gives an empty result. Each channel's isDefault becomes its default
     * flag, with no parent topic.
     */
    private fun getNotificationChannels(firebaseDataHolder: FirebaseDataHolder): List<NotificationItem> {
        val notificationChannels = mutableListOf<NotificationItem>()
        firebaseDataHolder.config.pushChannels?.forEach { pushChannel: FirebaseConfigPushChannel ->
            val notificationItem = NotificationItem(
                NotificationChannel(
                    pushChannel.id,
                    pushChannel.name,
                    pushChannel.isDefault
                ),
                null
            )
            notificationChannels.add(notificationItem)
        }
        return notificationChannels
    }

    private fun setSubscribedChannelsAndStyles(
        style: FirebaseStyle,
        notificationItems: List<NotificationItem>,
        config: FirebaseConfig
    ): NotificationViewModel {
        val sharedPreferencesModule =
            App.getComponent().getDataModule().getSharedPreferencesModule()
        val subscribedChannelIds: MutableSet<String> =
            ArraySet(sharedPreferencesModule.getSetSynchronously(SUBSCRIBED_PUSH_CHANNELS_KEY))
        notificationItems.forEach {
            val notificationChannel = it.notificationChannel
            if (notificationChannel != null) {
                // During onboarding, default channels are saved to preferences and shown as
                // subscribed, and all others as unsubscribed. Otherwise the state comes from the
                // saved id set read above.
                if (isOnboarding) {
                    if (notificationChannel.isDefault ) {
                        saveOrRemoveSubscribedChannel(notificationChannel.id, true)
                        notificationChannel.isSubscribed = true
                    } else {
                        notificationChannel.isSubscribed = false
                    }
                } else {
                    notificationChannel.isSubscribed =
                        subscribedChannelIds.contains(notificationChannel.id)
                }
            }
        }
        // Runs only outside onboarding, and on the set read before the loop; it changes the stored
        // preference, not the isSubscribed values set above.
        if (!isOnboarding) {
            checkSubscribedChannelsAndMaybeRemoveBrokenId(subscribedChannelIds)
        }
        val description = App.instance
            .getApplicationContext()
            .getResources()
            .getString(R.string.onboarding_channel_selection_description)
        return NotificationViewModel(
            notificationItems.toMutableList(),
            style.selectionView,
            style.buttons,
            description
        )
    }

    private fun checkSubscribedChannelsAndMaybeRemoveBrokenId(subscribeChannelIds: Set<String>) {
        // When the flavor asks for it, "breaking_news" is removed from the saved set if present.
        if (FlavorConfigurator.configuration().removeBreakingNewsCpChannel()) {
            val breakingNewsChannelId = "breaking_news"
            if (subscribeChannelIds.contains(breakingNewsChannelId)) {
                saveOrRemoveSubscribedChannel(breakingNewsChannelId, false)
            }
        }
    }

    private fun executeQueue() {
        // Only ids switched on are sent, and setSubscriptionTopics replaces the whole set. For
        // example, {a=true, b=false, c=true} sends [a, c].
        val filteredMap = pushChannelMap.filterValues { it == true }
        val topic = filteredMap.keys.toList()
        val cleverPush = CleverPush.getInstance(App.getApplication())
        cleverPush.setSubscriptionTopics(topic.toTypedArray())

    }

    /**
     * Synchronized on the presenter, so two calls cannot interleave the read-modify-write of the
     * saved set and lose an update. The stored set is copied into an ArraySet before being
     * changed.
     */
    @Synchronized
    private fun saveOrRemoveSubscribedChannel(channelId: String, isSubscribeAction: Boolean) {
        val sharedPreferencesModule =
            App.getComponent().getDataModule().getSharedPreferencesModule()
        val subscribedChannelIds: MutableSet<String> =
            ArraySet(sharedPreferencesModule.getSetSynchronously(SUBSCRIBED_PUSH_CHANNELS_KEY))
        if (isSubscribeAction) {
            subscribedChannelIds.add(channelId)
        } else {
            subscribedChannelIds.remove(channelId)
        }
        sharedPreferencesModule.putSetSynchronously(
            SUBSCRIBED_PUSH_CHANNELS_KEY,
            subscribedChannelIds
        )
        // postValue lets the count be published from any thread; observers receive it on the main
        // thread.
        pushInboxViewModel.subscribedChannelsCount.postValue(subscribedChannelIds.size)
    }
}
