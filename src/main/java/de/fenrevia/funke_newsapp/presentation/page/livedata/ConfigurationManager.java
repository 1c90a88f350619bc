/*
 * Turns the loaded Firebase configuration into small read-only view models for the app's screens,
 * and keeps a few pieces of per-session user state. A single shared instance fetches the data
 * holder through the repository when attach is called. The fetch runs on the IO scheduler and the
 * result is handled on the main scheduler. The holder is then published with
 * App.setFirebaseDataHolder before the caller's callback runs. Most static factories read that
 * global holder at call time and copy chosen fields into one of the nested config classes, so a
 * holder must be stored before they are called. The instance also carries the selected local
 * edition, purchase state, and first-start, reset and consent flags, which callers set and read.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import com.android.billingclient.api.Purchase;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigAppRate;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCustomCookie;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigPurchaseInfo;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigSharingText;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinitionNotLoggedIn;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigWebViewHtAccess;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseTabBarConfigurationOption;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseWebViewLinkRule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleArticleView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleButtons;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleModelView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePaywall;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSuperItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleTabbar;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleTeaser;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleUserAccount;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleUserAccountNotLoggedIn;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The constructor is private, so getInstance is the only way to reach the shared object, while the
 * static factories need no instance at all and work only on the global holder.
 */
public class ConfigurationManager {
    /**
     * Assigned lazily by getInstance; no code in this class clears it again.
     */
    private static ConfigurationManager instance;
    /**
     * Null until setCurrentLocalEdition is called; handleConfiguration does not touch it, so a
     * config reload keeps the previously chosen edition.
     */
    private FirebaseConfigLocalEdition currentLocalEdition = null;
    /**
     * False until setUserHasInAppPurchase is called; read back through getUserHasInAppPurchase.
     */
    private boolean userActiveSubscription = false;
    /**
     * Starts true and is set back to true by every handleConfiguration run, so each successful
     * config load marks a fresh start until setFirstStart(false) clears it.
     */
    private boolean isFirstStart = true;
    /**
     * Changed only through setAppReset; nothing in this class sets it on its own.
     */
    private boolean isAppReset = false;
    /**
     * Only changed through setGdprConsentSeen; it starts false for every new instance.
     */
    private boolean gdprConsentSeen = false;
    /**
     * This list and the titles map below are null until setUserInAppPurchasesList stores them
     * together, and the getters return these same references.
     */
    private List<Purchase> userInApppurchasesList = null;
    private Map<String, String> userInAppPurchasesTitles = null;

    private ConfigurationManager() {}

    /**
     * On the first call, builds the instance and, if App already holds a data holder, replays it
     * through handleConfiguration without a callback. That stores the same holder again and sets
     * isFirstStart to true. Later calls return the stored instance without touching the holder.
     */
    public static ConfigurationManager getInstance() {
        if (instance == null) {
            // The field must be assigned before handleConfiguration runs, because that method
            // calls getInstance again; with the field still null, the nested call would build
            // another instance and recurse.
            instance = new ConfigurationManager();

            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            if (firebaseDataHolder != null) {
                instance.handleConfiguration(firebaseDataHolder, null);
            }
        }
        return instance;
    }

    /**
     * An instance method, unlike the static factories around it. It reads the global holder when
     * called and wraps only its sharing-text section, so a holder with a config section must
     * already be stored.
     */
    public SharingTextConfiguration createTextConfiguration() {
        return new SharingTextConfiguration(App.getFirebaseDataHolder().config.firebaseConfigSharingText);
    }

    /**
     * Starts one asynchronous load per call, each with its own subscription. Either callback may
     * be null, and whichever runs does so on the main scheduler.
     */
    public void attach(final Runnable onFinish, final Runnable onError) {
        load(onFinish, onError);
    }

