/*
 * Hosts the app's single screen: it loads the remote configuration, picks the local edition and
 * start fragment, sets up billing, the audio player and the login banner, and turns events from
 * the web JavaScript bridge into native actions. Control starts in onCreate, which registers
 * onFirebaseReady and onFirebaseLoadError with ConfigurationManager; only a ready config leads on
 * to fragment selection, the purchase query, the login-status observer and the dynamic-link check.
 * Web events are ignored until the view model's оnAppReady flag is true. Billing callbacks update
 * the purchase list and subscription flag in ConfigurationManager, which the login observer later
 * reads to decide whether to sync a purchase token.
 */
package de.fenrevia.funke_newsapp.presentation.page.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.fenrevia.audioplayer.config.BottomMenuOption;
import de.fenrevia.audioplayer.exceptions.PlayerNotInitializedException;
import de.fenrevia.audioplayer.models.PlayItem;
import de.fenrevia.audioplayer.ui.AudioPlayerView;
import de.fenrevia.audioplayer.ui.AudioPlayerViewInterface;
import de.fenrevia.audioplayer.ui.playerLayouts.FullPlayerDefaultViewType;
import de.fenrevia.audioplayer.ui.playerLayouts.FullPlayerV1ViewType;
import de.fenrevia.audioplayer.ui.playerLayouts.MiniPlayerDefaultViewType;
import de.fenrevia.audioplayer.ui.playerLayouts.MiniPlayerV1ViewType;
import de.fenrevia.audioplayer.ui.playerLayouts.NotificationViewType;
import de.fenrevia.audioplayer.ui.playerLayouts.ViewType;
import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSuperItem;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.flavor.CMPResult;
import de.fenrevia.funke_newsapp.flavor.ConsentManagement;
import de.fenrevia.funke_newsapp.iap.DialogBanner;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridgeObserver;
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.audio.AudioHandlerModels;
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen.NativeScreenHandlerModels;
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandlerModels;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressort.SingleRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.search.SearchResultFragment;
import de.fenrevia.funke_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.funke_newsapp.util.AudioPlayerUtil;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.CookieHelper;
import de.fenrevia.funke_newsapp.util.FunkeUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.NetUtils;
import de.fenrevia.funke_newsapp.util.OfflineManager;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The activity is its own listener for billing updates, billing setup, purchase acknowledgement
 * and audio player view events, so those callbacks all arrive on the methods below.
 */
