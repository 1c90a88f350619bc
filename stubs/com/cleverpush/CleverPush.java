// Stand-in for the CleverPush SDK (not served here): subscription and topics persist in
// SharedPreferences; topics and inbox come from the news backend stand-in at
// ${newsbackend.url}/cleverpush/... (system property newsbackend.url).
package com.cleverpush;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.cleverpush.listener.ChannelTopicsListener;
import com.cleverpush.listener.CompletionListener;
import com.cleverpush.listener.NotificationOpenedListener;
import com.cleverpush.listener.NotificationReceivedListener;
import com.cleverpush.listener.NotificationsCallbackListener;
import com.cleverpush.listener.SubscribedListener;
import com.cleverpush.listener.UnsubscribedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CleverPush {

    private static final String SUBSCRIPTION_ID = "subscriptionId";
    private static final String SUBSCRIPTION_TOPICS = "subscriptionTopics";
    private static final String NOTIFICATIONS = "notifications";
    private static final String REMOVED_NOTIFICATIONS = "removedNotificationIds";

    private static CleverPush instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String channelId;
    private NotificationReceivedListener receivedListener;
    private NotificationOpenedListener openedListener;
    private SubscribedListener subscribedListener;
    private int maximumNotificationCount = Integer.MAX_VALUE;

    private CleverPush(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("cleverpush", Context.MODE_PRIVATE);
    }

    /** One instance per application. */
    public static synchronized CleverPush getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new CleverPush(application);
        }
        return instance;
    }

    /** The stand-in always asks the news backend stand-in. */
    public void setApiEndpoint(String apiEndpoint) {
    }

    /** The stand-in sends no tracking, so consent settings change nothing. */
    public void setTrackingConsentRequired(Boolean required) {
    }

    public void setTrackingConsent(Boolean consent) {
    }

    /** The stand-in shows no app icon badge. */
    public void setIncrementBadge(boolean incrementBadge) {
    }

    public void setAutoClearBadge(boolean autoClearBadge) {
    }

    /** The inbox keeps at most this many notifications, dropping the oldest. */
    public void setMaximumNotificationCount(int maximumNotificationCount) {
        this.maximumNotificationCount = maximumNotificationCount;
    }

    public void init(String channelId, NotificationReceivedListener receivedListener, NotificationOpenedListener openedListener,
                     SubscribedListener subscribedListener, boolean autoRegister) {
        this.channelId = channelId;
        this.receivedListener = receivedListener;
        this.openedListener = openedListener;
        this.subscribedListener = subscribedListener;
        if (autoRegister) {
            subscribe();
        }
        loadInbox(null);
    }

    /** Keeps the subscription id (a new one on first subscribe) and reports it on the main thread. */
    public void subscribe() {
        String subscriptionId = preferences.getString(SUBSCRIPTION_ID, null);
        if (subscriptionId == null) {
            // The real SDK registers the device with the CleverPush servers to get its id. In this
            // stub the id is only a random UUID kept in preferences, and nothing is sent.
            subscriptionId = UUID.randomUUID().toString();
            preferences.edit().putString(SUBSCRIPTION_ID, subscriptionId).apply();
        }
        SubscribedListener listener = subscribedListener;
        if (listener != null) {
            String id = subscriptionId;
            mainHandler.post(() -> listener.subscribed(id));
        }
    }

    public void unsubscribe() {
        preferences.edit().remove(SUBSCRIPTION_ID).apply();
    }

    public void unsubscribe(UnsubscribedListener listener) {
        unsubscribe();
        // This stub never calls onFailure, whereas the real SDK reports a failed unsubscribe
        // through it.
        mainHandler.post(listener::onSuccess);
    }

    public boolean isSubscribed() {
        return preferences.contains(SUBSCRIPTION_ID);
    }

    public boolean hasNotificationPermission() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
    }

    /** Answers off the main thread; an unreachable backend gives no topics. */
    public void getAvailableTopics(ChannelTopicsListener listener) {
        get("topics",
                body -> listener.ready(new LinkedHashSet<>(Arrays.asList(gson.fromJson(body, ChannelTopic[].class)))),
                () -> listener.ready(Collections.emptySet()));
    }

    public Set<String> getSubscriptionTopics() {
        return new LinkedHashSet<>(preferences.getStringSet(SUBSCRIPTION_TOPICS, Collections.emptySet()));
    }

    public void setSubscriptionTopics(String[] topicIds) {
        preferences.edit().putStringSet(SUBSCRIPTION_TOPICS, new LinkedHashSet<>(Arrays.asList(topicIds))).apply();
    }

    public void setSubscriptionTopics(String[] topicIds, CompletionListener listener) {
        setSubscriptionTopics(topicIds);
        listener.onComplete();
    }

    /** The inbox as this device holds it, oldest first. */
    public synchronized Set<Notification> getNotifications() {
        return new LinkedHashSet<>(storedNotifications());
    }

    /** Brings the inbox up to date with the backend, then reports it off the main thread. */
    public void getNotifications(NotificationsCallbackListener listener) {
        loadInbox(listener);
    }

    public synchronized void removeNotification(String notificationId) {
        List<Notification> notifications = storedNotifications();
        notifications.removeIf(notification -> notificationId.equals(notification.getId()));
        Set<String> removed = new HashSet<>(preferences.getStringSet(REMOVED_NOTIFICATIONS, Collections.emptySet()));
        removed.add(notificationId);
        preferences.edit().putString(NOTIFICATIONS, gson.toJson(notifications)).putStringSet(REMOVED_NOTIFICATIONS, removed).apply();
    }

    /**
     * Delivers a push notification (its JSON) as the SDK's push receiver does: it is kept for the
     * inbox and handed to the received listener that init registered.
     */
    public void notificationReceived(String notificationJson) {
        Notification notification = gson.fromJson(notificationJson, Notification.class);
        if (notification.createdAt == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            notification.createdAt = format.format(new Date());
        }
        addToInbox(Collections.singletonList(notification));
        if (receivedListener != null) {
            receivedListener.notificationReceived(new NotificationOpenedResult(notification));
        }
    }

    /** Hands a tapped notification (its JSON) to the opened listener that init registered. */
    public void notificationOpened(String notificationJson) {
        if (openedListener != null) {
            openedListener.notificationOpened(new NotificationOpenedResult(gson.fromJson(notificationJson, Notification.class)));
        }
    }

    private void loadInbox(NotificationsCallbackListener listener) {
        Runnable report = () -> {
            if (listener != null) {
                listener.ready(getNotifications());
            }
        };
        get("notifications", body -> {
            addToInbox(Arrays.asList(gson.fromJson(body, Notification[].class)));
            report.run();
        }, report);
    }

    /** Adds the notifications not yet held nor removed before, keeping the newest maximum. */
    private synchronized void addToInbox(List<Notification> arrived) {
        List<Notification> notifications = storedNotifications();
        Set<String> known = new HashSet<>(preferences.getStringSet(REMOVED_NOTIFICATIONS, Collections.emptySet()));
        for (Notification notification : notifications) {
            known.add(notification.getId());
        }
        for (Notification notification : arrived) {
            if (known.add(notification.getId())) {
                notifications.add(notification);
            }
        }
        while (notifications.size() > Math.max(maximumNotificationCount, 0)) {
            notifications.remove(0);
        }
        preferences.edit().putString(NOTIFICATIONS, gson.toJson(notifications)).apply();
    }

    private List<Notification> storedNotifications() {
        List<Notification> notifications = gson.fromJson(preferences.getString(NOTIFICATIONS, "[]"),
                new TypeToken<List<Notification>>() {}.getType());
        return new ArrayList<>(notifications);
    }

    private void get(String resource, Consumer<String> onBody, Runnable onFailure) {
        String backendUrl = System.getProperty("newsbackend.url");
        HttpUrl url = backendUrl == null ? null : HttpUrl.parse(backendUrl + "/cleverpush/" + resource);
        if (url == null) {
            onFailure.run();
            return;
        }
        if (channelId != null) {
            url = url.newBuilder().addQueryParameter("channelId", channelId).build();
        }
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onFailure.run();
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try (Response answer = response) {
                    if (answer.isSuccessful()) {
                        body = answer.body().string();
                    }
                } catch (IOException ignored) {
                }
                if (body == null) {
                    onFailure.run();
                } else {
                    onBody.accept(body);
                }
            }
        });
    }
}
