/*
 * Holds a remote app configuration as one data object whose public final fields Gson fills from a
 * JSON document, each bound to its JSON key by @SerializedName. The fields cover flags, display
 * texts, URLs, intervals, lists and nested settings objects, and callers read them directly, since
 * the class has no getters and no logic. An instance comes either from Gson, which sets the fields
 * by reflection, or from the all-arguments constructor, which stores each argument unchanged.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A plain holder with no default values of its own. A key missing from the JSON, or set to JSON
 * null, leaves a primitive field at 0 or false and any String, boxed, List or nested-object field
 * at null. Code reading those reference fields must therefore handle null. With no no-argument
 * constructor, Gson creates the object without running any constructor, unless a custom
 * InstanceCreator or type adapter is registered.
 */
public class FirebaseConfig {

    @Expose
    @SerializedName("appId")
    public final String appId;

    /**
     * A primitive boolean, so an absent key reads as false. The flag cannot tell "not configured"
     * from "explicitly false", and whatever it guards stays off unless the JSON sets it to true.
     */
    @Expose
    @SerializedName("resetSubRessortsOnRegionChange")
    public final boolean resetSubRessortsOnRegionChange;

    /**
     * A boxed Boolean, unlike most flags here, so it is null when the key is absent. Using it
     * directly in an if or with ! unboxes it and throws NullPointerException on null. Test it with
     * Boolean.TRUE.equals(...) or check for null first.
     */
    @Expose
    @SerializedName("showRessortMarksOnStartRessort")
    public final Boolean showRessortMarksOnStartRessort;

    /**
     * Plain String; nothing in this class checks that the id exists among any ressorts or local
     * editions. Null when the key is absent.
     */
    @Expose
    @SerializedName("startRessortId")
    public final String startRessortId;

    /**
     * An int, so a missing key gives 0 rather than null. Gson rejects a fractional JSON number
     * such as 2.5 for this field with a parse error instead of rounding it. The unit is not fixed
     * by this class.
     */
    @Expose
    @SerializedName("splashDuration")
    public final int splashDuration;

    @Expose
    @SerializedName("splashSponsorImage")
    public final String splashSponsorImage;

    @Expose
    @SerializedName("splashSponsorLink")
    public final String splashSponsorLink;

    @Expose
    @SerializedName("textSelectEdition")
    public final String textSelectEdition;

    /**
     * Gson builds this from a JSON array, using the element type FirebaseConfigPushChannel taken
     * from the generic field declaration. An absent key gives null, not an empty list, while an
     * empty array [] gives an empty list. Callers that loop over it must handle both cases.
     */
    @Expose
    @SerializedName("pushChannels")
    public final List<FirebaseConfigPushChannel> pushChannels;

    @Expose
    @SerializedName("textSelectPushChannel")
    public final String textSelectPushChannel;

    /**
     * A list of plain strings, so ordering or key names are not validated here. A JSON null inside
     * the array becomes a null element.
     */
    @Expose
    @SerializedName("teaserSorting")
    public final List<String> teaserSorting;

    /**
     * Primitive int; when the key is absent this and teaserTextMaxLines both read as 0, so any
     * consumer treating 0 as a real line limit would show no lines.
     */
    @Expose
    @SerializedName("teaserTitleMaxLines")
    public final int teaserTitleMaxLines;

    @Expose
    @SerializedName("teaserTextMaxLines")
    public final int teaserTextMaxLines;

    /**
     * Shares its element type with startpageAdScheme, so one entry shape describes both lists.
     * Changing FirebaseConfigAdScheme affects parsing of both keys.
     */
    @Expose
    @SerializedName("adScheme")
    public final List<FirebaseConfigAdScheme> adScheme;

    @Expose
    @SerializedName("labelColorDefault")
    public final String labelColorDefault;

    @Expose
    @SerializedName("labelColorEmphasized")
    public final String labelColorEmphasized;

    @Expose
    @SerializedName("startpageTeaserSorting")
    public final List<String> startpageTeaserSorting;

    @Expose
    @SerializedName("startRessortMarksList")
    public final List<String> startRessortMarksList;

    /**
     * Uses a different element type from adScheme and startpageAdScheme, so its JSON entries
     * follow the FirebaseConfigRessortBlockAdScheme shape, not the ad scheme one.
     */
    @Expose
    @SerializedName("ressortBlockAdScheme")
    public final List<FirebaseConfigRessortBlockAdScheme> ressortBlockAdScheme;

    @Expose
    @SerializedName("startpageAdScheme")
    public final List<FirebaseConfigAdScheme> startpageAdScheme;

    /**
     * Primitive boolean: absent means false. The same holds for searchbarVisible and
     * sortArticleCardsInRessorts below.
     */
    @Expose
    @SerializedName("articleGalleryEnabled")
    public final boolean articleGalleryEnabled;

    @Expose
    @SerializedName("searchbarVisible")
    public final boolean searchbarVisible;