    /**
     * Fetches the holder from the repository on the IO scheduler and switches to the main
     * scheduler for the result. On success, handleConfiguration publishes the holder and runs
     * onFinish; on failure, onError runs. The subscription releases itself after its single
     * result.
     */
    private void load(final Runnable onFinish, final Runnable onError) {
        FirebaseRepository firebaseRepository = App.getComponent().getDataModule().getFirebaseRepository();
        ThreadingModule threadingModule = App.getComponent().getThreadingModule();

        // Created before subscribing so the result lambda can capture it and dispose the
        // subscription once the one result has been handled.
        final CompositeDisposable disposable = new CompositeDisposable();
        final Disposable firebaseDisposable = firebaseRepository.getFirebaseDataHolder()
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())
                .subscribe((firebaseDataHolder, throwable) -> {

                    // On failure the stack trace is printed and onError runs if given; the
                    // previously stored holder stays in place, so factories keep reading the older
                    // data.
                    if (throwable != null) {
                        throwable.printStackTrace();

                        if (onError != null) {
                            onError.run();
                        }
                    } else {
                        // Exceptions from handleConfiguration, including any thrown by onFinish
                        // itself, are printed and swallowed here; onError is not called in that
                        // case.
                        try {
                            handleConfiguration(firebaseDataHolder, onFinish);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Releases the subscription after its single result. If this ran before the
                    // add below, RxJava's CompositeDisposable disposes anything added after it is
                    // disposed, so the subscription still ends up released in either order.
                    disposable.dispose();
                });

        disposable.add(firebaseDisposable);
    }

    /**
     * The one factory that guards its input. It returns null when there is no holder or no style
     * section, and also when building the config throws. One such case is a null articleView,
     * which the constructor dereferences. Callers must handle a null result.
     */
    public static ArticleStylesConfig getArticleStylesConfig() {
        try {
            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            if (firebaseDataHolder != null && firebaseDataHolder.style != null) {
                return new ArticleStylesConfig(firebaseDataHolder.style.articleView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Combines three tracking texts from the config section with the shared modal-view style. The
     * config and style sections are dereferenced without checks, so a loaded holder is required.
     */
    public static TrackingConfig createTrackingConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new TrackingConfig(
                firebaseDataHolder.config.textTrackingTitle,
                firebaseDataHolder.config.textTrackingDesciption,
                firebaseDataHolder.config.textTrackingFooter,
                firebaseDataHolder.style.modalView
        );
    }

    /**
     * Reads the teaser line limits and label colors from the config section, and the teaser style
     * nested under style.ressortView. The int limits are copied as values, so later holder changes
     * do not reach an already built config.
     */
    public static RessortCellConfig getRessortCellConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        int teaserTitleMaxLines = firebaseDataHolder.config.teaserTitleMaxLines;
        int teaserTextMaxLines = firebaseDataHolder.config.teaserTextMaxLines;
        String labelColorDefault = firebaseDataHolder.config.labelColorDefault;
        String labelColorEmphasized = firebaseDataHolder.config.labelColorEmphasized;
        FirebaseStyleTeaser firebaseStyleTeaser = firebaseDataHolder.style.ressortView.teaser;

        return new RessortCellConfig(
                teaserTitleMaxLines,
                teaserTextMaxLines,
                labelColorDefault,
                labelColorEmphasized,
                firebaseStyleTeaser);
    }

    /**
     * Argument order matters here: config.cookieDomains becomes the additionalCookieDomains
     * parameter and config.debugCookieDomains follows it, matching the CookieConfig constructor.
     * Swapping these two same-typed lists would compile and go unnoticed.
     */
    public static CookieConfig createCookieConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new CookieConfig(firebaseDataHolder.config.cookieDomain, firebaseDataHolder.config.userStatusTrackingCookie, firebaseDataHolder.config.cookieDomains, firebaseDataHolder.config.debugCookieDomains, firebaseDataHolder.config.userDataCookiesEnabled, firebaseDataHolder.config.customCookies);
    }

    /**
     * Builds the login screen model from the config and style sections. The toast style is what
     * fills the loginStatusContainerStyle parameter, and testInterval is copied as a long.
     */
    public static LoginConfig createLoginConfigModel() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new LoginConfig(
                firebaseDataHolder.config.loginEnabled,
                firebaseDataHolder.config.textLoginTitle,
                firebaseDataHolder.config.registerUrl,
                firebaseDataHolder.config.forgotPasswordUrl,
                firebaseDataHolder.config.clientSecret,
                firebaseDataHolder.config.clientId,
                firebaseDataHolder.config.loginHint,
                firebaseDataHolder.config.textLoginError,
                firebaseDataHolder.config.testInterval,
                firebaseDataHolder.config.loginSuccessfulText,
                firebaseDataHolder.config.logoutSuccessfulText,
                firebaseDataHolder.style.loginView,
                firebaseDataHolder.style.toast
        );
    }

    /**
     * Uses the same login fields as createLoginConfigModel, but takes testPeriodLoginScreenTitle
     * as its title. It leaves out the success texts and the toast style.
     */
    public static TestPeriodLoginConfig createTestPeriodLoginConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();

        return new TestPeriodLoginConfig(
                firebaseDataHolder.config.loginEnabled,
                firebaseDataHolder.config.testPeriodLoginScreenTitle,
                firebaseDataHolder.config.registerUrl,
                firebaseDataHolder.config.forgotPasswordUrl,
                firebaseDataHolder.config.clientSecret,
                firebaseDataHolder.config.clientId,
                firebaseDataHolder.config.loginHint,
                firebaseDataHolder.config.textLoginError,
                firebaseDataHolder.config.testInterval,
                firebaseDataHolder.style.loginView
        );
    }

