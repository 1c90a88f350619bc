/*
 * Builds the rows of the push-channel screen from the Firebase push channel config, marks each row
 * subscribed from stored preferences (or from channel defaults during onboarding), and hands a
 * view model to the view. Toggles are buffered in pushChannelMap and are written to the stored
 * subscribed-id set and sent to CleverPush only when the user confirms. Confirm first makes sure a
 * CleverPush subscription exists, and defers the click to a subscribe callback if it does not.
 * Cancel during onboarding instead clears the topics and unsubscribes. Every change to the stored
 * set goes through saveOrRemoveSubscribedChannel, which also posts the set's size to the shared
 * PushInboxViewModel.
 */
package de.fenrevia.funke_newsapp.presentation.page.notification;

import android.widget.CompoundButton;

import androidx.collection.ArraySet;

import com.cleverpush.CleverPush;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigPushChannel;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationChannelCategory;
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationItem;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.funke_newsapp.push.model.NotificationChannel;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also listens to the row switches, whose tag tells which channel or category was toggled.
 */
public class NotificationPresenter
        implements Presenter<NotificationView>, CompoundButton.OnCheckedChangeListener {

    /**
     * Preferences key of the stored set of subscribed channel ids. The set is read and rewritten
     * whole on each change.
     */
    public static final String SUBSCRIBED_PUSH_CHANNELS_KEY = "subscribed_push_channels";

    private final boolean isOnboarding;
    private final DataModule dataModule;
    private final SharedPreferencesModule sharedPreferencesModule;
    /**
     * A new one is created on every attach and disposed on detach.
     */
    private CompositeDisposable compositeDisposable;
    private NotificationView view;
    /**
     * Pending toggles keyed by channel or category id, where the last toggle wins. The map is
     * cleared only by the onboarding cancel path.
     */
    private final Map<String, Boolean> pushChannelMap = new HashMap<>();
    private PushInboxViewModel pushInboxViewModel;

    /**
     * The argument is a copy of the stored set, so removing "breaking_news" from preferences
     * inside the loop does not disturb the iteration.
     */
    private void checkSubscribedChannelsAndMaybeRemoveBrokenId(Set<String> subscribedChannelIds) {
        if (FlavorConfigurator.Companion.configuration().removeBreakingNewsCpChannel()) {
            for (String subscribedId : subscribedChannelIds) {
                if (subscribedId.equals("breaking_news")) {
                    saveOrRemoveSubscribedChannel(subscribedId, false);
                }
            }
        }
    }

    /**
     * During onboarding, confirm and cancel both initialise the data module. Otherwise only
     * confirm applies the pending toggles, so cancel discards them before closing.
     */
    private void executeClick(int id) {
        if (id == R.id.config_confirm || id == R.id.config_cancel) {
            if (isOnboarding) {
                initDataModuleAndOpenRessortPager();
            } else {
                if (id == R.id.config_confirm)
                    executeQueue();
                this.view.close();
            }
        } else if (id == R.id.closeButton) {
            this.view.close();
        }
    }

    /**
     * Only channels toggled on this screen are written to preferences. CleverPush then receives
     * the full stored set of subscribed ids and replaces its topic set with them. A null value in
     * the map would throw when unboxed.
     */
    private void executeQueue() {
        List<String> topics = new ArrayList<>();
        for (String topicId : pushChannelMap.keySet()) {
            Boolean isSubscribed = pushChannelMap.get(topicId);
            saveOrRemoveSubscribedChannel(topicId, isSubscribed);
        }

        topics.addAll(sharedPreferencesModule.getSetSynchronously(SUBSCRIBED_PUSH_CHANNELS_KEY));
        String[] arr = topics.toArray(new String[topics.size()]);
        CleverPush.getInstance(App.getApplication()).setSubscriptionTopics(arr);
    }

    /**
     * Flattens the config into rows. A channel without children gives one row, and a channel with
     * children gives a category header followed by one row per child. For example, [A, B{b1,b2},
     * C] gives A (first-item space), header B, b1, b2 (group divider), and C (space on first item
     * since B had children, and last-item space since its index 2 equals size-1).
     */
    private List<NotificationItem> getNotificationChannels(FirebaseDataHolder firebaseDataHolder) {
        List<NotificationItem> lst = new ArrayList<>();

        if (firebaseDataHolder.config.pushChannels == null || firebaseDataHolder.config.pushChannels.isEmpty())
            return lst;
        for (int i = 0; i < firebaseDataHolder.config.pushChannels.size(); i++) {
            FirebaseConfigPushChannel firebasePushChannel = firebaseDataHolder.config.pushChannels.get(i);
            NotificationItem notificationItem;
            if (firebasePushChannel.children == null
                    || firebasePushChannel.children.isEmpty()) {
                notificationItem = new NotificationItem(new NotificationChannel(firebasePushChannel.id, firebasePushChannel.name, firebasePushChannel.isDefault), null);
                // Separates a plain channel from a group that ends just above it.
                if (i != 0 && firebaseDataHolder.config.pushChannels.get(i - 1).children != null && !firebaseDataHolder.config.pushChannels.get(i - 1).children.isEmpty()) {
                    notificationItem.shouldShowSpaceOnFirstItem();
                }
                lst.add(notificationItem);
            } else {
                notificationItem = new NotificationItem(new NotificationChannelCategory(firebasePushChannel.id, firebasePushChannel.name, false));
                lst.add(notificationItem);

                for (FirebaseConfigPushChannel child : firebasePushChannel.children) {
                    NotificationItem itemToAdd = new NotificationItem(new NotificationChannel(child.id, child.name, child.isDefault), null);
                    lst.add(itemToAdd);

                    // True only for the group's last child. indexOf uses equals, so it finds the
                    // first matching child.
                    boolean shouldShowSpaceOnLastItem = firebasePushChannel.children.contains(child) &&
                            firebasePushChannel.children.indexOf(child) == firebasePushChannel.children.size() - 1;

                    itemToAdd.setShouldShowGroupDivider(shouldShowSpaceOnLastItem);
                }
            }

            // Only the top-level row (plain channel or category header) gets this spacing. Child
            // rows never do.
            maybeShowSpaceOnFirstOrLastItem(notificationItem, i, firebaseDataHolder.config.pushChannels.size() - 1);
        }
        return lst;
    }

    /**
     * listSize2 is the last index, not the size. With a single channel, i is 0, so only the
     * first-item space is set.
     */
    private void maybeShowSpaceOnFirstOrLastItem(NotificationItem notificationItem, int i, int listSize2) {
        if (i == 0) {
            notificationItem.setShouldShowSpaceOnFirstItem(true);
        } else if (i == listSize2) {
            notificationItem.setShouldShowSpaceOnLastItem(true);
        }
    }

    /**
     * Copies the stored set before changing it and writes the whole set back, so each call is a
     * read-modify-write under the presenter's lock. The count is posted even when the set did not
     * change. postValue allows callers on any thread.
     */
    private void saveOrRemoveSubscribedChannel(String topicId, boolean isSubscribed) {
        synchronized (this) {
            Set<String> subscribedChannels =
                    new ArraySet<>(sharedPreferencesModule.getSetSynchronously(SUBSCRIBED_PUSH_CHANNELS_KEY));
            if (isSubscribed) {
                subscribedChannels.add(topicId);
            } else {
                subscribedChannels.remove(topicId);
            }
            sharedPreferencesModule.putSetSynchronously(SUBSCRIBED_PUSH_CHANNELS_KEY, subscribedChannels);
            pushInboxViewModel.getSubscribedChannelsCount().postValue(subscribedChannels.size());
        }
    }

    /**
     * Rows whose notificationChannel is null are category headers and are skipped. During
     * onboarding, default channels are stored as subscribed at once. Non-default channels are only
     * shown as off and are not removed from storage.
     */
    private NotificationViewModel setSubscribedChannelsAndStyles(
            final FirebaseStyle firebaseStyle, final List<NotificationItem> list, FirebaseConfig firebaseConfig) {

        Set<String> subscribedChannels =
                new ArraySet<>(sharedPreferencesModule.getSetSynchronously(SUBSCRIBED_PUSH_CHANNELS_KEY));
        for (NotificationItem item : list) {
            if (item.notificationChannel != null) {

                if (isOnboarding) {
                    if (item.notificationChannel.isDefault) {
                        saveOrRemoveSubscribedChannel(item.notificationChannel.id, true);
                        item.notificationChannel.setSubscribed(true);
                    } else {
                        item.notificationChannel.setSubscribed(false);
                    }
                } else {
                    boolean isSubscribed = subscribedChannels.contains(item.notificationChannel.id);
                    item.notificationChannel.setSubscribed(isSubscribed);
                }
            }
        }

        // The breaking-news cleanup runs after the row flags were set from the unchanged set, so a
        // row for that id can still show as on.
        if (!isOnboarding) {
            checkSubscribedChannelsAndMaybeRemoveBrokenId(subscribedChannels);
        }

        return new NotificationViewModel(list, firebaseStyle.selectionView, firebaseStyle.buttons, firebaseConfig.textSelectPushChannel);
    }

    NotificationPresenter(DataModule dataModule, SharedPreferencesModule sharedPreferencesModule, boolean isOnboarding,
                          PushInboxViewModel pushInboxViewModel) {
        this.dataModule = dataModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.isOnboarding = isOnboarding;
        this.pushInboxViewModel = pushInboxViewModel;
    }

    @Override
    public void attach(NotificationView view) {
        this.view = view;
        this.compositeDisposable = new CompositeDisposable();

        this.view.initUI(this.isOnboarding);

        setFirebaseDataHolder(App.getFirebaseDataHolder());
    }

    @Override
    public void detach() {
        this.compositeDisposable.dispose();
    }

    /**
     * The view is told the init result either way. Only on success are the pending toggles applied
     * and confirm triggered, and an exception from confirm is printed rather than thrown.
     */
    void initDataModuleAndOpenRessortPager() {
        boolean initSuccess = dataModule.init();
        this.view.onDataModuleInitialized(initSuccess);
        if (initSuccess) {
            executeQueue();
            try {
                this.view.confirm();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isOnboarding() {
        return isOnboarding;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isSubscribed) {
        Object obj = compoundButton.getTag();
        if (obj instanceof NotificationChannel) {
            NotificationChannel notificationChannel = (NotificationChannel) obj;
            pushChannelMap.put(notificationChannel.id, isSubscribed);
            view.itemAtPositionChanged(notificationChannel.getPosition(), isSubscribed);
        } else if (obj instanceof NotificationChannelCategory) {
            NotificationChannelCategory notificationChannelCategory = (NotificationChannelCategory) obj;
            pushChannelMap.put(notificationChannelCategory.getId(), isSubscribed);
            view.itemAtPositionChanged(notificationChannelCategory.getPosition(), isSubscribed);
        }
    }

    @Override
    public void onClick(final Clickable clickable) {
        int id = clickable.id;
        CleverPush cleverPush = CleverPush.getInstance(App.getApplication());
        SharedPreferencesModule preferences = App.getComponent().getDataModule().getSharedPreferencesModule();
        if (id == R.id.config_confirm) {
            preferences.putBooleanSynchronously("cleverpush_subscribe_allowed", true);
            if (!cleverPush.isSubscribed()) {
                // The callback is queued before subscribe() so the deferred click can run once the
                // subscription completes.
                App.getApplication().cpSubscribeCallbacks.add(() -> executeClick(id));
                cleverPush.subscribe();
            } else {
                executeClick(id);
            }
        } else if (this.isOnboarding()) {
            preferences.putBooleanSynchronously("cleverpush_subscribe_allowed", false);
            pushChannelMap.clear();
            cleverPush.setSubscriptionTopics(new String[0], cleverPush::unsubscribe);
            executeClick(id);
        } else {
            executeClick(id);
        }
    }

    /**
     * Needs an attached view, because the built view model is drawn straight away.
     */
    public void setFirebaseDataHolder(final FirebaseDataHolder firebaseDataHolder) {
        final List<NotificationItem> list = getNotificationChannels(firebaseDataHolder);
        final NotificationViewModel viewModel = this.setSubscribedChannelsAndStyles(firebaseDataHolder.style, list, firebaseDataHolder.config);
        this.view.draw(viewModel);
    }

    /**
     * Queues a setting the same way a switch toggle does, but without refreshing any row.
     */
    public void setTopicSetting(String topicId, boolean isSubscribed) {
        this.pushChannelMap.put(topicId, isSubscribed);
    }
}