    @Expose
    @SerializedName("sortArticleCardsInRessorts")
    public final boolean sortArticleCardsInRessorts;

    @Expose
    @SerializedName("articlePagerSeparatorMessage")
    public final String articlePagerSeparatorMessage;

    @Expose
    @SerializedName("inAppSubscriptionEnabled")
    public final boolean inAppSubscriptionEnabled;

    /**
     * A list of strings taken as given; duplicates and empty strings are kept, and an absent key
     * gives null.
     */
    @Expose
    @SerializedName("subscriptionIdsAndroid")
    public final List<String> subscriptionIdsAndroid;

    @Expose
    @SerializedName("textPlusPaywallOptions")
    public final String textPlusPaywallOptions;

    /**
     * A long, so JSON integers beyond the int range still parse, and an absent key gives 0. The
     * unit is not fixed by this class.
     */
    @Expose
    @SerializedName("testInterval")
    public final long testInterval;

    @Expose
    @SerializedName("loginHint")
    public final String loginHint;

    @Expose
    @SerializedName("loginRegistrationLinkTitle")
    public final String loginRegistrationLinkTitle;

    @Expose
    @SerializedName("clientId")
    public final String clientId;

    @Expose
    @SerializedName("clientSecret")
    public final String clientSecret;

    @Expose
    @SerializedName("forgotPasswordUrl")
    public final String forgotPasswordUrl;

    @Expose
    @SerializedName("registerUrl")
    public final String registerUrl;

    @Expose
    @SerializedName("loginBaseUrl")
    public final String loginBaseUrl;

    /**
     * Primitive boolean, so login stays off (false) when the key is missing, independent of
     * whether the login URL fields are set.
     */
    @Expose
    @SerializedName("loginEnabled")
    public final boolean loginEnabled;

    @Expose
    @SerializedName("userAgent")
    public final String userAgent;

    @Expose
    @SerializedName("importantUserInformation")
    public final String importantUserInformation;

    @Expose
    @SerializedName("ivwIdAndroid")
    public final String ivwIdAndroid;

    @Expose
    @SerializedName("ivwIdIOS")
    public final String ivwIdIOS;

    @Expose
    @SerializedName("ivwZensusIdAndroid")
    public final String ivwZensusIdAndroid;

    @Expose
    @SerializedName("ivwZensusUrlAndroid")
    public final String ivwZensusUrlAndroid;

    /**
     * A nested object parsed by Gson with the annotations of its own class. It is null when the
     * key is absent, so its own fields must be reached only after a null check.
     */
    @Expose
    @SerializedName("noConnectionSetting")
    public final FirebaseConfigurationNoConnection noConnectionSetting;

    /**
     * Null when the key is absent, empty when the JSON array is empty. Nothing here checks that it
     * lists the id in startRessortId or myRegionId.
     */
    @Expose
    @SerializedName("localEditions")
    public final List<FirebaseConfigLocalEdition> localEditions;

    @Expose
    @SerializedName("characteristicGallery")
    public final String characteristicGallery;

    @Expose
    @SerializedName("characteristicVideo")
    public final String characteristicVideo;

    @Expose
    @SerializedName("ressortsSideMenuTitle")
    public final String ressortsSideMenuTitle;

    @Expose
    @SerializedName("settingsSideMenuTitle")
    public final String settingsSideMenuTitle;

    @Expose
    @SerializedName("characteristicPodcast")
    public final String characteristicPodcast;

    @Expose
    @SerializedName("characteristicComments")
    public final String characteristicComments;

    @Expose
    @SerializedName("plusIcon")
    public final String plusIcon;

    @Expose
    @SerializedName("plusIconSmall")
    public final String plusIconSmall;

    @Expose
    @SerializedName("textPlusPaywallOptionATitle")
    public final String textPlusPaywallOptionATitle;

    @Expose
    @SerializedName("textPlusPaywallOptionADescription")
    public final String textPlusPaywallOptionADescription;

    @Expose
    @SerializedName("textPlusPaywallOptionBTitle")
    public final String textPlusPaywallOptionBTitle;

    @Expose
    @SerializedName("textPlusPaywallOptionBDescription")
    public final String textPlusPaywallOptionBDescription;

    @Expose
    @SerializedName("textPlusPaywallButtonOptionA")
    public final String textPlusPaywallButtonOptionA;

    @Expose
    @SerializedName("textPlusPaywallButtonOptionB")
    public final String textPlusPaywallButtonOptionB;

    @Expose
    @SerializedName("textPlusPaywallButtonPurchase")
    public final String textPlusPaywallButtonPurchase;

    @Expose
    @SerializedName("textTrialPaywallExpired")
    public final String textTrialPaywallExpired;

    @Expose
    @SerializedName("textTrialPaywallOptions")
    public final String textTrialPaywallOptions;

    @Expose
    @SerializedName("textTrialPaywallButtonSelectAccess")
    public final String textTrialPaywallButtonSelectAccess;