    /**
     * Pairs the Android-specific force-update title and description with the shared modal-view
     * style used by the tracking and purchase models.
     */
    public static UpdateAppConfig createUpdateAppConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new UpdateAppConfig(firebaseDataHolder.config.forceUpdateTitleAndroid, firebaseDataHolder.config.forceUpdateDescriptionAndroid, firebaseDataHolder.style.modalView);
    }

    /**
     * The option list comes first and the tab bar style second, matching the
     * FirebaseTabbarConfiguration constructor order.
     */
    public static FirebaseTabbarConfiguration createTabBarConfiguration() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new FirebaseTabbarConfiguration(firebaseDataHolder.config.tabBarConfiguration, firebaseDataHolder.style.tabbar);
    }

    /**
     * Combines the shared button styles with the not-logged-in account style and definition; all
     * three are passed as stored in the holder.
     */
    public static MyAccountNotLoggedInConfig createMyAccountNotLoggedInConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new MyAccountNotLoggedInConfig(firebaseDataHolder.style.buttons, firebaseDataHolder.style.userAccountNotLoggedIn, firebaseDataHolder.config.userAccountDefinitionNotLoggedIn);
    }

    /**
     * Pairs the logged-in account style with its config definition, both taken from the current
     * holder.
     */
    public static MyAccountLoggedInConfig createMyAccountLoggedInConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new MyAccountLoggedInConfig(firebaseDataHolder.style.userAccount, firebaseDataHolder.config.userAccountDefinition);
    }

    /**
     * Wraps the paywall style section alone, read from the global holder at call time.
     */
    public static PaywallStylesConfig createPaywallStylesConfig() {
        return new PaywallStylesConfig(App.getFirebaseDataHolder().style.paywall);
    }

    /**
     * The purchase paywall title and footer are the same config values createPurchaseConfig reads,
     * and testInterval is the one the login models read, so changing one in config changes all of
     * them.
     */
    public static TrialPeriod createTrialPeriod() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new TrialPeriod(
                firebaseDataHolder.config.textTrialPaywallExpired,
                firebaseDataHolder.config.textTrialPaywallOptions,
                firebaseDataHolder.config.textTrialPaywallButtonSelectAccess,
                firebaseDataHolder.config.textPurchasePaywallTitle,
                firebaseDataHolder.config.textPurchasePaywallFooter,
                firebaseDataHolder.config.testInterval
        );
    }

    /**
     * Uses the four-argument TrialAlertConfig constructor, so the modal and button styles are
     * filled in, unlike with the two-argument one.
     */
    public static TrialAlertConfig createTrialAlertConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new TrialAlertConfig(
                firebaseDataHolder.config.trialAlertTitle,
                firebaseDataHolder.config.trialAlertTriggerIntervals,
                firebaseDataHolder.style.modalView,
                firebaseDataHolder.style.buttons
        );
    }

    /**
     * Collects the texts, the Android subscription ids, the per-purchase info list and the day
     * pass identifier as they appear in the config section, with the modal-view style.
     */
    public static PurchaseConfig createPurchaseConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new PurchaseConfig(
                firebaseDataHolder.config.textPurchasePaywallTitle,
                firebaseDataHolder.config.textPurchasePaywallFooter,
                firebaseDataHolder.config.subscriptionIdsAndroid,
                firebaseDataHolder.config.textInAppPurchaseInfoAndroid,
                firebaseDataHolder.style.modalView,
                firebaseDataHolder.config.dayPassIdentifier
        );
    }

    /**
     * Builds the settings drawer model from the config section and the saved local edition. Every
     * flag and title is read at call time, so a drawer built before a reload keeps the older
     * values.
     */
    public static DrawerConfig createDrawerConfig() {
        // The saved edition id is read synchronously from shared preferences; when nothing was
        // saved, the empty default fails the emptiness check in isEpaperOptionEnabled, which then
        // returns false.
        String currentLocalEditionId = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "");

        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();

        boolean loginEnabled = firebaseDataHolder.config.loginEnabled;

        // Push entries need at least one channel, but editions need more than one. A list with one
        // edition gives localEditionsEnabled false, with two it gives true, and a null list gives
        // false for either flag.
        boolean pushNotificationsEnabled = firebaseDataHolder.config.pushChannels != null && firebaseDataHolder.config.pushChannels.size() > 0;
        boolean localEditionsEnabled = firebaseDataHolder.config.localEditions != null && firebaseDataHolder.config.localEditions.size() > 1;

        boolean inAppSubscriptionEnabled = firebaseDataHolder.config.inAppSubscriptionEnabled;
        boolean isEpaperOptionEnabled = isEpaperOptionEnabled(firebaseDataHolder, currentLocalEditionId);
        boolean settingsCookiesEnabled = firebaseDataHolder.config.settingsCookiesEnabled;
        boolean settingsPrivacyEnabled = firebaseDataHolder.config.settingsPrivacyEnabled;
        // The articleFontManage section is dereferenced directly, so the config must contain it
        // for the drawer to be built.
        boolean isArticleFontSizeChangeEnabled = firebaseDataHolder.config.articleFontManage.featureEnabled;

        String settingsLoginTitle = firebaseDataHolder.config.settingsLoginTitle;
        String settingsPushTitle = firebaseDataHolder.config.settingsPushTitle;
        // A missing pushInbox section yields an empty title rather than null.
        String settingsPushInboxTitle = (firebaseDataHolder.config.pushInbox != null) ? firebaseDataHolder.config.pushInbox.title : "";
        String settingsEditionTitle = firebaseDataHolder.config.settingsSelectEditionTitle;
        String settingsPurchaseTitle = firebaseDataHolder.config.settingsPurchaseTitle;
        String settingsRestorePurchasesTitle = firebaseDataHolder.config.settingsRestorePurchasesTitle;
        String settingsEpaperTitle = firebaseDataHolder.config.settingsEpaperTitle;
        String settingsCookiesTitle = firebaseDataHolder.config.settingsCookiesTitle;
        String settingsPrivacyTitle = firebaseDataHolder.config.settingsPrivacyTitle;
        String settingsChangeFontTitle = firebaseDataHolder.config.changeArticlesFontTitle;
        String settingsBookmarksTitle = firebaseDataHolder.config.settingsBookmarksTitle;

        // The single inAppSubscriptionEnabled flag fills three parameters, inAppPurchasesEnabled,
        // restorePurchaseEnabled and inAppSubscriptionEnabled, so those three drawer entries
        // switch together. Arguments are positional and settingsPrivacyEnabled comes last, after
        // the titles; reordering same-typed values would swap them silently.
        return new DrawerConfig(
                loginEnabled,
                pushNotificationsEnabled,
                localEditionsEnabled,
                inAppSubscriptionEnabled,
                inAppSubscriptionEnabled,
                inAppSubscriptionEnabled,
                isEpaperOptionEnabled,
                settingsCookiesEnabled,
                isArticleFontSizeChangeEnabled,
                settingsLoginTitle,
                settingsPushTitle,
                settingsPushInboxTitle,
                settingsEditionTitle,
                settingsPurchaseTitle,
                settingsRestorePurchasesTitle,
                settingsEpaperTitle,
                settingsCookiesTitle,
                settingsPrivacyTitle,
                settingsChangeFontTitle,
                settingsBookmarksTitle,
                settingsPrivacyEnabled
        );
    }

    /**
     * Wraps the config's webview link rule list as stored in the global holder.
     */
    public static WebViewLinkRuleConfig createWebviewLinkConfig() {
        return new WebViewLinkRuleConfig(App.getFirebaseDataHolder().config.webviewLinkRules);
    }

    /**
     * Wraps the webview htaccess section as it stands in the current holder.
     */
    public static WebViewHtAccessConfig createWebViewHtAccessConfig() {
        return new WebViewHtAccessConfig(App.getFirebaseDataHolder().config.firebaseConfigWebViewHtAccess);
    }

    /**
     * Wraps the push settings section; the holder field is firebaseCleverPushSettings, while the
     * wrapper names it firebaseConfigCleverPush.
     */
    public static CleverPushConfig createCleverpushConfig() {
        return new CleverPushConfig(App.getFirebaseDataHolder().config.firebaseCleverPushSettings);
    }

    /**
     * Publishes the holder globally first, so static factories called from inside onFinish already
     * see the new data. It then marks a first start and runs the callback on the current thread,
     * which after load is the main scheduler. getInstance here returns the instance that is
     * already assigned.
     */
    private void handleConfiguration(FirebaseDataHolder firebaseDataHolder, Runnable onFinish) {
        App.setFirebaseDataHolder(firebaseDataHolder);

        getInstance().isFirstStart = true;

        if (onFinish != null) {
            onFinish.run();
        }
    }

    /**
     * Wraps the app rating section of the current holder.
     */
    public static AppRatingConfig createAppRatingConfig() {
        return new AppRatingConfig(App.getFirebaseDataHolder().config.firebaseConfigAppRate);
    }

    /**
     * Parses the Android minimum compatible version as an int and compares it with the fixed value
     * below. Null, empty or non-numeric text makes parseInt throw; that is swallowed and yields
     * false. Example: "11177" gives true, while "11176" and "x" give false. The holder lookup sits
     * outside the try, so a holder must be stored.
     */
    public boolean checkIfShouldForceUpdate() {
        String minCompatibleVersion = App.getFirebaseDataHolder().config.minCompatibleVersionAndroid;
        boolean show = false;
        try {
            int minVersion = Integer.parseInt(minCompatibleVersion);

            // compared against this build's version code
            if (minVersion > 11176) {
                show = true;
            }
        } catch (Exception e) {
        }

        return show;
    }

    /**
     * The e-paper entry is enabled only when an edition is selected and the config edition with
     * the same id has an Android store link. A null or empty id, a missing list, or an id not found
     * in the list, gives false. The first edition whose id matches decides the result.
     */
    private static boolean isEpaperOptionEnabled(FirebaseDataHolder firebaseDataHolder, String currentLocalEdition) {
        if (currentLocalEdition == null || currentLocalEdition.isEmpty() || firebaseDataHolder.config.localEditions == null) {
            return false;
        }

        // Editions are compared with equals on each edition's id, so matching is exact and
        // case-sensitive, and each edition in the list must carry a non-null id.
        for (FirebaseConfigLocalEdition localEdition : firebaseDataHolder.config.localEditions) {
            if (localEdition.id.equals(currentLocalEdition)) {
                return localEdition.epaperLinkStoreAndroid != null;
            }
        }

        return false;
    }

    /**
     * Returns null until an edition has been stored with setCurrentLocalEdition.
     */
    public FirebaseConfigLocalEdition getCurrentLocalEdition() {
        return currentLocalEdition;
    }

    public boolean getUserHasInAppPurchase() {
        return userActiveSubscription;
    }

    /**
     * Null until setUserInAppPurchasesList has run; returns the stored reference, not a copy.
     */
    public List<Purchase> getUserInAppPurchaseList() {
        return userInApppurchasesList;
    }

    /**
     * Returns the same map reference stored with the purchase list, or null before that.
     */
    public Map<String, String> getUserInAppPurchaseTitles() {
        return userInAppPurchasesTitles;
    }

    public boolean isAppReset() {
        return isAppReset;
    }

    /**
     * True after construction and after every handleConfiguration run, until setFirstStart(false).
     */
    public boolean isFirstStart() {
        return isFirstStart;
    }

    public boolean isGdprConsentSeen() {
        return gdprConsentSeen;
    }

    public void setAppReset(boolean appReset) {
        isAppReset = appReset;
    }

    public void setCurrentLocalEdition(FirebaseConfigLocalEdition currentLocalEdition) {
        this.currentLocalEdition = currentLocalEdition;
    }

    /**
     * Setting this to true marks a first start just as a config load does. Setting it to false
     * holds only until the next handleConfiguration run.
     */
    public void setFirstStart(boolean firstStart) {
        isFirstStart = firstStart;
    }

    public void setGdprConsentSeen(boolean gdprConsentSeen) {
        this.gdprConsentSeen = gdprConsentSeen;
    }

    /**
     * Only the boolean is stored; the purchase list and titles are set separately through
     * setUserInAppPurchasesList.
     */
    public void setUserHasInAppPurchase(boolean hasActiveSubscription) {
        userActiveSubscription = hasActiveSubscription;
    }

    /**
     * Replaces the list and the titles map together. Both are kept by reference, so later changes
     * the caller makes to them are visible through the getters.
     */
    public void setUserInAppPurchasesList(List<Purchase> userInApppurchasesList, Map<String, String> inAppPurchasesTitles) {
        this.userInApppurchasesList = userInApppurchasesList;
        this.userInAppPurchasesTitles = inAppPurchasesTitles;
    }

    /**
     * Holds the sharing-text section by reference, unchanged.
     */
    public static class SharingTextConfiguration {
        private final FirebaseConfigSharingText configSharingTexts;

        public SharingTextConfiguration(FirebaseConfigSharingText configSharingTexts) {
            this.configSharingTexts = configSharingTexts;
        }

        public FirebaseConfigSharingText getConfigSharingTexts() {
            return configSharingTexts;
        }
    }

    /**
     * Exposes the article view's articleCount style as the title style, plus the navigation bar
     * background color string.
     */
    public static class ArticleStylesConfig {
        private final FirebaseStyleItem title;
        private final String navigationBarBackgroundColor;

        /**
         * Dereferences the style directly, so a null article view throws here;
         * getArticleStylesConfig catches that and returns null.
         */
        public ArticleStylesConfig(FirebaseStyleArticleView style) {
            this.title = style.articleCount;
            this.navigationBarBackgroundColor = style.navigationBarBackgroundColor;
        }

        public String getNavigationBarBackgroundColor() {
            return navigationBarBackgroundColor;
        }

        public FirebaseStyleItem getTitleStyle() {
            return title;
        }
    }

    /**
     * Unlike most of the models here, the fields are package-private and not final, so code in
     * this package can change them after construction.
     */
    public static class TrackingConfig {
        String textTrackingTitle;

        String textTrackingDesciption;

        String textTrackingFooter;

        FirebaseStyleModelView styleModelView;

        public TrackingConfig(String textTrackingTitle, String textTrackingDesciption, String textTrackingFooter, FirebaseStyleModelView firebaseStyleModelView) {
            this.textTrackingTitle = textTrackingTitle;
            this.textTrackingDesciption = textTrackingDesciption;
            this.textTrackingFooter = textTrackingFooter;
            this.styleModelView = firebaseStyleModelView;
        }

        public FirebaseStyleModelView getStyleModelView() {
            return styleModelView;
        }

        public String getTextTrackingDesciption() {
            return textTrackingDesciption;
        }

        public String getTextTrackingFooter() {
            return textTrackingFooter;
        }

        public String getTextTrackingTitle() {
            return textTrackingTitle;
        }
    }

    /**
     * The line limits are plain ints copied at build time. The color strings and the teaser style
     * are kept as given.
     */
    public static class RessortCellConfig {
        int teaserTitleMaxLines;
        int teaserTextMaxLines;

        String labelColorDefault;
        String labelColorEmphasized;

        FirebaseStyleTeaser firebaseStyleTeaser;

        public RessortCellConfig(int teaserTitleMaxLines, int teaserTextMaxLines, String labelColorDefault, String labelColorEmphasized, FirebaseStyleTeaser firebaseStyleTeaser) {
            this.teaserTitleMaxLines = teaserTitleMaxLines;
            this.teaserTextMaxLines = teaserTextMaxLines;
            this.labelColorDefault = labelColorDefault;
            this.labelColorEmphasized = labelColorEmphasized;
            this.firebaseStyleTeaser = firebaseStyleTeaser;
        }

        public FirebaseStyleTeaser getFirebaseStyleTeaser() {
            return firebaseStyleTeaser;
        }

        public String getLabelColorDefault() {
            return labelColorDefault;
        }

        public String getLabelColorEmphasized() {
            return labelColorEmphasized;
        }

        public int getTeaserTextMaxLines() {
            return teaserTextMaxLines;
        }

        public int getTeaserTitleMaxLines() {
            return teaserTitleMaxLines;
        }
    }

    /**
     * Normalises cookie domain lists at construction. After it runs, additionalCookieDomains and
     * debugCookieDomains are non-null, and the primary domain is in the additional list whenever
     * it is non-empty.
     */
    public static class CookieConfig {
        String cookieDomain;

        String userStatusTrackingCookie;

        List<String> debugCookieDomains;

        List<String> additionalCookieDomains;

        boolean userDataCookiesEnabled;

        List<FirebaseConfigCustomCookie> customCookies;

        /**
         * When a non-null additional list is passed, it is changed in place, so the config's own
         * cookieDomains list can gain the primary domain. Example: a list of "x" with primary "y"
         * becomes "x", "y". With primary "x" the list stays as it is, and with a null list and
         * primary "y" it becomes a new list holding "y".
         */
        public CookieConfig(String cookieDomain, String userStatusTrackingCookie, List<String> additionalCookieDomains, List<String> debugCookieDomains, boolean userDataCookiesEnabled, List<FirebaseConfigCustomCookie> customCookies) {
            this.cookieDomain = cookieDomain;
            // A null list is replaced by a new LinkedList so that the primary domain can still be
            // appended below.
            if (additionalCookieDomains == null) {
                additionalCookieDomains = new LinkedList<>();
            }
            this.userStatusTrackingCookie = userStatusTrackingCookie;

            // The contains check keeps the primary domain from being added twice when the config
            // already lists it.
            if (cookieDomain != null && !cookieDomain.isEmpty()) {
                if (!additionalCookieDomains.contains(cookieDomain)) {
                    additionalCookieDomains.add(cookieDomain);
                }
            }
            // A null debug list becomes an empty ArrayList, so getDebugCookieDomains does not
            // return null.
            this.debugCookieDomains = debugCookieDomains == null ? new ArrayList<>() : debugCookieDomains;
            this.additionalCookieDomains = additionalCookieDomains;
            this.userDataCookiesEnabled = userDataCookiesEnabled;
            this.customCookies = customCookies;
        }

        /**
         * A null stored list gives a new empty ArrayList on each call, so items added to that
         * returned list are not kept.
         */
        public List<FirebaseConfigCustomCookie> getCustomCookies() {
            return customCookies == null ? new ArrayList<>() : customCookies;
        }

        /**
         * Includes the primary cookie domain when it was non-empty, added by the constructor if
         * missing.
         */
        public List<String> getAdditionalCookieDomains() {
            return additionalCookieDomains;
        }

        public String getCookieDomain() {
            return cookieDomain;
        }

        public List<String> getDebugCookieDomains() {
            return debugCookieDomains;
        }

        public String getUserStatusTrackingCookie() {
            return userStatusTrackingCookie;
        }

        public boolean isUserDataCookiesEnabled() {
            return userDataCookiesEnabled;
        }
    }

    /**
     * Immutable snapshot of the login texts, URLs, client credentials and styles, built by
     * createLoginConfigModel from the global holder.
     */
    public static class LoginConfig {
        private final boolean loginEnabled;

        private final String textLoginTitle;

        private final String registerUrl;

        private final String forgotPasswordUrl;

        private final String clientSecret;

        private final String clientId;

        private final String loginHint;

        private final String textLoginError;

        private final long testInterval;

        private final String loginSuccessfulText;

        private final String logoutSuccessfulText;

        private final FirebaseStyleLoginView styles;

        /**
         * The factory fills this from the holder's toast style.
         */
        private final FirebaseStyleSuperItem loginStatusContainerStyle;

        public LoginConfig(boolean loginEnabled, String textLoginTitle, String registerUrl, String forgotPasswordUrl, String clientSecret, String clientId, String loginHint, String textLoginError, long testInterval, String loginSuccessfulText, String logoutSuccessfulText, FirebaseStyleLoginView styles, FirebaseStyleSuperItem loginStatusContainerStyle) {
            this.loginEnabled = loginEnabled;
            this.textLoginTitle = textLoginTitle;
            this.registerUrl = registerUrl;
            this.forgotPasswordUrl = forgotPasswordUrl;
            this.clientSecret = clientSecret;
            this.clientId = clientId;
            this.loginHint = loginHint;
            this.textLoginError = textLoginError;
            this.testInterval = testInterval;
            this.loginSuccessfulText = loginSuccessfulText;
            this.logoutSuccessfulText = logoutSuccessfulText;
            this.styles = styles;
            this.loginStatusContainerStyle = loginStatusContainerStyle;
        }

        public String getClientId() {
            return clientId;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public String getForgotPasswordUrl() {
            return forgotPasswordUrl;
        }

        public String getLoginHint() {
            return loginHint;
        }

        public FirebaseStyleSuperItem getLoginStatusContainerStyle() {
            return loginStatusContainerStyle;
        }

        public String getLoginSuccessfulText() {
            return loginSuccessfulText;
        }

        public String getLogoutSuccessfulText() {
            return logoutSuccessfulText;
        }

        public String getRegisterUrl() {
            return registerUrl;
        }

        public FirebaseStyleLoginView getStyles() {
            return styles;
        }

        public long getTestInterval() {
            return testInterval;
        }

        public String getTextLoginError() {
            return textLoginError;
        }

        public String getTextLoginTitle() {
            return textLoginTitle;
        }

        public boolean isLoginEnabled() {
            return loginEnabled;
        }
    }

    /**
     * Immutable login snapshot for the test-period screen. Its title comes from
     * testPeriodLoginScreenTitle, and it has no success texts or status style.
     */
    public static class TestPeriodLoginConfig {
        private final boolean loginEnabled;

        private final String textLoginError;

        private final String registerUrl;

        private final String forgotPasswordUrl;

        private final String clientSecret;

        private final String clientId;

        private final String loginHint;

        private final String textLoginTitle;

        private final long testInterval;

        private final FirebaseStyleLoginView styles;

        /**
         * The title parameter comes second here while its field is declared later; positional
         * calls must follow this parameter order.
         */
        public TestPeriodLoginConfig(boolean loginEnabled, String textLoginTitle, String registerUrl, String forgotPasswordUrl, String clientSecret, String clientId, String loginHint, String textLoginError, long testInterval, FirebaseStyleLoginView styles) {
            this.loginEnabled = loginEnabled;
            this.textLoginError = textLoginError;
            this.registerUrl = registerUrl;
            this.forgotPasswordUrl = forgotPasswordUrl;
            this.clientSecret = clientSecret;
            this.clientId = clientId;
            this.loginHint = loginHint;
            this.textLoginTitle = textLoginTitle;
            this.testInterval = testInterval;
            this.styles = styles;
        }

        public String getClientId() {
            return clientId;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public String getForgotPasswordUrl() {
            return forgotPasswordUrl;
        }

        public String getLoginHint() {
            return loginHint;
        }

        public String getRegisterUrl() {
            return registerUrl;
        }

        public FirebaseStyleLoginView getStyles() {
            return styles;
        }

        public long getTestInterval() {
            return testInterval;
        }

        public String getTextLoginError() {
            return textLoginError;
        }

        public String getTextLoginTitle() {
            return textLoginTitle;
        }

        public boolean isLoginEnabled() {
            return loginEnabled;
        }
    }

    /**
     * Immutable snapshot of the force-update dialog texts and their modal style.
     */
    public static class UpdateAppConfig {
        private final String title;

        private final String description;

        private final FirebaseStyleModelView styleModelView;

        public UpdateAppConfig(String title, String description, FirebaseStyleModelView styleModelView) {
            this.title = title;
            this.description = description;
            this.styleModelView = styleModelView;
        }

        public String getDescription() {
            return description;
        }

        public FirebaseStyleModelView getStyleModelView() {
            return styleModelView;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Pairs the tab bar option list with the tab bar style. The constructor takes the options
     * first and the style second.
     */
    public static class FirebaseTabbarConfiguration {
        private final FirebaseStyleTabbar tabbar;

        private final List<FirebaseTabBarConfigurationOption> tabBarConfigurationOptions;

        public FirebaseTabbarConfiguration(List<FirebaseTabBarConfigurationOption> tabBarConfigurationOptions, FirebaseStyleTabbar tabbar) {
            this.tabbar = tabbar;
            this.tabBarConfigurationOptions = tabBarConfigurationOptions;
        }

        public List<FirebaseTabBarConfigurationOption> getTabBarConfigurationOptions() {
            return tabBarConfigurationOptions;
        }

        public FirebaseStyleTabbar getTabbar() {
            return tabbar;
        }
    }

    /**
     * Groups the button, account style and definition objects used for the not-logged-in account
     * screen.
     */
    public static class MyAccountNotLoggedInConfig {
        private final FirebaseStyleButtons firebaseStyleButtons;

        private final FirebaseStyleUserAccountNotLoggedIn firebaseStyleUserAccountNotLoggedIn;

        private final FirebaseConfigUserAccountDefinitionNotLoggedIn firebaseConfigUserAccountDefinitionNotLoggedIn;

        public MyAccountNotLoggedInConfig(FirebaseStyleButtons firebaseStyleButtons, FirebaseStyleUserAccountNotLoggedIn firebaseStyleUserAccountNotLoggedIn, FirebaseConfigUserAccountDefinitionNotLoggedIn firebaseConfigUserAccountDefinitionNotLoggedIn) {
            this.firebaseStyleButtons = firebaseStyleButtons;
            this.firebaseStyleUserAccountNotLoggedIn = firebaseStyleUserAccountNotLoggedIn;
            this.firebaseConfigUserAccountDefinitionNotLoggedIn = firebaseConfigUserAccountDefinitionNotLoggedIn;
        }

        public FirebaseConfigUserAccountDefinitionNotLoggedIn getFirebaseConfigUserAccountDefinitionNotLoggedIn() {
            return firebaseConfigUserAccountDefinitionNotLoggedIn;
        }

        public FirebaseStyleButtons getFirebaseStyleButtons() {
            return firebaseStyleButtons;
        }

        public FirebaseStyleUserAccountNotLoggedIn getFirebaseStyleUserAccountNotLoggedIn() {
            return firebaseStyleUserAccountNotLoggedIn;
        }
    }

    /**
     * Groups the logged-in account style with its definition.
     */
    public static class MyAccountLoggedInConfig {
        private final FirebaseStyleUserAccount firebaseStyleUserAccount;

        private final FirebaseConfigUserAccountDefinition userAccountDefinition;

        public MyAccountLoggedInConfig(FirebaseStyleUserAccount firebaseStyleUserAccount, FirebaseConfigUserAccountDefinition userAccountDefinition) {
            this.firebaseStyleUserAccount = firebaseStyleUserAccount;
            this.userAccountDefinition = userAccountDefinition;
        }

        public FirebaseStyleUserAccount getFirebaseStyleUserAccount() {
            return firebaseStyleUserAccount;
        }

        public FirebaseConfigUserAccountDefinition getUserAccountDefinition() {
            return userAccountDefinition;
        }
    }

    /**
     * Holds the paywall style section by reference.
     */
    public static class PaywallStylesConfig {
        private final FirebaseStylePaywall style;

        public PaywallStylesConfig(FirebaseStylePaywall style) {
            this.style = style;
        }

        public FirebaseStylePaywall getStyle() {
            return style;
        }
    }

    /**
     * Fields are package-private and not final, so code in this package can change them after
     * construction.
     */
    public static class TrialPeriod {
        String textTrialPaywallExpired;

        String textTrialPaywallOptions;

        String textTrialPaywallButtonSelectAccess;

        String textPurchasePaywallTitle;

        String textPurchasePaywallFooter;

        long testInterval;

        public TrialPeriod(String textTrialPaywallExpired, String textTrialPaywallOptions, String textTrialPaywallButtonSelectAccess, String textPurchasePaywallTitle, String textPurchasePaywallFooter, long testInterval) {
            this.textTrialPaywallExpired = textTrialPaywallExpired;
            this.textTrialPaywallOptions = textTrialPaywallOptions;
            this.textTrialPaywallButtonSelectAccess = textTrialPaywallButtonSelectAccess;
            this.textPurchasePaywallTitle = textPurchasePaywallTitle;
            this.textPurchasePaywallFooter = textPurchasePaywallFooter;
            this.testInterval = testInterval;
        }

        public long getTestInterval() {
            return testInterval;
        }

        public String getTextPurchasePaywallFooter() {
            return textPurchasePaywallFooter;
        }

        public String getTextPurchasePaywallTitle() {
            return textPurchasePaywallTitle;
        }

        public String getTextTrialPaywallButtonSelectAccess() {
            return textTrialPaywallButtonSelectAccess;
        }

        public String getTextTrialPaywallExpired() {
            return textTrialPaywallExpired;
        }

        public String getTextTrialPaywallOptions() {
            return textTrialPaywallOptions;
        }
    }

    /**
     * The two styles are not final because only the four-argument constructor assigns them.
     */
    public static class TrialAlertConfig {
        private final String trialAlertTitle;

        private final List<Integer> trialAlertTriggerIntervals;

        private FirebaseStyleModelView modalViewStyles;

        private FirebaseStyleButtons buttonStyles;

        /**
         * Leaves the modal and button styles null, so their getters return null for configs built
         * this way.
         */
        public TrialAlertConfig(String trialAlertTitle, List<Integer> trialAlertTriggerIntervals) {
            this.trialAlertTitle = trialAlertTitle;
            this.trialAlertTriggerIntervals = trialAlertTriggerIntervals;
        }

        public TrialAlertConfig(String trialAlertTitle, List<Integer> trialAlertTriggerIntervals, FirebaseStyleModelView modalViewStyles, FirebaseStyleButtons buttonStyles) {
            this.trialAlertTitle = trialAlertTitle;
            this.trialAlertTriggerIntervals = trialAlertTriggerIntervals;
            this.modalViewStyles = modalViewStyles;
            this.buttonStyles = buttonStyles;
        }

        public FirebaseStyleButtons getButtonStyles() {
            return buttonStyles;
        }

        public FirebaseStyleModelView getModalViewStyles() {
            return modalViewStyles;
        }

        public String getTrialAlertTitle() {
            return trialAlertTitle;
        }

        public List<Integer> getTrialAlertTriggerIntervals() {
            return trialAlertTriggerIntervals;
        }
    }

    /**
     * Immutable snapshot of paywall texts, Android subscription ids, purchase info entries, the
     * modal style and the day pass identifier.
     */
    public static class PurchaseConfig {
        private final String textPurchasePaywallTitle;

        private final String textPurchasePaywallFooter;

        private final List<String> subscriptionIDsAndroid;

        private final List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfo;

        private final FirebaseStyleModelView modelView;

        private final String dayPassIdentifier;

        public PurchaseConfig(String textPurchasePaywallTitle, String textPurchasePaywallFooter, List<String> subscriptionIDsAndroid, List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfo, FirebaseStyleModelView modelView, String dayPassIdentifier) {
            this.textPurchasePaywallTitle = textPurchasePaywallTitle;
            this.textPurchasePaywallFooter = textPurchasePaywallFooter;
            this.subscriptionIDsAndroid = subscriptionIDsAndroid;
            this.textInAppPurchaseInfo = textInAppPurchaseInfo;
            this.modelView = modelView;
            this.dayPassIdentifier = dayPassIdentifier;
        }

        public String getDayPassIdentifier() {
            return dayPassIdentifier;
        }

        public FirebaseStyleModelView getModelView() {
            return modelView;
        }

        public List<String> getSubscriptionIDsAndroid() {
            return subscriptionIDsAndroid;
        }

        public List<FirebaseConfigPurchaseInfo> getTextInAppPurchaseInfo() {
            return textInAppPurchaseInfo;
        }

        public String getTextPurchasePaywallFooter() {
            return textPurchasePaywallFooter;
        }

        public String getTextPurchasePaywallTitle() {
            return textPurchasePaywallTitle;
        }
    }

    /**
     * Immutable drawer model. createDrawerConfig fills inAppPurchasesEnabled,
     * restorePurchaseEnabled and inAppSubscriptionEnabled from one config flag.
     */
    public static class DrawerConfig {
        private final boolean loginEnabled;

        private final boolean pushNotificationsEnabled;

        private final boolean localEditionsEnabled;

        private final boolean inAppPurchasesEnabled;

        private final boolean restorePurchaseEnabled;

        private final boolean inAppSubscriptionEnabled;

        private final boolean isEpaperOptionEnabled;

        private final boolean settingsCookiesEnabled;

        private final boolean isArticleFontSizeChangeEnabled;

        private final String settingsLoginTitle;

        private final String settingsPushTitle;

        private final String settingsPushInboxTitle;

        private final String settingsEditionTitle;

        private final String settingsPurchaseTitle;

        private final String settingsRestorePurchasesTitle;

        private final String settingsEpaperTitle;

        private final String settingsCookiesTitle;

        private final String settingsPrivacyTitle;

        private final String settingsChangeFontTitle;

        private final String settingsBookmarksTitle;

        private final boolean settingsPrivacyEnabled;

        /**
         * Twenty-one positional parameters: nine flags, then eleven titles, then
         * settingsPrivacyEnabled last. Adjacent values share a type, so a misordered call still
         * compiles.
         */
        public DrawerConfig(boolean loginEnabled, boolean pushNotificationsEnabled, boolean localEditionsEnabled, boolean inAppPurchasesEnabled, boolean restorePurchaseEnabled, boolean inAppSubscriptionEnabled, boolean isEpaperOptionEnabled, boolean settingsCookiesEnabled, boolean isArticleFontSizeChangeEnabled, String settingsLoginTitle, String settingsPushTitle, String settingsPushInboxTitle, String settingsEditionTitle, String settingsPurchaseTitle, String settingsRestorePurchasesTitle, String settingsEpaperTitle, String settingsCookiesTitle, String settingsPrivacyTitle, String settingsChangeFontTitle, String settingsBookmarksTitle, boolean settingsPrivacyEnabled) {
            this.loginEnabled = loginEnabled;
            this.pushNotificationsEnabled = pushNotificationsEnabled;
            this.localEditionsEnabled = localEditionsEnabled;
            this.inAppPurchasesEnabled = inAppPurchasesEnabled;
            this.restorePurchaseEnabled = restorePurchaseEnabled;
            this.inAppSubscriptionEnabled = inAppSubscriptionEnabled;
            this.isEpaperOptionEnabled = isEpaperOptionEnabled;
            this.settingsCookiesEnabled = settingsCookiesEnabled;
            this.isArticleFontSizeChangeEnabled = isArticleFontSizeChangeEnabled;
            this.settingsLoginTitle = settingsLoginTitle;
            this.settingsPushTitle = settingsPushTitle;
            this.settingsPushInboxTitle = settingsPushInboxTitle;
            this.settingsEditionTitle = settingsEditionTitle;
            this.settingsPurchaseTitle = settingsPurchaseTitle;
            this.settingsRestorePurchasesTitle = settingsRestorePurchasesTitle;
            this.settingsEpaperTitle = settingsEpaperTitle;
            this.settingsCookiesTitle = settingsCookiesTitle;
            this.settingsPrivacyTitle = settingsPrivacyTitle;
            this.settingsChangeFontTitle = settingsChangeFontTitle;
            this.settingsBookmarksTitle = settingsBookmarksTitle;
            this.settingsPrivacyEnabled = settingsPrivacyEnabled;
        }

        public String getSettingsBookmarksTitle() {
            return settingsBookmarksTitle;
        }

        public String getSettingsChangeFontTitle() {
            return settingsChangeFontTitle;
        }

        public String getSettingsCookiesTitle() {
            return settingsCookiesTitle;
        }

        public String getSettingsEditionTitle() {
            return settingsEditionTitle;
        }

        public String getSettingsEpaperTitle() {
            return settingsEpaperTitle;
        }

        public String getSettingsLoginTitle() {
            return settingsLoginTitle;
        }

        public String getSettingsPrivacyTitle() {
            return settingsPrivacyTitle;
        }

        public String getSettingsPurchaseTitle() {
            return settingsPurchaseTitle;
        }

        public String getSettingsPushInboxTitle() {
            return settingsPushInboxTitle;
        }

        public String getSettingsPushTitle() {
            return settingsPushTitle;
        }

        public String getSettingsRestorePurchasesTitle() {
            return settingsRestorePurchasesTitle;
        }

        /**
         * Getter named without the is prefix, like settingsCookiesEnabled and
         * settingsPrivacyEnabled below.
         */
        public boolean inAppSubscriptionEnabled() {
            return inAppSubscriptionEnabled;
        }

        public boolean isArticleFontSizeChangeEnabled() {
            return isArticleFontSizeChangeEnabled;
        }

        public boolean isEpaperOptionEnabled() {
            return isEpaperOptionEnabled;
        }

        public boolean isInAppPurchasesEnabled() {
            return inAppPurchasesEnabled;
        }

        public boolean isLocalEditionsEnabled() {
            return localEditionsEnabled;
        }

        public boolean isLoginEnabled() {
            return loginEnabled;
        }

        public boolean isPushNotificationsEnabled() {
            return pushNotificationsEnabled;
        }

        public boolean isRestorePurchaseEnabled() {
            return restorePurchaseEnabled;
        }

        public boolean settingsCookiesEnabled() {
            return settingsCookiesEnabled;
        }

        public boolean settingsPrivacyEnabled() {
            return settingsPrivacyEnabled;
        }
    }

    /**
     * Holds the webview link rule list by reference, unchanged.
     */
    public static class WebViewLinkRuleConfig {
        private final List<FirebaseWebViewLinkRule> webViewLinkRules;

        public WebViewLinkRuleConfig(List<FirebaseWebViewLinkRule> webViewLinkRules) {
            this.webViewLinkRules = webViewLinkRules;
        }

        public List<FirebaseWebViewLinkRule> getWebViewLinkRules() {
            return webViewLinkRules;
        }
    }

    /**
     * Holds the htaccess section by reference, unchanged.
     */
    public static class WebViewHtAccessConfig {
        private final FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess;

        public WebViewHtAccessConfig(FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess) {
            this.firebaseConfigWebViewHtAccess = firebaseConfigWebViewHtAccess;
        }

        public FirebaseConfigWebViewHtAccess getFirebaseConfigWebViewHtAccess() {
            return firebaseConfigWebViewHtAccess;
        }
    }

    /**
     * Holds the push settings section; its getter is named getFirebaseCleverPushConfig.
     */
    public static class CleverPushConfig {
        private final FirebaseConfigCleverPush firebaseConfigCleverPush;

        public CleverPushConfig(FirebaseConfigCleverPush firebaseConfigCleverPush) {
            this.firebaseConfigCleverPush = firebaseConfigCleverPush;
        }

        public FirebaseConfigCleverPush getFirebaseCleverPushConfig() {
            return firebaseConfigCleverPush;
        }
    }

    /**
     * Holds the app rating section by reference, unchanged.
     */
    public static class AppRatingConfig {
        private final FirebaseConfigAppRate firebaseConfigAppRate;

        public AppRatingConfig(FirebaseConfigAppRate firebaseConfigAppRate) {
            this.firebaseConfigAppRate = firebaseConfigAppRate;
        }

        public FirebaseConfigAppRate getFirebaseConfigAppRate() {
            return firebaseConfigAppRate;
        }
    }
}
