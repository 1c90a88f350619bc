/*
 * Application subclass that builds process-wide state at startup and exposes it through static
 * accessors. onCreate publishes the instance and then creates the flavor configuration, auth
 * controller, ApplicationComponent, Fresco and theme. initCleverPush configures the push SDK once.
 * Received notifications are handled as remote commands or broadcasts, taps become
 * pendingNotificationData, and on subscription the setup and queued callbacks run on the main
 * thread. The Firebase config holder is cached in a static field and mirrored as JSON in shared
 * preferences. removeApplicationComponentForAppRestart resets the component, the push flag and the
 * structure so that the next access rebuilds them.
 */
package de.fenrevia.funke_newsapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.cleverpush.CleverPush;
import com.cleverpush.NotificationOpenedResult;
import com.cleverpush.listener.NotificationReceivedListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import de.fenrevia.funke_newsapp.auth.AppAuthController;
import de.fenrevia.funke_newsapp.bottomsheet.menu.settings.darkmode.DarkModeController;
import de.fenrevia.funke_newsapp.component.ApplicationComponent;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.monitoring.SimpleAppMonitor;
import de.fenrevia.funke_newsapp.presentation.page.appconfigreload.ConfigReloadPresenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.IRemoteCommand;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenancePresenter;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.PlannedMaintenanceConfig;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.ReloadFirebaseConfig;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public class App extends MultiDexApplication {

    public static final String CP_SUBSCRIBE_ALLOWED = "cleverpush_subscribe_allowed";
    public static final String CP_NOTIFICATION_RECEIVED = "cleverpush_notification_received";
    public static final String KEY_FIREBASE_CONFIG = "firebase_cached_config";
    public static final String PURCHASE_SUCCESS_RECEIVED = "purchase_success_received";

    /**
     * Set in onCreate. The static accessors dereference it, so they throw NullPointerException if
     * used before onCreate runs.
     */
    public static App instance;
    /**
     * Bound to the main looper; subscription callbacks are posted here so they run on the UI
     * thread, whatever thread the SDK calls back on.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true only in onCleverpushSubscribe, not when init is called. A second initCleverPush
     * before the subscribe callback arrives therefore runs init again.
     */
    private boolean cleverPushInitialized = false;
    public AppAuthController appAuthController;
    /**
     * Can be null after removeApplicationComponentForAppRestart; getComponent rebuilds it lazily
     * on the next access.
     */
    @Nullable
    private ApplicationComponent applicationComponent;

    public FlavorConfiguration flavorConfiguration;

    /**
     * Filled by handleNotificationTap with the tapped notification's article data, for other code
     * to pick up later.
     */
    public PushNotificationData pendingNotificationData = null;
    /**
     * Callbacks queued here run once, after the next push subscription, and are then cleared.
     */
    public List<Runnable> cpSubscribeCallbacks = new LinkedList<>();
    public boolean isAppReadyForRestartIfNeeded = true;

    public SimpleAppMonitor appMonitor = new SimpleAppMonitor();
    public static FirebaseDataHolder firebaseDataHolder;

    public static Structure structure;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Assigned before anything that may call getComponent or getApplication, because those
        // read this static field.
        instance = this;

        flavorConfiguration = FlavorConfigurator.Companion.configuration();
        appAuthController = new AppAuthController(this);

        applicationComponent = new ApplicationComponent(this);

        // Replaces RxJava's global error handler with one that does nothing, so errors RxJava
        // cannot deliver are dropped instead of crashing the process.
        RxJavaPlugins.setErrorHandler(e -> {
            // ignored errors that happen through rxjava2
        });

        Fresco.initialize(this);

        DarkModeController.INSTANCE.applyTheme();
    }

    public void initCleverPush(Runnable setupCallback) {
        FirebaseConfigCleverPush config = ConfigurationManager.createCleverpushConfig().getFirebaseCleverPushConfig();
        // Init happens only with a non-empty channel id; otherwise setupCallback is never run.
        if (config != null && config.cleverPushChannelId != null && !config.cleverPushChannelId.isEmpty()) {
            initCleverPush(config.cleverPushChannelId, config.maxNotifications, setupCallback);
        }
    }

    public void initCleverPush(String cleverPushId, int maxNotifications, Runnable setupCallback) {

        System.out.println("Cleverpush initCleverPush " + cleverPushId);

        CleverPush cp = CleverPush.getInstance(this);
        cp.setApiEndpoint("https://api-mobile.cleverpush.com");
        // When already initialized, the callback runs synchronously on the caller's thread and the
        // SDK settings below are not applied again.
        if (this.cleverPushInitialized) {
            System.out.println("Cleverpush already initialized");
            if (setupCallback != null) {
                setupCallback.run();
            }
            return;
        }

        FlavorConfiguration c = FlavorConfigurator.Companion.configuration();

        // consent policy: 0 = no consent handling, 1 = consent required
        if (c.cleverPushConsentPolicy() != 0) {
            // Any nonzero policy other than 1 explicitly sets consent as not required, while 0
            // leaves the SDK default untouched.
            cp.setTrackingConsentRequired(c.cleverPushConsentPolicy() == 1);
        }
        if (c.showCleverPushBadgeOnAppIcon()) {
            cp.setIncrementBadge(true);
            cp.setAutoClearBadge(false);
        }
        // A negative maxNotifications leaves the SDK's limit unchanged; 0 or more is passed
        // through.
        if (maxNotifications >= 0) {
            System.out.println("Cleverpush setMaximumNotificationCount " + maxNotifications);
            cp.setMaximumNotificationCount(maxNotifications);
        }

        cp.init(cleverPushId, (NotificationReceivedListener) result -> {
            try {
                com.cleverpush.Notification cpNot = result.getNotification();
                if (cpNot != null) {
                    String jsonData = cpNot.getUrl();
                    if (jsonData != null && !jsonData.isEmpty()) {
                        // The notification URL is parsed as a remote command. A
                        // planned-maintenance config is saved and returns early with no
                        // broadcasts. A reload command marks a config reload and then continues.
                        // If the command's second value is true, the remaining broadcasts are
                        // skipped.
                        Pair<IRemoteCommand, Boolean> command = MaintenancePresenter.Companion.createConfig(jsonData);
                        if (command.component1() instanceof PlannedMaintenanceConfig) {
                            MaintenancePresenter.Companion.saveConfig((PlannedMaintenanceConfig) command.component1());
                            return;
                        } else if (command.component1() instanceof ReloadFirebaseConfig) {
                            new ConfigReloadPresenter().markConfigReloadDue();
                        }
                        if (command.component2()) {
                            return;
                        }
                    }
                }

                // Limited to this app's package. An exception anywhere above skips this badge
                // refresh but still falls through to the received broadcast below.
                App.getApplication().sendBroadcast(new Intent("refresh_badge_count").setPackage(App.getApplication().getPackageName()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sent without a package restriction, after the try, so it also follows a caught
            // exception; only the early returns skip it.
            sendBroadcast(new Intent(CP_NOTIFICATION_RECEIVED));
        }, this::handleNotificationTap, subscriptionId -> onCleverpushSubscribe(setupCallback, cp, c, subscriptionId), false);

        boolean subscribeAllowed = getComponent().getDataModule().getSharedPreferencesModule()
                .getBooleanSynchronously(CP_SUBSCRIBE_ALLOWED, true);

        if (subscribeAllowed) {
            // unsubscribe runs when the user has opted out, so the subscription state follows the
            // stored preference on every init.
            cp.subscribe();
        } else {
            cp.unsubscribe();
        }
    }

    private void onCleverpushSubscribe(Runnable setupCallback, CleverPush cleverPush, FlavorConfiguration configuration, String subscriptionId) {
        System.out.println("Cleverpush: onCleverpushSubscribe: " + subscriptionId);
        try {
            cleverPushInitialized = true;

            if (configuration.cleverPushConsentPolicy() == 1) {
                getComponent().getDataModule().getSharedPreferencesModule().getBooleanSynchronously("key_cleverpush_consent_seen", false);
                // Under consent policy 1, the SDK's tracking consent is set from the tracking
                // repository's consent for the push tracking name.
                cleverPush.setTrackingConsent(getComponent().getDataModule().getTrackingRepository().isTrackingEnabledWithConsent(Constants.CLEVERPUSH_TRACKING));
            }

            // run callbacks async
            uiHandler.post(() -> {
                try {
                    if (setupCallback != null) {
                        setupCallback.run();
                    }
                    // setupCallback runs before the queued callbacks. Each queued callback has its
                    // own try, so one failure does not stop the rest, and the queue is emptied
                    // afterwards.
                    for (Runnable callback : cpSubscribeCallbacks) {
                        try {
                            callback.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cpSubscribeCallbacks.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleNotificationTap(NotificationOpenedResult result) {
        Log.d("Cleverpush", "handleNotificationTap");
        // Set to false before the notification is read, so the flag is cleared even when the
        // notification turns out to be null.
        App.getApplication().isAppReadyForRestartIfNeeded = false;
        com.cleverpush.Notification cpNot = result.getNotification();

        if (cpNot != null) {
            Map<String, Object> aps = cpNot.getCustomData();

            boolean isPremium = false;
            if (aps != null && aps.containsKey("isPremium")) {
                Object val = aps.get("isPremium");
                // Only the String "true" counts; a Boolean true or any other value leaves the
                // article non-premium.
                if (val != null && val.equals("true")) {
                    isPremium = true;
                }
            }

            // The notification URL serves both as the article data and as the default share URL;
            // custom data may replace the share URL.
            String jsonData = cpNot.getUrl();
            String shareUrl = cpNot.getUrl();
            String mediaUrl = "";
            if (aps != null) {
                if (aps.containsKey("shareUrl")) {
                    Object val = aps.get("shareUrl");
                    if (val != null) {
                        shareUrl = (String) val;
                    }
                }
                // A mediaUrl key in custom data wins even if its value is null, which leaves
                // mediaUrl "". Without the key, the notification's own media URL is used. Without
                // custom data at all, mediaUrl stays "".
                if (aps.containsKey("mediaUrl")) {
                    Object val = aps.get("mediaUrl");
                    if (val != null) {
                        mediaUrl = (String) val;
                    }
                } else {
                    mediaUrl = cpNot.getMediaUrl();
                }
            }
            String title = cpNot.getText();

            // The length test lets most non-empty URLs through: for example "a/b" (3 characters,
            // no scheme) is skipped, while any string longer than 8 characters is cleaned.
            if (shareUrl != null && !shareUrl.isEmpty() && (shareUrl.startsWith("https://") || shareUrl.startsWith("http://") || shareUrl.length() > 8)) {
                shareUrl = LayoutUtils.removeUnwantedDoubleSlashes(shareUrl);
            }
            if (shareUrl != null) {
                // Each configured path fragment is removed wherever it appears, applied in list
                // order.
                for (String shareUrlPath : FlavorConfigurator.Companion.configuration().shareUrlPathsToRemove()) {
                    shareUrl = shareUrl.replace(shareUrlPath, "");
                }
            }

            // Pending data is created only when the notification carries a non-empty URL;
            // otherwise the tap leaves the previous value in place.
            if (jsonData != null && !jsonData.isEmpty()) {
                ArticleCard articleCard = new ArticleCard(mediaUrl, title, jsonData, isPremium, shareUrl,"");
                pendingNotificationData = new PushNotificationData(jsonData, shareUrl, isPremium, title, mediaUrl, articleCard, NotificationType.CLEVERPUSH, "");
            }
        }

    }

    public static AppAuthController getAuthController() {
        return instance.appAuthController;
    }

    public static ApplicationComponent getComponent() {
        if (instance.applicationComponent == null) {
            // createApplicationComponent assigns the field before calling back into getComponent,
            // so this second pass finds it non-null and the recursion stops after one level.
            instance.createApplicationComponent();
        }
        ApplicationComponent applicationComponent = instance.applicationComponent;
        if (applicationComponent == null) {
            throw new IllegalStateException("Application must not be NULL");
        }
        return applicationComponent;
    }

    public ApplicationComponent createApplicationComponent() {
        if (this.applicationComponent == null) {
            this.applicationComponent = new ApplicationComponent(this);
        }
        return App.getComponent();
    }

    public void initTracking(Context ctx) {
        getComponent().getDataModule().getTrackingRepository().initializeTracking(ctx);
    }

    /**
     * Clears the CleverPush flag and the structure as well, so the next initCleverPush runs init
     * again and the restarted start waits for a fresh structure, as a cold start does.
     */
    public static void removeApplicationComponentForAppRestart() {
        instance.cleverPushInitialized = false;
        instance.applicationComponent = null;
        structure = null;
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Looks only at the Wi-Fi network type, so false means that type is absent or not
        // connected, regardless of other connections.
        android.net.NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info == null) {
            return false;
        }
        return info.isConnected();
    }

    public static FirebaseDataHolder getFirebaseDataHolder() {
        // A parse failure is printed and leaves the field null, so the next call tries to read the
        // stored JSON again.
        if (firebaseDataHolder == null) {
            try {
                String json = getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously(KEY_FIREBASE_CONFIG);
                // The sentinel returned for a missing key is matched case-insensitively, so a
                // missing entry is never handed to Gson.
                if (json != null && !json.isEmpty() && !json.equalsIgnoreCase("shared.preferences.keyNotFound")) {
                    Gson gson = new Gson();
                    firebaseDataHolder = gson.fromJson(json, FirebaseDataHolder.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return firebaseDataHolder;
    }

    public static void setFirebaseDataHolder(FirebaseDataHolder holder) {
        firebaseDataHolder = holder;
        // Passing null clears only the in-memory copy. The stored JSON stays, so the next
        // getFirebaseDataHolder reloads it.
        if (firebaseDataHolder != null) {
            try {
                Gson gson = new Gson();
                String jsonData = gson.toJson(firebaseDataHolder);
                getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously(KEY_FIREBASE_CONFIG, jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static App getApplication() {
        return instance;
    }
}