    @Expose
    @SerializedName("textPurchasePaywallTitle")
    public final String textPurchasePaywallTitle;

    @Expose
    @SerializedName("textPurchasePaywallFooter")
    public final String textPurchasePaywallFooter;

    @Expose
    @SerializedName("textLoginTitle")
    public final String textLoginTitle;

    @Expose
    @SerializedName("textLoginError")
    public final String textLoginError;

    @Expose
    @SerializedName("textErrorNoInternet")
    public final String textErrorNoInternet;

    @Expose
    @SerializedName("textTrackingTitle")
    public final String textTrackingTitle;

    @Expose
    @SerializedName("textTrackingDesciption")
    public final String textTrackingDesciption;

    @Expose
    @SerializedName("textTrackingFooter")
    public final String textTrackingFooter;

    @Expose
    @SerializedName("userStatusTrackingCookie")
    public final String userStatusTrackingCookie;

    /**
     * A single domain string, kept separately from the cookieDomains and debugCookieDomains lists
     * further down. Each is parsed on its own and nothing here ties them together.
     */
    @Expose
    @SerializedName("cookieDomain")
    public final String cookieDomain;

    /**
     * Element type FirebaseConfigPurchaseInfo, so each JSON array entry must be an object of that
     * shape; a bare string in the array fails parsing.
     */
    @Expose
    @SerializedName("textInAppPurchaseInfoAndroid")
    public final List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfoAndroid;

    @Expose
    @SerializedName("settingsLoginTitle")
    public final String settingsLoginTitle;

    @Expose
    @SerializedName("settingsPushTitle")
    public final String settingsPushTitle;

    @Expose
    @SerializedName("settingsSelectEditionTitle")
    public final String settingsSelectEditionTitle;

    @Expose
    @SerializedName("settingsPurchaseTitle")
    public final String settingsPurchaseTitle;

    @Expose
    @SerializedName("settingsRestorePurchasesTitle")
    public final String settingsRestorePurchasesTitle;

    @Expose
    @SerializedName("settingsEpaperTitle")
    public final String settingsEpaperTitle;

    @Expose
    @SerializedName("changeArticlesFontTitle")
    public final String changeArticlesFontTitle;

    @Expose
    @SerializedName("settingsCookiesTitle")
    public final String settingsCookiesTitle;

    @Expose
    @SerializedName("settingsBookmarksTitle")
    public final String settingsBookmarksTitle;

    @Expose
    @SerializedName("settingsPrivacyTitle")
    public final String settingsPrivacyTitle;

    @Expose
    @SerializedName("dayPassIdentifier")
    public final String dayPassIdentifier;

    /**
     * Primitive boolean. This flag and the following enabled flags read as false when absent, so
     * the settings entries they guard are hidden by default.
     */
    @Expose
    @SerializedName("settingsCookiesEnabled")
    public final boolean settingsCookiesEnabled;

    @Expose
    @SerializedName("settingsPrivacyEnabled")
    public final boolean settingsPrivacyEnabled;

    @Expose
    @SerializedName("restorePurchasesEnabled")
    public final boolean restorePurchasesEnabled;

    @Expose
    @SerializedName("testPeriodLoginScreenEnabled")
    public final boolean testPeriodLoginScreenEnabled;

    @Expose
    @SerializedName("testPeriodLoginScreenTitle")
    public final String testPeriodLoginScreenTitle;

    /**
     * An ordered list of rule objects; this class keeps the JSON order and does not validate,
     * merge or deduplicate the rules.
     */
    @Expose
    @SerializedName("webviewLinkRules")
    public final List<FirebaseWebViewLinkRule> webviewLinkRules;

    /**
     * A long with the same absent-means-0 behaviour as testInterval and ressortCachingTime. Any
     * caller scheduling with it must decide what 0 means.
     */
    @Expose
    @SerializedName("updateInterval")
    public final long updateInterval;

    @Expose
    @SerializedName("loginSuccessfulText")
    public final String loginSuccessfulText;

    @Expose
    @SerializedName("logoutSuccessfulText")
    public final String logoutSuccessfulText;

    /**
     * Kept as a String, so no version comparison happens here. A caller must parse and compare it,
     * for example splitting "4.10.0" by dots so that 10 sorts above 9, which a plain string
     * comparison would not do.
     */
    @Expose
    @SerializedName("minCompatibleVersionAndroid")
    public final String minCompatibleVersionAndroid;

    @Expose
    @SerializedName("forceUpdateTitleAndroid")
    public final String forceUpdateTitleAndroid;

    @Expose
    @SerializedName("forceUpdateDescriptionAndroid")
    public final String forceUpdateDescriptionAndroid;

    @Expose
    @SerializedName("multipleChoiceText")
    public final String multipleChoiceText;

    @Expose
    @SerializedName("trialAlertTitle")
    public final String trialAlertTitle;