public class MainActivity extends BaseActivity implements
        PurchasesUpdatedListener,
        BillingClientStateListener,
        AcknowledgePurchaseResponseListener,
        LifecycleObserver,
        AudioPlayerViewInterface {


    /**
     * Preference key under which the first active purchase's token and time are stored as JSON,
     * compared on each login refresh.
     */
    private static final String PURCHASE_TOKEN = "purchaseToken";
    /**
     * Preference key for the wall-clock millis written in onStop each time the activity leaves the
     * foreground.
     */
    public static final String BACKGROUND_TIMESTAMP_KEY = "backgroundTimestampKey";

    /**
     * True from onStop until the next onStart; exposed through isOnStopCalled.
     */
    private boolean onStopCalled = false;
    private RelativeLayout loginStatusMessageContainer;
    private TextView loginStatusMessageText;
    private ImageView loginStatusMessageCloseArea;
    private FrameLayout fullScreenVideoFrameContainer;
    /**
     * The handler and runnable work as a pair: showMessage posts the runnable for the auto-hide,
     * and the hide method removes the same runnable so a manual close cancels the pending timer.
     */
    private Handler loginStatusContainerHandler;
    private Runnable loginStatusContainerRunnable;
    /**
     * Built anew in launchPurchaseQuery on every ready config, so it is null until the first
     * onFirebaseReady and billing calls before then have no client.
     */
    private BillingClient billingClient;
    private RelativeLayout firebaseLoadErrorContainer;
    Button retryButton;
    private CompositeDisposable compositeDisposable;
    /**
     * Callback waiting for the consent dialog to finish; run at most once, either by the consent
     * result or by the next onResume, then set back to null.
     */
    private Runnable consentCallback = null;


    private ConfigurationManager configurationManager;
    private MainViewModel mainViewModel;

    /**
     * Deep link from the last dynamic-link check; cleared when read through getFirebaseDeepLink,
     * so each link is handed out once.
     */
    private Uri firebaseDeepLink = null;

    private AudioPlayerUtil playerUtil;

    /**
     * Set when a day pass was bought within the last 24 hours or when any subscription purchase
     * exists; passed on as the active-subscription flag.
     */
    private boolean userAllowedToSeeConsumable = false;
    private AudioPlayerView audioPlayerView;

    // last item started through the JS bridge, used for the audio broadcasts
    private PlayItem lastPlayedItem;


    /**
     * Views and the view model are looked up before configurationManager.attach, because the ready
     * and error callbacks use the error container, retry button and mainViewModel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        LayoutUtils.setStatusBarColor(getResources().getColor(R.color.brandColor), this);
        addBackStackChangeListener();

        loginStatusMessageContainer = findViewById(R.id.login_status_container);
        firebaseLoadErrorContainer = findViewById(R.id.firebase_error_container);
        retryButton = firebaseLoadErrorContainer.findViewById(R.id.retry_button);
        TextView errorText = firebaseLoadErrorContainer.findViewById(R.id.error_message);
        loginStatusMessageText = loginStatusMessageContainer.findViewById(R.id.login_status_message_text);
        loginStatusMessageCloseArea = loginStatusMessageContainer.findViewById(R.id.login_status_message_container_close);
        fullScreenVideoFrameContainer = findViewById(R.id.fullScreenVideoFrameContainer);
        // Created on the main thread without a looper argument, so the delayed auto-hide runs on
        // the main thread's looper.
        loginStatusContainerHandler = new Handler();
        compositeDisposable = new CompositeDisposable();
        configurationManager = ConfigurationManager.getInstance();
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        App.getApplication().createApplicationComponent();
        // Registers both outcomes of loading the remote config; only one of the two methods is
        // expected to run per attach.
        configurationManager.attach(this::onFirebaseReady, this::onFirebaseLoadError);
        /** Firebase loading failed dialog methods */
        retryButton.setText(getResources().getString(R.string.error_retry_button));
        errorText.setText(getResources().getString(R.string.error_text));
        // Retry only re-attaches when a network is available; otherwise a snackbar is shown and
        // the error container stays visible.
        retryButton.setOnClickListener(retryButt -> {
            if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                // Disabling the button stops repeated taps from attaching several times;
                // onFirebaseLoadError enables it again if this attempt fails too.
                retryButt.setEnabled(false);
                firebaseLoadErrorContainer.setVisibility(View.GONE);
                configurationManager.attach(this::onFirebaseReady, this::onFirebaseLoadError);
            } else {
                // The snackbar needs an anchor view; if the root container is missing, nothing is
                // shown.
                View mainActivityRootLayout = findViewById(R.id.container);
                if (mainActivityRootLayout != null) {
                    Snackbar.make(mainActivityRootLayout, getString(R.string.firebase_remote_config_load_error), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // The player is set up before any web event can ask it to play, because the "play" and
        // "pause" events call audioPlayerView directly.
        initPlayer();
        /** Listen for JS events */
        observeJsBridgeEvents();
    }

    /**
     * Each bridge event is a pair whose first part is the event name and whose second part is a
     * payload whose class depends on that name; the cast in each case must match. The observer is
     * tied to this activity's lifecycle, so events arrive only while it is active.
     */
    private void observeJsBridgeEvents() {
        JsBridgeObserver.INSTANCE.getEventDispatcher().observe(this, jsEvent -> {
            try {
                // Events arriving before the app is marked ready are dropped, not queued: until
                // оnAppReady holds true, every event, including login and pager-cache writes, is
                // ignored.
                if (mainViewModel == null || mainViewModel.оnAppReady == null || mainViewModel.оnAppReady.getValue() == null || !mainViewModel.оnAppReady.getValue()) {
                    return;// nothing to do, app not ready yet
                }
                // Names not listed here fall through the switch and do nothing.
                switch ((String) jsEvent.getFirst()) {
                    case "openIAP":
                        // Most user-facing actions run inside OfflineManager.checkAccess; the
                        // Kotlin callback must return null, standing in for Unit, which is why
                        // each lambda ends with return null.
                        OfflineManager.Companion.checkAccess(() -> {
                            NativeScreenHandlerModels.TOpenIap openIap = (NativeScreenHandlerModels.TOpenIap) jsEvent.getSecond();
                            initiateSinglePurchase(openIap.getId());
                            return null;
                        });
                        break;
                    case "openLogin":
                        App.getApplication().appAuthController.maybeStartAuthProcess();
                        break;
                    // Pager writes are not gated by checkAccess; they store ressort data in the
                    // cache under a pager id, which the openArticle cases read back with
                    // getRessortsFromCacheSync.
                    case "setArticlePagerSimple":
                        NavigationHandlerModels.TArticlePagerSimple tArticlePagerSimple = (NavigationHandlerModels.TArticlePagerSimple) jsEvent.getSecond();
                        boolean result = App.getComponent().getDataModule().getRessortRepository().savePagersToCache(FunkeUtils.Companion.getRessortFromPagerData(tArticlePagerSimple));
                        if (!result) {
                            Timber.e("setArticlePager failed");
                        }
                        break;
                    // With a pager id, the first cached ressort for it is searched for the article
                    // id. For example, cards with ids a, b, c and a requested id b give index 1;
                    // with no pager id, no cached ressort or no match, pager data is built for the
                    // single article alone.
                    case "openArticleSimple":
                        OfflineManager.Companion.checkAccess(() -> {
                            NavigationHandlerModels.TArticleSimple tArticleSimple = (NavigationHandlerModels.TArticleSimple) jsEvent.getSecond();
                            List<Ressort> ressorts = new ArrayList<>();
                            if (tArticleSimple.getPagerId() != null && !tArticleSimple.getPagerId().isEmpty()) {
                                ressorts = App.getComponent().getDataModule().getRessortRepository().getRessortsFromCacheSync(tArticleSimple.getPagerId());
                            }
                            Ressort ressort = null;
                            if (ressorts != null && !ressorts.isEmpty()) {
                                ressort = ressorts.get(0);
                            }
                            // Stays -1 when nothing matched, and is passed on as is together with
                            // the single-article pager data.
                            int indexOfArticle = -1;
                            for (int i = 0; ressort != null && i < ressort.articleCards.size(); i++) {
                                if (ressort.articleCards.get(i).articleId.equals(tArticleSimple.getId())) {
                                    indexOfArticle = i;
                                    break;
                                }
                            }
                            List<Ressort> ressortsForPager = indexOfArticle == -1 ? FunkeUtils.Companion.getPagerDataForSingleArticle(tArticleSimple) : ressorts;
                            openArticlePagerFragment(tArticleSimple.getPagerId(), indexOfArticle, ressortsForPager, false);
                            return null;
                        });
                        break;

                    case "setArticlePager":
                        NavigationHandlerModels.TArticlesPager tArticlesPager = (NavigationHandlerModels.TArticlesPager) jsEvent.getSecond();
                        boolean result1 = App.getComponent().getDataModule().getRessortRepository().savePagersToCache(FunkeUtils.Companion.getRessortFromPagerData(tArticlesPager));
                        if (!result1) {
                            Timber.e("setArticlePager failed");
                        }
                        break;
                    // Same lookup as openArticleSimple, except the scan has no break, so with
                    // duplicate ids the last match wins, and a miss resets the position to 0 with
                    // single-article pager data.
                    case "openArticle":
                        OfflineManager.Companion.checkAccess(() -> {
                            NavigationHandlerModels.TArticle tArticle = (NavigationHandlerModels.TArticle) jsEvent.getSecond();
                            List<Ressort> ressorts = new ArrayList<>();
                            if (tArticle.getPagerId() != null && !tArticle.getPagerId().isEmpty()) {
                                ressorts = App.getComponent().getDataModule().getRessortRepository().getRessortsFromCacheSync(tArticle.getPagerId());
                            }
                            Ressort ressort = null;
                            if (ressorts != null && !ressorts.isEmpty()) {
                                ressort = ressorts.get(0);
                            }
                            // Example: cards a, b, a with requested id a end with positionToScroll
                            // 2, because the loop keeps overwriting on each match.
                            int positionToScroll = -1;
                            if (ressort != null) {
                                for (int i = 0; i < ressort.articleCards.size(); i++) {
                                    if (ressort.articleCards.get(i).articleId.equals(tArticle.getId())) {
                                        positionToScroll = i;
                                    }
                                }
                            }
                            if (positionToScroll == -1) {
                                positionToScroll = 0;
                                ressorts = FunkeUtils.Companion.getPagerDataForSingleArticle(tArticle);
                            }
                            openArticlePagerFragment(tArticle.getPagerId(), positionToScroll, ressorts, false);
                            return null;
                        });
                        break;
                    // Scrolls the ressort pager inside MainFragment to the given menu entry; if
                    // MainFragment or its pager child is not on screen, or the id is empty,
                    // nothing happens.
                    case "openMainMenuEntry":
                        OfflineManager.Companion.checkAccess(() -> {
                            NavigationHandlerModels.TMainMenuEntry tMainMenuEntry = (NavigationHandlerModels.TMainMenuEntry) jsEvent.getSecond();
                            if (tMainMenuEntry != null && !tMainMenuEntry.getId().isEmpty()) {
                                Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
                                if (mainFragment instanceof MainFragment) {
                                    // The pager fragment is looked up in MainFragment's child
                                    // manager by its class name, the tag it must have been added
                                    // with.
                                    RessortPagerFragment ressortPagerFragment = (RessortPagerFragment) mainFragment.getChildFragmentManager().findFragmentByTag(RessortPagerFragment.class.getName());
                                    if (ressortPagerFragment != null) {
                                        ressortPagerFragment.forceScrollToRessort(tMainMenuEntry.getId());
                                    }
                                }
                            }
                            return null;
                        });
                        break;
                    // Builds a PlayItem from the bridge payload; the extras map carries
                    // subscription links, share URL and overview URL that
                    // onBottomMenuOptionSelected and shareAudioItem read back by these same keys.
                    case "play":
                        OfflineManager.Companion.checkAccess(() -> {
                            AudioHandlerModels.TAudio tAudio = (AudioHandlerModels.TAudio) jsEvent.getSecond();
                            try {
                                Map<String, Object> extraParams = new HashMap<>();
                                // The "subscriptions" value is stored as the payload's subscribe
                                // object and is later cast back to TAudioSubscribe, so its type
                                // must stay in step with that cast.
                                extraParams.put("subscriptions", tAudio.getSubscribe());
                                extraParams.put("shareUrl", tAudio.getSharingLink());
                                extraParams.put("allEpisodesUrl", tAudio.getOverviewUrl());
                                PlayItem playItem = new PlayItem(tAudio.getId(), tAudio.getUrl(), tAudio.getTitle(), tAudio.getSubTitle(), 0, tAudio.getImage(), "", extraParams);
                                // Kept so later player interactions can broadcast this item's id;
                                // it is set before playing, so it holds the item even if playItem
                                // throws.
                                lastPlayedItem = playItem;
                                audioPlayerView.playItem(playItem);
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                            return null;
                        });
                        break;
                    // Pausing an uninitialized player throws PlayerNotInitializedException, which
                    // is only logged.
                    case "pause":
                        OfflineManager.Companion.checkAccess(() -> {
                            try {
                                audioPlayerView.pausePlayer();
                            } catch (PlayerNotInitializedException e) {
                                Timber.e(e);
                            }
                            return null;
                        });
                        break;
                    // Only the "external" and "modal" destinations are handled; any other
                    // destination value does nothing.
                    case "openLink":
                        OfflineManager.Companion.checkAccess(() -> {
                            NavigationHandlerModels.TLink tLink = (NavigationHandlerModels.TLink) jsEvent.getSecond();
                            String destination = tLink.getDestination();
                            switch (destination) {
                                case "external":
                                    openInBrowser(tLink.getUrl());
                                    break;
                                case "modal":
                                    openLinkInModal(tLink.getUrl(), false);
                                    break;
                            }
                            return null;
                        });
                        break;
                    // Opens the system share chooser through share, which ignores a null or empty
                    // URL.
                    case "openSharing":
                        OfflineManager.Companion.checkAccess(() -> {
                            NativeScreenHandlerModels.TShareData shareData = (NativeScreenHandlerModels.TShareData) jsEvent.getSecond();
                            share(shareData.getUrl(), shareData.getTitle());
                            return null;
                        });
                        break;
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        });
    }

    /**
     * Maps the player's view-type strings to broadcasts; only the exact strings "Play" and "Pause"
     * do anything.
     */
    private void handlePlayerAction(String action) {
        switch (action) {
            case "Play":
                sendPlay();
                break;
            case "Pause":
                sendPause();
                break;
        }
    }

    /**
     * The player view types share no common supertype that is used here, so each known class is
     * checked in turn; any other object gives null, which onViewItemInteracted ignores.
     */
    private String getTypeFromObjectType(Object objectType) {
        if (objectType instanceof MiniPlayerDefaultViewType) {
            return ((MiniPlayerDefaultViewType) objectType).getType();
        } else if (objectType instanceof MiniPlayerV1ViewType) {
            return ((MiniPlayerV1ViewType) objectType).getType();
        } else if (objectType instanceof FullPlayerDefaultViewType) {
            return ((FullPlayerDefaultViewType) objectType).getType();
        } else if (objectType instanceof FullPlayerV1ViewType) {
            return ((FullPlayerV1ViewType) objectType).getType();
        } else if (objectType instanceof NotificationViewType) {
            return ((NotificationViewType) objectType).getType();
        }
        return null;
    }

    /**
     * AudioPlayerUtil is obtained as a shared instance bound to this view and fragment manager and
     * registered on the app component so other code can reach the same player.
     */
    private void initPlayer() {
        this.audioPlayerView = findViewById(R.id.audio_player_view);
        playerUtil = AudioPlayerUtil.getInstance(audioPlayerView, getSupportFragmentManager(), this);
        App.getComponent().setAudioPlayerUtil(playerUtil);
        try {
            // init throws when the configured player style or layout does not fit; the player is
            // then left uninitialized and only a long toast is shown.
            audioPlayerView.init(playerUtil.getAudioParameters());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "wrong style Applied to the Player. Check the layout name and style provided.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the retry panel and re-enables the button that was disabled when the last retry
     * started.
     */
    private void onFirebaseLoadError() {
        firebaseLoadErrorContainer.setVisibility(View.VISIBLE);
        retryButton.setEnabled(true);
    }

    /**
     * Runs after the remote config is available; the edition must be chosen before
     * decideWhichFragmentShouldStart so the data module starts with the right edition, and
     * billing, the login banner and deep links follow after.
     */
    private void onFirebaseReady() {
        firebaseLoadErrorContainer.setVisibility(View.GONE);
        final SharedPreferencesModule sp = App.getComponent().getDataModule().getSharedPreferencesModule();
        // A missing preference comes back as the marker string "shared.preferences.keyNotFound",
        // which is also what the later check compares against.
        final String currentLocalEditionId = sp.getStringSynchronously("CURRENT_LOCAL_EDITION_ID");
        final List<FirebaseConfigLocalEdition> localEditions = App.getFirebaseDataHolder().config.localEditions;
        // set the current edition
        for (final FirebaseConfigLocalEdition localEdition : localEditions) {
            // Case-sensitive exact match; the first edition whose id equals the stored id becomes
            // current.
            if (localEdition.id.contentEquals(currentLocalEditionId)) {
                ConfigurationManager.getInstance().setCurrentLocalEdition(localEdition);
                break;
            }
        }

        // The fallback below runs only when an id was stored earlier; with no stored id at all, no
        // edition is selected here.
        if (!currentLocalEditionId.equalsIgnoreCase("shared.preferences.keyNotFound")) {
            boolean isCurrentLocalEditionFound = false;
            // check whether the stored edition still exists
            for (final FirebaseConfigLocalEdition localEdition : localEditions) {
                // This existence check ignores case, unlike the selection loop above, so an id
                // differing only in case counts as found here without having been set as current.
                if (localEdition.id.equalsIgnoreCase(currentLocalEditionId)) {
                    isCurrentLocalEditionFound = true;
                    break;
                }
            }
            // Example: stored id "old" with editions "a" and "b" where "b" is default leads to "b"
            // being made current and written to both preference keys; if no edition is marked
            // default, nothing is selected.
            if (!isCurrentLocalEditionFound) {
                System.out.println("Trigger default local edition selection");
                // set the default edition
                for (final FirebaseConfigLocalEdition localEdition : localEditions) {
                    if (localEdition.isDefault) {
                        ConfigurationManager.getInstance().setCurrentLocalEdition(localEdition);
                        // The same id is written under the current-edition key and under a second
                        // key built from "de.ressort.selection" plus the lower-cased
                        // "PaperSelection", so both readers of the selection agree.
                        sp.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", localEdition.id);
                        sp.putStringSynchronously("de.ressort.selection"
                                + "PaperSelection".toLowerCase(), localEdition.id);
                        break;
                    }
                }
            }
        }
        // Order matters: fragments and data init first, then billing, then the login observer,
        // whose token sync reads the purchase list that billing fills in.
        decideWhichFragmentShouldStart();
        launchPurchaseQuery();
        prepareLoginStatusContainer();
        App.getApplication().initCleverPush(() -> {
        });
        // Checked last so the deep-link signal fires after the start fragment has been chosen.
        checkFirebaseDynamicLink();
    }

    /**
     * Resolves a Firebase Dynamic Link from the current intent; the link is only stored here, and
     * consumers are told through onFirebaseLinkLiveData and then fetch it once with
     * getFirebaseDeepLink.
     */
    private void checkFirebaseDynamicLink() {
        Timber.d("Firebase Deep Link check started.");
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).
                addOnSuccessListener(pendingDynamicLinkData -> {
                    // Without pending link data the field is left as it was, so a link set earlier
                    // and not yet taken is still announced below.
                    if (pendingDynamicLinkData != null) {
                        firebaseDeepLink = pendingDynamicLinkData.getLink();
                    }

                    if (firebaseDeepLink != null) {
                        Timber.d("Firebase Deep Link Received: %s", firebaseDeepLink.toString());
                        // The posted value is null; the LiveData only signals that a link is
                        // waiting, and the link itself is read through getFirebaseDeepLink.
                        mainViewModel.onFirebaseLinkLiveData.postValue(null);
                    } else {
                        Timber.d("Firebase Deep Link not found.");
                    }
                })
                .addOnFailureListener(e -> {
                    e.printStackTrace();
                })
                .addOnCompleteListener(task -> {
                    Timber.d("Firebase Deep Link check completed.");
                });
    }

    /**
     * A new client is built on every call with this activity as the purchases-updated listener;
     * startConnection reports back through onBillingSetupFinished.
     */
    private void launchPurchaseQuery() {
        billingClient = BillingClient
                .newBuilder(App.getApplication().getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // getBillingClient returns the field just assigned, so this connects the new client, not
        // an earlier one.
        getBillingClient().startConnection(this);
    }

    /**
     * With a network, the data module is initialized and its boolean result decides between the
     * local-edition and no-edition paths; offline, only the component is created and the
     * no-connection fragment opens.
     */
    private void decideWhichFragmentShouldStart() {
        if (NetUtils.isNetworkAvailable(this)) {
            // createApplicationComponent returns the component, so the data module's init runs on
            // the component created by this call.
            boolean isInitiated = App.getApplication().createApplicationComponent().getDataModule().init();
            onDataModuleInitializedEvent(isInitiated, false);
        } else {
            App.getApplication().createApplicationComponent();
            openNoConnectionFragment("kicker");
        }
    }

    /**
     * Also callable from outside this class. The ressort pager inside MainFragment is told about
     * the init result first; then the screen is loaded. dontReplaceRessorts set to true keeps the
     * current fragment stack when a top fragment already exists.
     */
    public void onDataModuleInitializedEvent(final boolean isInitiated, final boolean dontReplaceRessorts) {
        Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        if (mainFragment instanceof MainFragment) {
            // If MainFragment or its pager child is not present yet, the notification is skipped.
            RessortPagerFragment ressortPagerFragment = (RessortPagerFragment) mainFragment.getChildFragmentManager().findFragmentByTag(RessortPagerFragment.class.getName());
            if (ressortPagerFragment != null) {
                ressortPagerFragment.onDataModuleInitEvent(isInitiated);
            }
        }
        // False from the data module's init means no local edition is available, and the main
        // fragment is opened without edition-specific loading.
        if (isInitiated) {
            loadWithLocalEdition(dontReplaceRessorts);
        } else {
            Timber.v("Not initiated");
            // No local edition available.
            loadWithNoLocalEdition();
        }
    }

    private void loadWithNoLocalEdition() {
        openMainFragment();
    }

    /**
     * Loads the current user and then asks the view model to refresh user settings with true;
     * opens MainFragment on an empty stack, or pops back to it unless dontReplaceRessorts is set,
     * and finally handles a pending push or deep link.
     */
    private void loadWithLocalEdition(boolean dontReplaceRessorts) {
        App.getAuthController().loadCurrentUser(() -> mainViewModel.updateRefreshUserSettings(true));
        // No fragment on top means this is the first load, so MainFragment is opened rather than
        // popped back to.
        if (getTopFragment() == null) {
            Log.e("SplashFragment", "Opening main fragment");
            openMainFragment();
        } else if (!dontReplaceRessorts) {
            Log.e("SplashFragment", "popping main fragment");
            popToFragment(MainFragment.class.getName());
            // The ready flag that unblocks the JS bridge is posted here only when the Firebase
            // config holder and its config are both present.
            if (App.getFirebaseDataHolder() != null && App.getFirebaseDataHolder().config != null) {
                mainViewModel.оnAppReady.postValue(true);
            }
        }
        // Runs in every branch, after the fragment stack has been settled.
        maybeOpenPushOrDeepLink();
    }

    /**
     * The mini player is shown only while the top fragment is the main screen, an article pager, a
     * single ressort or search results; any other top fragment, or none, hides it.
     */
    public void setAudioPlayerVisibility() {
        Fragment topFragment = getTopFragment();
        if (topFragment instanceof MainFragment ||
                topFragment instanceof ArticlePagerFragment ||
                topFragment instanceof SingleRessortFragment ||
                topFragment instanceof SearchResultFragment)
            playerUtil.showPlayerView();
        else playerUtil.hidePlayerView();
    }

    /**
     * The timestamp is saved before the stop flag is set, and both happen before super.onStop.
     */
    @Override
    protected void onStop() {
        // CompositeDisposable is created only in onCreate; once disposed here, anything added to
        // it afterwards is disposed at once.
        compositeDisposable.dispose();
        saveTimestampBeforeAppGoesToBackground();
        onStopCalled = true;
        super.onStop();
    }

    /**
     * Written synchronously so the value is in preferences by the time onStop returns.
     */
    private void saveTimestampBeforeAppGoesToBackground() {
        App.getComponent().getDataModule().getSharedPreferencesModule().putLongSynchronously(BACKGROUND_TIMESTAMP_KEY,
                System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        // Removes every observer this activity registered on the shared JS event dispatcher, which
        // outlives the activity.
        JsBridgeObserver.INSTANCE.getEventDispatcher().removeObservers(this);
        super.onDestroy();
        try {
            System.exit(0);
        } catch (Exception exc) {
            Timber.e(exc);
        }
    }

    /**
     * Clears the flag set in onStop, so isOnStopCalled reports true only while the activity is
     * stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onStopCalled = false;
    }

    /**
     * Wires the close area to the animated hide and observes refreshUserSettings: true means a
     * login, false a logout, and each change shows the matching text in the status banner.
     */
    private void prepareLoginStatusContainer() {
        loginStatusMessageCloseArea.setOnClickListener(view -> this.hideLoginStatusContainerWithAnimation());
        mainViewModel.refreshUserSettings.observe(MainActivity.this, (refreshSettings) -> {
            try {
                // On login the purchase token is synced with the server only when
                // shouldSyncPurchaseToken sees a token that differs from the stored one.
                if (refreshSettings) {
                    if (shouldSyncPurchaseToken()) {
                        // sync the currently persisted purchaseToken and active subs with the server
                        App.getComponent().getDataModule().getUserRepository().syncPurchaseTokenIfExists();
                    }
                }

                ConfigurationManager.LoginConfig config = ConfigurationManager.createLoginConfigModel();
                // Text and style come from the login config model, so both the login and logout
                // messages use the same container style.
                showMessage(refreshSettings ? config.getLoginSuccessfulText() : config.getLogoutSuccessfulText(),
                        config.getLoginStatusContainerStyle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Compares the first active purchase with the token and time stored under PURCHASE_TOKEN.
     * Returns true and stores the new pair only when they differ, so repeated logins with the same
     * purchase sync once. With no purchases, any stored pair is removed and false is returned.
     */
    private boolean shouldSyncPurchaseToken() {
        final SharedPreferencesModule shared = App.getComponent().getDataModule().getSharedPreferencesModule();
        // The anonymous subclass captures the generic Pair<String, Long> type so Gson reads and
        // writes both fields with the right types.
        final Type type = new TypeToken<Pair<String, Long>>() {
        }.getType();

        final String persistedJson = shared.getStringSynchronously(PURCHASE_TOKEN);
        Pair<String, Long> persistedPurchaseToken = null;
        // The missing-key marker means nothing was stored, leaving persistedPurchaseToken null.
        if (!persistedJson.equals("shared.preferences.keyNotFound")) {
            persistedPurchaseToken = new Gson().fromJson(persistedJson, type);
        }
        final List<Purchase> purchases = ConfigurationManager.getInstance().getUserInAppPurchaseList();
        // A null or empty list is treated as no subscription: the stored token is dropped so a
        // later purchase will sync again.
        if (purchases == null || purchases.isEmpty()) {
            if (persistedPurchaseToken != null) {
                shared.removeSynchronously(PURCHASE_TOKEN);
            }
            return false;
        }
        // Only the first purchase in the list is considered; others do not affect the decision.
        final Pair<String, Long> purchaseToken = new Pair<>(purchases.get(0).getPurchaseToken(), purchases.get(0).getPurchaseTime());

        // Pair.equals compares both parts, so the same token with a different purchase time still
        // counts as a change; a null stored pair never matches.
        if (purchaseToken.equals(persistedPurchaseToken)) {
            return false;
        }

        // Stored before returning true, so the next call with the same purchase returns false.
        shared.putStringSynchronously(PURCHASE_TOKEN, new Gson().toJson(purchaseToken, type));
        return true;
    }

    /**
     * Shows the banner with a slide-in from the top and tints the status bar with the banner's
     * background color; the hide animation resets that tint.
     */
    private void showMessage(String messageText, FirebaseStyleSuperItem style) {
        // The style's background color is parsed once for the status bar and again for the
        // container, so both use the same value.
        LayoutUtils.setStatusBarColor(LayoutUtils.parseColor(style.backgroundColor), MainActivity.this);
        Animation animFromTop = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_in);
        loginStatusMessageText.setText(messageText);
        ConfigUtils.setFirebaseItemStyle(loginStatusMessageText, style.title);
        loginStatusMessageContainer.setBackgroundColor(LayoutUtils.parseColor(style.backgroundColor));
        loginStatusMessageContainer.setVisibility(View.VISIBLE);
        loginStatusMessageContainer.startAnimation(animFromTop);
        // auto hide after 5 sec.
        loginStatusContainerRunnable = this::hideLoginStatusContainerWithAnimation;
        // 5000 ms after showing, the runnable hides the banner unless the close area was tapped
        // first.
        loginStatusContainerHandler.postDelayed(loginStatusContainerRunnable, 5000);
    }

    @SuppressWarnings("deprecation")
    private void hideLoginStatusContainerWithAnimation() {
        // Removing the pending auto-hide means a manual close does not start a second hide
        // animation later.
        loginStatusContainerHandler.removeCallbacks(loginStatusContainerRunnable);
        Animation animFromTop = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_out);
        Activity activity = this;
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loginStatusMessageContainer.setVisibility(View.GONE);
                // The container is hidden and the status bar reset only when the slide-out
                // finishes, so the banner stays visible while it animates away.
                LayoutUtils.setStatusBarColor(activity);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        animFromTop.setAnimationListener(animationListener);
        loginStatusMessageContainer.startAnimation(animFromTop);
    }

    /**
     * Reads the share URL stored in the item's extras by the "play" bridge event; a missing
     * "shareUrl" key makes toString throw, which is caught and logged, and an empty URL shares
     * nothing.
     */
    private void shareAudioItem(final PlayItem playItem) {
        try {
            final Map<String, Object> extraParams = playItem.getExtras();
            String shareUrl = extraParams.get("shareUrl").toString();
            String audioTitle = playItem.getPodcastTitle();
            if (!shareUrl.isEmpty()) {
                share(shareUrl, audioTitle);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    /**
     * The player reports a view type; it is turned into its type string and, when recognised, into
     * a play or pause broadcast.
     */
    @Override
    public void onViewItemInteracted(ViewType viewType) {
        String viewTypeString = getTypeFromObjectType(viewType);
        if (viewTypeString != null) {
            handlePlayerAction(viewTypeString);
        }
    }

    /**
     * Sends an app-local broadcast restricted to this package, carrying the id of the item last
     * started through the bridge.
     */
    private void sendAudioBroadcast(String actionName) {
        try {
            Intent sharingIntent = new Intent(actionName).setPackage(App.getApplication().getPackageName());
            // Before any bridge "play" event lastPlayedItem is null, so this throws and the
            // exception is only logged; no broadcast is sent.
            sharingIntent.putExtra("audioId", lastPlayedItem.getArticleId());
            App.getApplication().sendBroadcast(sharingIntent);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void sendPlay() {
        sendAudioBroadcast("actionAudioStarted");
    }

    private void sendPause() {
        sendAudioBroadcast("actionAudioStopped");
    }

    /**
     * Looks up a single product id as a subscription and starts the purchase flow for it; a failed
     * query or an empty result silently does nothing.
     */
    private void initiateSinglePurchase(String sku) {
        List<QueryProductDetailsParams.Product> productList = Arrays.asList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        // The callback fires asynchronously; the purchase flow is launched from inside it once
        // details are available.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (!productDetailsList.isEmpty()) {
                    // Process the result.
                    for (ProductDetails productDetails : productDetailsList) {
                        if (productDetails != null) {
                            initiatePurchase(productDetails);
                        }
                        // The break sits after the null check, so only the first list entry is
                        // ever considered, even when it is null.
                        break;
                    }
                }
            }
        });

    }

    /**
     * Launches the Play purchase screen for one product; the outcome comes back through
     * onPurchasesUpdated.
     */
    private void initiatePurchase(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParams = Arrays.asList(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParams)
                        .build();

        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Only an OK result with a non-null list is handled; cancellations and errors are ignored.
     * Purchases arriving here are handled with subscriptionPurchase true, which enables the
     * success broadcast.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                handlePurchase(purchase, true);
            }
        }
    }

    /**
     * On a connected client, a day pass bought in the last 24 hours grants access right away;
     * otherwise any in-app purchase is consumed and subscriptions are queried to set the purchase
     * list and subscription flag. The day-pass branch leaves the list and flag in
     * ConfigurationManager unchanged.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // get saved day pass purchase time from Storage
            long savedDayPassPressedTime;
            // A default of 0 when no day pass was recorded makes the sum 86,400,000 ms, which is
            // always earlier than the current time, so the query branch runs.
            savedDayPassPressedTime = App.getComponent().getDataModule().getSharedPreferencesModule().getLongSynchronously("DayPassPurchaseTime", 0L);

            // Example: a day pass stored at t and now equal to t plus 23 hours gives t plus
            // 86,400,000 greater than now, so access is granted; at t plus 25 hours the check
            // fails.
            long now = System.currentTimeMillis();

            // day pass bought within the last 24 hours
            if (savedDayPassPressedTime + 86400000L > now) {
                userAllowedToSeeConsumable = true;
            } else {
                // Consumption runs in parallel with the subscription query below; neither waits
                // for the other.
                checkIfDayPassExistAndConsumeIt();
                QueryPurchasesParams subs = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build();

                billingClient.queryPurchasesAsync(
                        subs,
                        (subsBillingResult, allPurchases) -> {
                            // Any subscription purchase, acknowledged or not, turns the access
                            // flag on.
                            if (allPurchases.size() > 0) {
                                userAllowedToSeeConsumable = true;
                            }
                            // Unacknowledged purchases go through handlePurchase with
                            // subscriptionPurchase false, so no success broadcast is sent for
                            // purchases found at startup.
                            acknowledgePurchases(allPurchases);
                            configurationManager.setUserInAppPurchasesList(allPurchases, mainViewModel.getPurchasesTitleName(allPurchases));
                            // The flag stays false when the list is empty, because it started
                            // false and the day-pass branch was not taken.
                            configurationManager.setUserActiveSubscription(userAllowedToSeeConsumable);
                            CookieHelper.getInstance().addIapCookie();
                        }
                );
            }

        } else {
            // A failed setup clears the purchase list and marks the user as having no active
            // subscription.
            Timber.e("onBilling Setup Finished %s", billingResult.getDebugMessage());
            configurationManager.setUserInAppPurchasesList(null, null);

            configurationManager.setUserActiveSubscription(false);
        }

    }

    /**
     * Filters to unacknowledged purchases before handing each to handlePurchase; null or empty
     * input does nothing.
     */
    private void acknowledgePurchases(List<Purchase> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (!purchase.isAcknowledged()) {
                    handlePurchase(purchase, false);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPlayerStartedPlaying() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPlayerPaused() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPlayerResumed() {
    }

    /**
     * Tracks every non-empty product id whatever the purchase state, then acknowledges a
     * purchased, unacknowledged purchase, records a day-pass time if its id matches, requeries
     * subscriptions, marks the subscription active and shows the banner. Already acknowledged
     * purchases only get tracked.
     */
    private void handlePurchase(final Purchase purchase, boolean subscriptionPurchase) {
        final ArrayList<String> productIds = purchase.getSkus();
        // Tracking happens before the state check, so pending purchases are tracked too.
        for (String productId : productIds) {
            if (!productId.isEmpty()) {
                App.getComponent().getDataModule().getTrackingRepository().trackInAppPurchase(productId);
            }
        }


        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            if (!purchase.isAcknowledged()) {
                // Acknowledgement is asynchronous and reported to onAcknowledgePurchaseResponse;
                // the steps below do not wait for it.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, this);
                // A product id equal to the config's dayPassIdentifier stores the current time,
                // which onBillingSetupFinished compares against the 24-hour window.
                for (String productId : productIds) {
                    if (!productId.isEmpty() && productId.equals(App.getFirebaseDataHolder().config.dayPassIdentifier)) {
                        // remember when the day pass was bought
                        long timestamp = System.currentTimeMillis();
                        App.getComponent().getDataModule().getSharedPreferencesModule()
                                .putLongSynchronously("DayPassPurchaseTime", timestamp);
                    }
                }

                // Subscriptions are queried again so the stored list reflects the new purchase.
                QueryPurchasesParams subs = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build();

                getBillingClient().queryPurchasesAsync(
                        subs,
                        (subsBillingResult, allPurchasesSubs) -> {
                            configurationManager.setUserInAppPurchasesList(allPurchasesSubs, mainViewModel.getPurchasesTitleName(allPurchasesSubs));
                            // The flag is set true here regardless of what the query returns.
                            configurationManager.setUserActiveSubscription(true);
                            // Only purchases reported by onPurchasesUpdated send this broadcast;
                            // startup acknowledgements pass false and skip it.
                            if (subscriptionPurchase) {
                                Intent intent = new Intent("purchase_success_received");
                                sendBroadcast(intent);
                            }
                            // Shown for each newly acknowledged purchase, including those found at
                            // startup.
                            DialogBanner.Companion.showBanner(getSupportFragmentManager());
                            // also set "iap" cookie
                            CookieHelper.getInstance().addIapCookie();
                        }
                );
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Timber.d("PURCHASE STATE IS PENDING.");
        }
    }

    /**
     * Queries in-app purchases and consumes the first one found so it can be bought again; the
     * consume result is ignored.
     */
    private void checkIfDayPassExistAndConsumeIt() {
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build();


        getBillingClient().queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                // Only the first in-app purchase is consumed; its product id is not compared with
                // the day-pass identifier.
                if (!purchasesList.isEmpty()) {
                    Purchase purchase = purchasesList.get(0);

                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    ConsumeResponseListener listener = (billingResult1, purchaseToken) -> {
                    };

                    getBillingClient().consumeAsync(consumeParams, listener);
                }
            }
        });

    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }

    @Override
    public void onProgressUpdated(final int progress, final int totalTime) {
        Timber.d("onProgressUpdated");
    }

    @Override
    public void onPlayerEndedPlaying(PlayItem playItem) {
        Timber.d("onPlayerEndedPlaying");
    }

    @Override
    public void onPlayerError(String errorMessage) {
        Timber.d("onPlayerError %s", errorMessage);
    }

    /**
     * Maximised, the status bar takes the full-player background and the light-status-bar flag is
     * cleared; minimised, it turns white with the light flag set so icons stay readable. The flags
     * exist only from API 23, hence the version checks.
     */
    @Override
    public void onPlayerViewToggled(final boolean isMaximized) {
        if (isMaximized) {
            LayoutUtils.setStatusBarColor(getResources().getColor(R.color.fullplayer_background), this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Setting visibility to 0 clears every system UI flag, including the light status
                // bar.
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        } else {
            LayoutUtils.setStatusBarColor(getResources().getColor(R.color.white), this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public void onPlayerViewClosed() {
        LayoutUtils.setStatusBarColor(getResources().getColor(R.color.white), this);
    }

    /**
     * Subscription options pick the matching platform URL from the item's subscribe extras, "all
     * episodes" opens a bottom-sheet web page and share sends the share URL; playerUtil.openApp is
     * then called for every option.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBottomMenuOptionSelected(PlayItem playItem, BottomMenuOption option) {
        // Stays null unless a subscription option matched and the item carries a subscribe object,
        // so openApp can be called with a null URL.
        String url = null;
        if (playItem != null && playItem.getExtras() != null) {
            final Map<String, Object> extraParams =  playItem.getExtras();
            final AudioHandlerModels.TAudioSubscribe tAudioSubscribe = (AudioHandlerModels.TAudioSubscribe) extraParams.get("subscriptions");
            if (tAudioSubscribe != null) {
                // Without a subscribe object in the extras, none of these options run, not even
                // sharing or the episodes page.
                switch (option) {
                    case ALLE_FOLGEN:
                        String allEpisodesUrl = null;
                        if (playItem.getExtras() != null && playItem.getExtras().get("allEpisodesUrl") != null) {
                            allEpisodesUrl = playItem.getExtras().get("allEpisodesUrl").toString();
                        }
                        if (allEpisodesUrl != null) {
                            WebsiteFragment websiteFragment = new WebsiteFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "Alle Folgen");
                            bundle.putString("url", allEpisodesUrl);
                            bundle.putBoolean("isMainFragment", false);
                            websiteFragment.setArguments(bundle);
                            openFragmentBottomInBottomOut(websiteFragment);
                        }
                        break;
                    case ABONNIEREN_APPLE_PODCASTS:
                        url = tAudioSubscribe.getApple();
                        break;
                    case ABONNIEREN_DEEZER:
                        url = tAudioSubscribe.getDeezer();
                        break;
                    case ABONNIEREN_GOOGLE_PODCASTS:
                        url = tAudioSubscribe.getGoogle();
                        break;
                    case ABONNIEREN_SPOTIFY:
                        url = tAudioSubscribe.getSpotify();
                        break;
                    case SHARE_ARTICLE:
                        shareAudioItem(playItem);
                        break;
                }
            }
        }

        playerUtil.openApp(MainActivity.this, option, url);
    }

    /**
     * Runs a consent callback that was left waiting while the consent dialog covered the activity,
     * then clears it so it runs once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (consentCallback != null) {
            consentCallback.run();
            consentCallback = null;
        }
    }

    /**
     * Runs the callback at once if consent was already seen. Otherwise it opens the consent
     * manager and marks consent as seen; the callback then runs either from the consent result or
     * on the next onResume. Tracking is initialised once this path has started the consent
     * manager.
     */
    public void checkConsentManager(@NonNull Runnable callback) {
        final boolean seen = ConfigurationManager.getInstance().isGdprConsentSeen();
        Timber.v("checkConsentManager gdprConsentSeen=%s", seen);
        // Consent already recorded: tracking is not initialised again here.
        if (seen) {
            callback.run();
        } else {
            // The test flag skips the dialog: tracking starts, consent is marked seen and the
            // callback runs immediately.
            if (forceCmpSeenForTesting) {
                App.getApplication().initTracking(this);
                ConfigurationManager.getInstance().setGdprConsentSeen(true);
                callback.run();
                return;
            }
            boolean isAppReset = ConfigurationManager.getInstance().isAppReset();
            // Stored before the dialog opens, so onResume can run it when the user returns from
            // the consent screen.
            consentCallback = callback;
            // After an app reset the reset flag is cleared first; the callback then runs directly
            // only when the result is NotOpened, and otherwise waits for onResume.
            if (isAppReset) {
                ConfigurationManager.getInstance().setAppReset(false);
                final ConsentManagement consentManagement = App.getComponent().getDataModule().getConsentManagement();
                consentManagement.createInstance(this, (result) -> {
                    ConfigurationManager.getInstance().setGdprConsentSeen(true);
                    if (result == CMPResult.NotOpened) {
                        if (consentCallback != null) {
                            consentCallback.run();
                            consentCallback = null;
                        }
                    }
                });
            } else {
                // Without a reset, consent is marked seen before the manager is created and the
                // callback runs from the result handler.
                final ConsentManagement consentManagement = App.getComponent().getDataModule().getConsentManagement();
                ConfigurationManager.getInstance().setGdprConsentSeen(true);
                consentManagement.createInstance(this, (result) -> {
                    callback.run();
                });
            }
            App.getApplication().initTracking(this);
        }
    }

    /**
     * Lets callers cancel a callback that checkConsentManager left waiting, so the next onResume
     * will not run it.
     */
    public void cleanConsentCallback() {
        this.consentCallback = null;
    }

    public boolean isOnStopCalled() {
        return onStopCalled;
    }

    /**
     * The new intent replaces the stored one so the dynamic-link check, which reads getIntent(),
     * sees the latest link.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        maybeOpenPushOrDeepLink();
        checkFirebaseDynamicLink();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Returns the stored link and clears it, so a second call before another link arrives returns
     * null.
     */
    public Uri getFirebaseDeepLink() {
        Uri tmp = firebaseDeepLink;
        firebaseDeepLink = null;
        return tmp;
    }

    /**
     * Null until launchPurchaseQuery has run after the config is ready.
     */
    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * A null or empty URL is ignored; otherwise the URL alone is sent as plain text and the title
     * is used only as the chooser heading.
     */
    public void share(String url, String title) {
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(intent, title));
        }
    }

    /**
     * The controller can be null when no insets controller is available for the decor view, in
     * which case the bars are left as they are.
     */
    private void hideSystemBars() {
        WindowInsetsControllerCompat windowInsetsController =
                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (windowInsetsController == null) {
            return;
        }
        // With this behaviour a swipe reveals the bars only for a moment while full-screen video
        // is shown.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    private void showSystemBars() {
        WindowInsetsControllerCompat windowInsetsController =
                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (windowInsetsController == null) {
            return;
        }
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * Hides the system bars and shows the container with the given video view;
     * hideFullScreenVideoView reverses both steps and removes every child view.
     */
    public void showFullScreenVideoView(View view) {
        hideSystemBars();
        fullScreenVideoFrameContainer.setVisibility(View.VISIBLE);
        fullScreenVideoFrameContainer.addView(view);
    }

    public void hideFullScreenVideoView() {
        showSystemBars();
        fullScreenVideoFrameContainer.setVisibility(View.GONE);
        fullScreenVideoFrameContainer.removeAllViews();
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    // when set, the consent dialog is skipped and consent counts as seen
    private boolean forceCmpSeenForTesting = false;

    /**
     * Makes checkConsentManager skip the consent dialog and treat consent as seen.
     */
    public void setDisableCmpForTesting() {
        forceCmpSeenForTesting = true;
    }
}