    /**
     * Elements are boxed Integer. A JSON array such as [1, null, 7] yields a null middle element,
     * which throws NullPointerException when unboxed to int. Non-integral numbers fail parsing.
     */
    @Expose
    @SerializedName("trialAlertTriggerIntervals")
    public final List<Integer> trialAlertTriggerIntervals;

    @Expose
    @SerializedName("multipleRessortSelectionEnabled")
    public final boolean multipleRessortSelectionEnabled;

    /**
     * A list of nested option objects in JSON order. Null when absent.
     */
    @Expose
    @SerializedName("tabBarConfiguration")
    public final List<FirebaseTabBarConfigurationOption> tabBarConfiguration;

    /**
     * Two separate nested objects for logged-in and not-logged-in account definitions. Either can
     * be null independently of the other.
     */
    @Expose
    @SerializedName("userAccountDefinition")
    public final FirebaseConfigUserAccountDefinition userAccountDefinition;

    @Expose
    @SerializedName("userAccountDefinitionNotLoggedIn")
    public final FirebaseConfigUserAccountDefinitionNotLoggedIn userAccountDefinitionNotLoggedIn;

    @Expose
    @SerializedName("sharingTexts")
    public final FirebaseConfigSharingText firebaseConfigSharingText;

    /**
     * Read from the key "appRating" despite the field name; the same rename rule as for
     * sharingTexts applies.
     */
    @Expose
    @SerializedName("appRating")
    public final FirebaseConfigAppRate firebaseConfigAppRate;

    @Expose
    @SerializedName("myRegionId")
    public final String myRegionId;

    @Expose
    @SerializedName("myRegionRessortPrefix")
    public final String myRegionRessortPrefix;

    /**
     * Read from "webviewHtaccess", with the lower-case "h" in "htaccess" exactly as written.
     */
    @Expose
    @SerializedName("webviewHtaccess")
    public final FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess;

    @Expose
    @SerializedName("payWallForLinkedArticles")
    public final FirebaseConfigPayWallForLinkedArticles payWallForLinkedArticles;

    /**
     * Read from "cleverPushSettings"; the Java name adds a "firebase" prefix that the JSON key
     * does not have.
     */
    @Expose
    @SerializedName("cleverPushSettings")
    public final FirebaseConfigCleverPush firebaseCleverPushSettings;

    /**
     * Bound to the JSON key "showRessortMarks", not "isLabelActive". It is a boxed Boolean, so it
     * is null when absent and needs a null-safe check before use, like
     * showRessortMarksOnStartRessort.
     */
    @Expose
    @SerializedName("showRessortMarks")
    public final Boolean isLabelActive;

    /**
     * Bound to "showArticleLoadingSpinner". Being a primitive boolean, an absent key reads as
     * false.
     */
    @Expose
    @SerializedName("showArticleLoadingSpinner")
    public final boolean articleLoadingSpinnerConfig;

    @Expose
    @SerializedName("articleFontManage")
    public final FirebaseConfigArticleFont articleFontManage;

    @Expose
    @SerializedName("ressortPreloadingEnabled")
    public final boolean ressortPreloadingEnabled;

    /**
     * A long, so an absent key gives 0. The unit is not fixed by this class.
     */
    @Expose
    @SerializedName("ressortCachingTime")
    public final long ressortCachingTime;

    /**
     * Primitive boolean, false when absent; this class itself never appends appId anywhere.
     */
    @Expose
    @SerializedName("appendAppId")
    public final boolean appendAppId;

    /**
     * Holds the list form of cookie domains, and debugCookieDomains holds a separate second list.
     * This class picks neither; choosing between them is left to the caller.
     */
    @Expose
    @SerializedName("cookieDomains")
    public final List<String> cookieDomains;

    @Expose
    @SerializedName("debugCookieDomains")
    public final List<String> debugCookieDomains;

    /**
     * Boxed Boolean, so absent gives null. The same applies to addAuthHeaderForArticles below.
     */
    @Expose
    @SerializedName("teaserTopicAllCaps")
    public final Boolean teaserTopicAllCaps;

    @Expose
    @SerializedName("addAuthHeaderForArticles")
    public final Boolean addAuthHeaderForArticles;

    @Expose
    @SerializedName("plusSubscriberArticleParam")
    public final String plusSubscriberArticleParam;

    /**
     * Bound to "bookmarksSettings", with the plural "bookmarks" in the key but not in the field
     * name.
     */
    @Expose
    @SerializedName("bookmarksSettings")
    public final FirebaseConfigBookmarkSettings bookmarkSettings;

    @Expose
    @SerializedName("qrCodeScannerSettings")
    public final FirebaseConfigScannerSettings qrCodeScannerSettings;

    @Expose
    @SerializedName("myCardSettings")
    public final FirebaseConfigMyCardSettings myCardSettings;

    @Expose
    @SerializedName("ressortBlocksSettings")
    public final FirebaseConfigRessortSettings ressortBlocksSettings;

    @Expose
    @SerializedName("useBaseAuthForArticles")
    public final boolean useBaseAuthForArticles;

    @Expose
    @SerializedName("userDataCookiesEnabled")
    public final boolean userDataCookiesEnabled;

    /**
     * A list of nested cookie objects in JSON order, with no deduplication by name.
     */
    @Expose
    @SerializedName("customCookies")
    public final List<FirebaseConfigCustomCookie> customCookies;

    @Expose
    @SerializedName("widgets")
    public final FirebaseConfigWidgets widgets;

    @Expose
    @SerializedName("pushInbox")
    public final FirebaseConfigPushInbox pushInbox;

    /**
     * A list in JSON order; null when the key is absent.
     */
    @Expose
    @SerializedName("trackingSections")
    public final List<TrackingSection> trackingSections;

    /**
     * Primitive boolean, false when absent; nothing in this class acts on it.
     */
    @Expose
    @SerializedName("backendMigrationTrigger")
    public final boolean backendMigrationTrigger;

    @Expose
    @SerializedName("articleDetailsProperties")
    public final ArticleDetailsProperties articleDetailsProperties;

    @Expose
    @SerializedName("extraMenuItems")
    public final List<FirebaseExtraMenuItem> extraMenuItems;

    /**
     * A list of plain strings taken as given, so a caller testing membership must match the exact
     * case and spelling used in the JSON.
     */
    @Expose
    @SerializedName("excludedComponents")
    public final List<String> excludedComponents;

    @Expose
    @SerializedName("bannerSettings")
    public final FirebaseConfigBannerSettings bannerSettings;

    @Expose
    @SerializedName("configReloadSettings")
    public final ConfigReloadSettings configReloadSettings;

    @Expose
    @SerializedName("maintenanceConfig")
    public final MaintenanceConfig maintenanceConfig;

    /**
     * Boxed Boolean, null when absent; compare with Boolean.TRUE.equals(...) rather than unboxing.
     */
    @Expose
    @SerializedName("pushInboxUseMessageAsMainText")
    public final Boolean pushInboxUseMessageAsMainText;

    /**
     * The only key here that starts with an upper-case letter. Gson matches keys case-sensitively,
     * so a JSON document using "footballTeaser" would leave this field null.
     */
    @SerializedName("FootballTeaser")
    @Expose
    public final FootballTeaser footballTeaser;

    @SerializedName("productDescription")
    @Expose
    public final String productDescription;

    @SerializedName("detailedProductInfo")
    @Expose
    public final String detailedProductInfo;

    /**
     * Primitive boolean, so the paywall counts as enabled (false here) whenever the key is
     * missing.
     */
    @SerializedName("paywallDisabled")
    @Expose
    public final boolean paywallDisabled;

    /**
     * A nested object parsed with its own class's annotations; null when absent.
     */
    @SerializedName("initParams")
    @Expose
    public final InitParams initParams;

    /**
     * Plain String, not checked against localEditions or myRegionId here.
     */
    @SerializedName("onboardingRegionId")
    @Expose
    public final String onboardingRegionId;

    @SerializedName("funkeConf")
    @Expose
    public final FunkeConf funkeConf;

    /**
     * An all-arguments constructor for building an instance in code, for example in tests or
     * defaults. Arguments are positional and many neighbouring ones share a type (String, boolean,
     * List<String>), so swapping two of them compiles without error and silently puts values in
     * the wrong fields. Gson does not call it when parsing.
     */
    public FirebaseConfig(String appId,
                          boolean resetSubRessortsOnRegionChange,
                          Boolean showRessortMarksOnStartRessort,
                          String startRessortId,
                          int splashDuration,
                          String splashSponsorImage,
                          String splashSponsorLink,
                          String textSelectEdition,
                          List<FirebaseConfigPushChannel> pushChannels,
                          String textSelectPushChannel,
                          List<String> teaserSorting,
                          int teaserTitleMaxLines,
                          int teaserTextMaxLines,
                          List<FirebaseConfigAdScheme> adScheme,
                          String labelColorDefault,
                          String labelColorEmphasized,
                          List<String> startpageTeaserSorting,
                          List<String> startRessortMarksList,
                          List<FirebaseConfigRessortBlockAdScheme> ressortBlockAdScheme,
                          List<FirebaseConfigAdScheme> startpageAdScheme,
                          boolean articleGalleryEnabled,
                          boolean searchbarVisible,
                          boolean sortArticleCardsInRessorts,
                          String articlePagerSeparatorMessage,
                          boolean inAppSubscriptionEnabled,
                          List<String> subscriptionIdsAndroid,
                          String textPlusPaywallOptions,
                          long testInterval,
                          String loginHint,
                          String loginRegistrationLinkTitle,
                          String clientId,
                          String clientSecret,
                          String forgotPasswordUrl,
                          String registerUrl,
                          String loginBaseUrl,
                          boolean loginEnabled,
                          String userAgent,
                          String importantUserInformation,
                          String ivwIdAndroid,
                          String ivwIdIOS,
                          String ivwZensusIdAndroid,
                          String ivwZensusUrlAndroid,
                          FirebaseConfigurationNoConnection noConnectionSetting,
                          List<FirebaseConfigLocalEdition> localEditions,
                          String characteristicGallery,
                          String characteristicVideo,
                          String ressortsSideMenuTitle,
                          String settingsSideMenuTitle,
                          String characteristicPodcast,
                          String characteristicComments,
                          String plusIcon,
                          String plusIconSmall,
                          String textPlusPaywallOptionATitle,
                          String textPlusPaywallOptionADescription,
                          String textPlusPaywallOptionBTitle,
                          String textPlusPaywallOptionBDescription,
                          String textPlusPaywallButtonOptionA,
                          String textPlusPaywallButtonOptionB,
                          String textPlusPaywallButtonPurchase,
                          String textTrialPaywallExpired,
                          String textTrialPaywallOptions,
                          String textTrialPaywallButtonSelectAccess,
                          String textPurchasePaywallTitle,
                          String textPurchasePaywallFooter,
                          String textLoginTitle,
                          String textLoginError,
                          String textErrorNoInternet,
                          String textTrackingTitle,
                          String textTrackingDesciption,
                          String textTrackingFooter,
                          String userStatusTrackingCookie,
                          String cookieDomain,
                          List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfoAndroid,
                          String settingsLoginTitle,
                          String settingsPushTitle,
                          String settingsSelectEditionTitle,
                          String settingsPurchaseTitle,
                          String settingsRestorePurchasesTitle,
                          String settingsEpaperTitle,
                          String changeArticlesFontTitle,
                          String settingsCookiesTitle,
                          String settingsBookmarksTitle,
                          String settingsPrivacyTitle,
                          String dayPassIdentifier,
                          boolean settingsCookiesEnabled,
                          boolean settingsPrivacyEnabled,
                          boolean restorePurchasesEnabled,
                          boolean testPeriodLoginScreenEnabled,
                          String testPeriodLoginScreenTitle,
                          List<FirebaseWebViewLinkRule> webviewLinkRules,
                          long updateInterval,
                          String loginSuccessfulText,
                          String logoutSuccessfulText,
                          String minCompatibleVersionAndroid,
                          String forceUpdateTitleAndroid,
                          String forceUpdateDescriptionAndroid,
                          String multipleChoiceText,
                          String trialAlertTitle,
                          List<Integer> trialAlertTriggerIntervals,
                          boolean multipleRessortSelectionEnabled,
                          List<FirebaseTabBarConfigurationOption> tabBarConfiguration,
                          FirebaseConfigUserAccountDefinition userAccountDefinition,
                          FirebaseConfigUserAccountDefinitionNotLoggedIn userAccountDefinitionNotLoggedIn,
                          FirebaseConfigSharingText firebaseConfigSharingText,
                          FirebaseConfigAppRate firebaseConfigAppRate,
                          String myRegionId,
                          String myRegionRessortPrefix,
                          FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess,
                          FirebaseConfigPayWallForLinkedArticles payWallForLinkedArticles,
                          FirebaseConfigCleverPush firebaseCleverPushSettings,
                          Boolean isLabelActive,
                          boolean articleLoadingSpinnerConfig,
                          FirebaseConfigArticleFont articleFontManage,
                          boolean ressortPreloadingEnabled,
                          long ressortCachingTime,
                          boolean appendAppId,
                          List<String> cookieDomains,
                          List<String> debugCookieDomains,
                          Boolean teaserTopicAllCaps,
                          Boolean addAuthHeaderForArticles,
                          String plusSubscriberArticleParam,
                          FirebaseConfigBookmarkSettings bookmarkSettings,
                          FirebaseConfigScannerSettings qrCodeScannerSettings,
                          FirebaseConfigMyCardSettings myCardSettings,
                          FirebaseConfigRessortSettings ressortBlocksSettings,
                          boolean useBaseAuthForArticles,
                          boolean userDataCookiesEnabled,
                          List<FirebaseConfigCustomCookie> customCookies,
                          FirebaseConfigWidgets widgets,
                          FirebaseConfigPushInbox pushInbox,
                          List<TrackingSection> trackingSections,
                          boolean backendMigrationTrigger,
                          ArticleDetailsProperties articleDetailsProperties,
                          List<FirebaseExtraMenuItem> extraMenuItems,
                          List<String> excludedComponents,
                          FirebaseConfigBannerSettings bannerSettings,
                          ConfigReloadSettings configReloadSettings,
                          MaintenanceConfig maintenanceConfig,
                          Boolean pushInboxUseMessageAsMainText,
                          FootballTeaser footballTeaser,
                          String productDescription,
                          String detailedProductInfo,
                          boolean paywallDisabled,
                          InitParams initParams,
                          String onboardingRegionId,
                          FunkeConf funkeConf
    ) {
        // Each argument is stored as given, with no null checks, defaults or defensive copies. A
        // list passed in stays shared with the caller, and later changes to that list show through
        // this object even though the field itself is final.
        this.appId = appId;
        this.resetSubRessortsOnRegionChange = resetSubRessortsOnRegionChange;
        this.showRessortMarksOnStartRessort = showRessortMarksOnStartRessort;
        this.startRessortId = startRessortId;
        this.splashDuration = splashDuration;
        this.splashSponsorImage = splashSponsorImage;
        this.splashSponsorLink = splashSponsorLink;
        this.textSelectEdition = textSelectEdition;
        // The list reference is kept, not copied, so the same list object is reachable from both
        // the caller and this config.
        this.pushChannels = pushChannels;
        this.textSelectPushChannel = textSelectPushChannel;
        this.teaserSorting = teaserSorting;
        this.teaserTitleMaxLines = teaserTitleMaxLines;
        this.teaserTextMaxLines = teaserTextMaxLines;
        this.adScheme = adScheme;
        this.labelColorDefault = labelColorDefault;
        this.labelColorEmphasized = labelColorEmphasized;
        this.startpageTeaserSorting = startpageTeaserSorting;
        this.startRessortMarksList = startRessortMarksList;
        this.ressortBlockAdScheme = ressortBlockAdScheme;
        this.startpageAdScheme = startpageAdScheme;
        this.articleGalleryEnabled = articleGalleryEnabled;
        this.searchbarVisible = searchbarVisible;
        this.sortArticleCardsInRessorts = sortArticleCardsInRessorts;
        this.articlePagerSeparatorMessage = articlePagerSeparatorMessage;
        this.inAppSubscriptionEnabled = inAppSubscriptionEnabled;
        this.subscriptionIdsAndroid = subscriptionIdsAndroid;
        this.textPlusPaywallOptions = textPlusPaywallOptions;
        this.testInterval = testInterval;
        this.loginHint = loginHint;
        this.loginRegistrationLinkTitle = loginRegistrationLinkTitle;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.forgotPasswordUrl = forgotPasswordUrl;
        this.registerUrl = registerUrl;
        this.loginBaseUrl = loginBaseUrl;
        this.loginEnabled = loginEnabled;
        this.userAgent = userAgent;
        this.importantUserInformation = importantUserInformation;
        this.ivwIdAndroid = ivwIdAndroid;
        this.ivwIdIOS = ivwIdIOS;
        this.ivwZensusIdAndroid = ivwZensusIdAndroid;
        this.ivwZensusUrlAndroid = ivwZensusUrlAndroid;
        // A nested object stored by reference, so changes made through the caller's reference are
        // visible here.
        this.noConnectionSetting = noConnectionSetting;
        this.localEditions = localEditions;
        this.characteristicGallery = characteristicGallery;
        this.characteristicVideo = characteristicVideo;
        this.ressortsSideMenuTitle = ressortsSideMenuTitle;
        this.settingsSideMenuTitle = settingsSideMenuTitle;
        this.characteristicPodcast = characteristicPodcast;
        this.characteristicComments = characteristicComments;
        this.plusIcon = plusIcon;
        this.plusIconSmall = plusIconSmall;
        this.textPlusPaywallOptionATitle = textPlusPaywallOptionATitle;
        this.textPlusPaywallOptionADescription = textPlusPaywallOptionADescription;
        this.textPlusPaywallOptionBTitle = textPlusPaywallOptionBTitle;
        this.textPlusPaywallOptionBDescription = textPlusPaywallOptionBDescription;
        this.textPlusPaywallButtonOptionA = textPlusPaywallButtonOptionA;
        this.textPlusPaywallButtonOptionB = textPlusPaywallButtonOptionB;
        this.textPlusPaywallButtonPurchase = textPlusPaywallButtonPurchase;
        this.textTrialPaywallExpired = textTrialPaywallExpired;
        this.textTrialPaywallOptions = textTrialPaywallOptions;
        this.textTrialPaywallButtonSelectAccess = textTrialPaywallButtonSelectAccess;
        this.textPurchasePaywallTitle = textPurchasePaywallTitle;
        this.textPurchasePaywallFooter = textPurchasePaywallFooter;
        this.textLoginTitle = textLoginTitle;
        this.textLoginError = textLoginError;
        this.textErrorNoInternet = textErrorNoInternet;
        this.textTrackingTitle = textTrackingTitle;
        this.textTrackingDesciption = textTrackingDesciption;
        this.textTrackingFooter = textTrackingFooter;
        this.userStatusTrackingCookie = userStatusTrackingCookie;
        this.cookieDomain = cookieDomain;
        this.textInAppPurchaseInfoAndroid = textInAppPurchaseInfoAndroid;
        this.settingsLoginTitle = settingsLoginTitle;
        this.settingsPushTitle = settingsPushTitle;
        this.settingsSelectEditionTitle = settingsSelectEditionTitle;
        this.settingsPurchaseTitle = settingsPurchaseTitle;
        this.settingsRestorePurchasesTitle = settingsRestorePurchasesTitle;
        this.settingsEpaperTitle = settingsEpaperTitle;
        this.changeArticlesFontTitle = changeArticlesFontTitle;
        this.settingsCookiesTitle = settingsCookiesTitle;
        this.settingsBookmarksTitle = settingsBookmarksTitle;
        this.settingsPrivacyTitle = settingsPrivacyTitle;
        this.dayPassIdentifier = dayPassIdentifier;
        this.settingsCookiesEnabled = settingsCookiesEnabled;
        this.settingsPrivacyEnabled = settingsPrivacyEnabled;
        this.restorePurchasesEnabled = restorePurchasesEnabled;
        this.testPeriodLoginScreenEnabled = testPeriodLoginScreenEnabled;
        this.testPeriodLoginScreenTitle = testPeriodLoginScreenTitle;
        this.webviewLinkRules = webviewLinkRules;
        this.updateInterval = updateInterval;
        this.loginSuccessfulText = loginSuccessfulText;
        this.logoutSuccessfulText = logoutSuccessfulText;
        this.minCompatibleVersionAndroid = minCompatibleVersionAndroid;
        this.forceUpdateTitleAndroid = forceUpdateTitleAndroid;
        this.forceUpdateDescriptionAndroid = forceUpdateDescriptionAndroid;
        this.multipleChoiceText = multipleChoiceText;
        this.trialAlertTitle = trialAlertTitle;
        this.trialAlertTriggerIntervals = trialAlertTriggerIntervals;
        this.multipleRessortSelectionEnabled = multipleRessortSelectionEnabled;
        this.tabBarConfiguration = tabBarConfiguration;
        this.userAccountDefinition = userAccountDefinition;
        this.userAccountDefinitionNotLoggedIn = userAccountDefinitionNotLoggedIn;
        this.firebaseConfigSharingText = firebaseConfigSharingText;
        this.firebaseConfigAppRate = firebaseConfigAppRate;
        this.myRegionId = myRegionId;
        this.myRegionRessortPrefix = myRegionRessortPrefix;
        this.firebaseConfigWebViewHtAccess = firebaseConfigWebViewHtAccess;
        this.payWallForLinkedArticles = payWallForLinkedArticles;
        this.firebaseCleverPushSettings = firebaseCleverPushSettings;
        // The parameter keeps the Java name isLabelActive while Gson fills the same field from
        // "showRessortMarks". Both ways of building an instance end in this one field.
        this.isLabelActive = isLabelActive;
        this.articleLoadingSpinnerConfig = articleLoadingSpinnerConfig;
        this.articleFontManage = articleFontManage;
        this.ressortPreloadingEnabled = ressortPreloadingEnabled;
        this.ressortCachingTime = ressortCachingTime;
        this.appendAppId = appendAppId;
        this.cookieDomains = cookieDomains;
        this.debugCookieDomains = debugCookieDomains;
        this.teaserTopicAllCaps = teaserTopicAllCaps;
        this.addAuthHeaderForArticles = addAuthHeaderForArticles;
        this.plusSubscriberArticleParam = plusSubscriberArticleParam;
        this.bookmarkSettings = bookmarkSettings;
        this.qrCodeScannerSettings = qrCodeScannerSettings;
        this.myCardSettings = myCardSettings;
        this.ressortBlocksSettings = ressortBlocksSettings;
        this.useBaseAuthForArticles = useBaseAuthForArticles;
        this.userDataCookiesEnabled = userDataCookiesEnabled;
        this.customCookies = customCookies;
        this.widgets = widgets;
        this.pushInbox = pushInbox;
        this.trackingSections = trackingSections;
        this.backendMigrationTrigger = backendMigrationTrigger;
        this.articleDetailsProperties = articleDetailsProperties;
        this.extraMenuItems = extraMenuItems;
        this.excludedComponents = excludedComponents;
        this.bannerSettings = bannerSettings;
        this.configReloadSettings = configReloadSettings;
        this.maintenanceConfig = maintenanceConfig;
        this.pushInboxUseMessageAsMainText = pushInboxUseMessageAsMainText;
        this.footballTeaser = footballTeaser;
        this.productDescription = productDescription;
        this.detailedProductInfo = detailedProductInfo;
        this.paywallDisabled = paywallDisabled;
        this.initParams = initParams;
        this.onboardingRegionId = onboardingRegionId;
        // The assignments run in the same order as the field declarations. A new field needs a
        // declaration with both annotations, a parameter and an assignment here, or the
        // constructor path will leave it at its default.
        this.funkeConf = funkeConf;

    }

}
