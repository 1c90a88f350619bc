/*
 * Presents the app's navigation drawer. It builds two lists of NavDrawerItem, one for sections
 * ("ressorts") and one for settings, from the loaded Structure, the drawer configuration, the
 * Firebase config and the current user, and hands them to DrawerView.draw. It also turns clicks,
 * tab changes and editor actions into view navigation and tracking events. The calls must come in
 * order: attach stores the view and a fresh CompositeDisposable, and setup then reads the config,
 * draws for the first time and starts observing drawer actions. setStructure, reload and setUser
 * redraw later, and detach cancels pending work and drops the view.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TabHost;

import androidx.lifecycle.Observer;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.FlavorConfiguration;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.ApplicationComponent;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.ExtraMenuItemActionType;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseExtraMenuItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleMenu;
import de.fenrevia.funke_newsapp.data.app.model.structure.MenuLink;
import de.fenrevia.funke_newsapp.data.app.model.structure.SettingsMenuItem;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.funke_newsapp.presentation.model.menu.NavDrawerItem;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.DrawerLayoutViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.PushUtils;
import de.fenrevia.funke_newsapp.util.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * As an RxJava observer, each emitted DrawerViewModel is drawn directly in onNext, while
 * completion and errors are ignored.
 */
public class DrawerPresenter extends DisposableObserver<DrawerViewModel> implements Presenter<DrawerView>, TabHost.OnTabChangeListener {
    /**
     * The counter for taps on the version number starts at 1. Tap one raises it to 2 and tap nine
     * to 10, so the tenth tap finds count == COUNT_THRESHOLD, opens the PIN alert and resets the
     * counter to 1.
     */
    private static final int COUNT_START = 1;
    private static final int COUNT_THRESHOLD = 10;
    /**
     * This is registered with observeForever on drawerLayoutViewModel.drawerAction in
     * setObservers.
     */
    private final Observer observer;
    private final DrawerLayoutViewModel drawerLayoutViewModel;
    private final TrackingRepository trackingRepository;
    private final SharedPreferencesModule sharedPreferencesModule;
    private final PushInboxViewModel pushInboxViewModel;

    /**
     * This is replaced on every attach, so clearSavedDataAndLoad and detach need attach to have
     * run first, or they hit a null field.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Bound to the main looper so that the delayed setUser retries run on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private DrawerView view;
    /**
     * Stays null until setStructure is called, and getDrawerViewModel then builds the settings
     * list only.
     */
    private Structure structure;
    /**
     * Stays null until setObservers or reload(true) runs. While it is null, getSettingsItems
     * returns an empty list, so no settings item exists that could reach the title comparisons in
     * onClick.
     */
    private ConfigurationManager.DrawerConfig drawerConfig;
    /**
     * Copied from the current local edition, and left unchanged when no edition is selected.
     */
    private String ePaperLink;
    private FirebaseStyleMenu menuStyles;
    private int count = COUNT_START;

    DrawerPresenter(Observer observer, DrawerLayoutViewModel drawerLayoutViewModel, TrackingRepository trackingRepository, SharedPreferencesModule sharedPreferencesModule, PushInboxViewModel pushInboxViewModel) {
        this.observer = observer;
        this.drawerLayoutViewModel = drawerLayoutViewModel;
        this.trackingRepository = trackingRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.pushInboxViewModel = pushInboxViewModel;
    }

    /**
     * On each version-number tap, either advances the counter or, once it has reached the
     * threshold, opens the PIN alert and starts over.
     */
    private void countUpOrOpenPinAlert() {
        if (count < COUNT_THRESHOLD) {
            count++;
        } else {
            count = COUNT_START;
            view.openPinAlert();
        }
    }

    /**
     * Builds the collapsed drawer in a fixed order: the optional plus ressort, then every ressort,
     * then the menu links, and for the settings list the config-driven items followed by the links
     * and qualifying extra items.
     */
    private DrawerViewModel getDrawerViewModel() {
        final ArrayList<NavDrawerItem> ressorts = new ArrayList<>();
        final ArrayList<NavDrawerItem> settings = getSettingsItems();

        // With no structure or menu yet, only the settings items and extra items are produced.
        if (structure!= null && structure.menu != null) {
            if (structure.menu.plusRessort != null) {
                // The plus entry is built from the id and title alone, with an empty child list,
                // so a click on it takes the non-expanding branch of onClick.
                final NavDrawerItem plusItem = new NavDrawerItem(new StructureRessort(structure.menu.plusRessort.getId(),
                    structure.menu.plusRessort.getTitle(), false,
                    1, new ArrayList<>(), true, null));
                ressorts.add(plusItem);
            }

            if (structure.menu.structureRessorts != null && !structure.menu.structureRessorts.isEmpty()) {
                for (StructureRessort structureRessort : structure.menu.structureRessorts) {
                    NavDrawerItem navDrawerItem = new NavDrawerItem(structureRessort);
                    // The first ressort gets a top divider only when no plus entry is above it, so
                    // the plus entry and the list never both show one.
                    if (structure.menu.structureRessorts.indexOf(structureRessort) == 0 && ressorts.isEmpty()) {
                        navDrawerItem.setShowFirstItemDivider(true);
                    }
                    ressorts.add(navDrawerItem);
                }
            }

            if (structure.menu.links != null && !structure.menu.links.isEmpty()) {
                for (MenuLink menuLink : structure.menu.links) {
                    NavDrawerItem menuLinkItem = new NavDrawerItem(menuLink);
                    // With three links, index 0 gets the top divider and index 2 the bottom one. A
                    // single link is both first and last, but the else-if gives it only the top
                    // divider.
                    if (structure.menu.links.indexOf(menuLink) == 0) {
                        menuLinkItem.setShowFirstItemDivider(true);
                    } else if (structure.menu.links.indexOf(menuLink) == structure.menu.links.size() - 1) {
                        menuLinkItem.setShowLastItemDivider(true);
                    }
                    ressorts.add(menuLinkItem);

                    // The same NavDrawerItem instance goes into both lists, so its divider flags
                    // show in the ressorts tab and the settings tab alike.
                    settings.add(menuLinkItem);
                }
            }
        }

        // Add extra menu items in settings below static settings
        List<FirebaseExtraMenuItem> firebaseExtraMenuItems = App.getFirebaseDataHolder().config.extraMenuItems;
        if (firebaseExtraMenuItems != null) {
            for (FirebaseExtraMenuItem fmi : firebaseExtraMenuItems) {
                // Handle subscription link
                if (fmi.getType()!=null && fmi.getType().equals(ExtraMenuItemActionType.ManageSubscription.getRaw())) {
                    final DataModule dataModule = App.getComponent().getDataModule();
                    // If a dependency is missing, that item is skipped silently and the rest of
                    // the list is still built.
                    if (dataModule == null) continue;

                    final UserRepository userRepository = dataModule.getUserRepository();
                    if (userRepository == null) continue;

                    final User currentUser = userRepository.getCurrentUser();
                    // For example, a user with isSubscribed false and 0 trial days left, while the
                    // in-app-purchase flag is false, fails both checks, and the subscription link
                    // is left out.
                    boolean isInSubscriptionTrial = currentUser != null && (currentUser.isSubscribed || currentUser.getDaysUntilTrialEnd() > 0);
                    boolean isServiceConfigActive = ConfigurationManager.getInstance().getUserHasInAppPurchase();
                    if (!isInSubscriptionTrial && !isServiceConfigActive) continue;

                    // The item type serves as the link id, and the url is empty. onClick
                    // recognises the entry by comparing that id with ManageSubscription, ignoring
                    // case, and never uses the url.
                    settings.add(new NavDrawerItem(new MenuLink(fmi.getType(), fmi.getTitle(), "", false)));
                }
            }
        }

        // The menu styles are read in setObservers, so a model built before setup carries a null
        // style.
        return new DrawerViewModel("", ressorts, settings, "", menuStyles);
    }

    /**
     * Builds the drawer with one ressort unfolded. The plus entry is left out, the first ressort
     * always gets the top divider, and the children of the matching ressort are placed directly
     * after it.
     */
    private DrawerViewModel getExpandedDrawerViewModel(String structureRessortId, Structure structure) {
        final ArrayList<NavDrawerItem> ressorts = new ArrayList<>();
        final ArrayList<NavDrawerItem> settings = getSettingsItems();

        if (structure != null && structure.menu != null) {
            if (structure.menu.structureRessorts != null && !structure.menu.structureRessorts.isEmpty()) {
                for (StructureRessort structureRessort : structure.menu.structureRessorts) {
                    NavDrawerItem navDrawerItem = new NavDrawerItem(structureRessort);
                    if (structure.menu.structureRessorts.indexOf(structureRessort) == 0) {
                        navDrawerItem.setShowFirstItemDivider(true);
                    }
                    ressorts.add(navDrawerItem);

                    // The matching ressort is marked as child header, and its children follow it.
                    // For ressorts [A, B(with children b1, b2), C] and id B, the result is A, B,
                    // b1, b2, C.
                    if (structureRessort.id.equals(structureRessortId)) {
                        navDrawerItem.setChildHeader(true);
                        for (StructureRessortChild structureRessortChild : structureRessort.children) {
                            ressorts.add(new NavDrawerItem(structureRessortChild));
                        }
                    }
                }
            }

            if (structure.menu.links != null && !structure.menu.links.isEmpty()) {
                for (MenuLink menuLink : structure.menu.links) {
                    NavDrawerItem menuLinkItem = new NavDrawerItem(menuLink);
                    if (structure.menu.links.indexOf(menuLink) == 0) {
                        menuLinkItem.setShowFirstItemDivider(true);
                    } else if (structure.menu.links.indexOf(menuLink) == structure.menu.links.size() - 1) {
                        menuLinkItem.setShowLastItemDivider(true);
                    }
                    ressorts.add(menuLinkItem);

                    settings.add(menuLinkItem);
                }
            }
        }

        // Add extra menu items in settings below static settings
        List<FirebaseExtraMenuItem> firebaseExtraMenuItems = App.getFirebaseDataHolder().config.extraMenuItems;
        // Unlike the collapsed drawer, every extra item is added here regardless of its type or
        // the user's subscription state.
        if (firebaseExtraMenuItems != null) {
            for (FirebaseExtraMenuItem fmi : firebaseExtraMenuItems) {
                settings.add(new NavDrawerItem(new MenuLink(fmi.getType(), fmi.getTitle(), "", false)));
            }
        }

        return new DrawerViewModel("", ressorts, settings, "", menuStyles);
    }

    /**
     * Builds the settings list in a fixed order. Each entry appears only when its feature is
     * enabled in drawerConfig and its title is non-empty, and onClick later recognises entries by
     * these same titles.
     */
    private ArrayList<NavDrawerItem> getSettingsItems() {
        ArrayList<NavDrawerItem> settings = new ArrayList<>();
        if (drawerConfig != null) {
            if (drawerConfig.isLoginEnabled()) {
                // Logged-out users see the configured login title, and logged-in users see the
                // fixed "Abmelden" item, whose literal title onClick checks to decide on logout.
                if (getCurrentUser() == null) {
                    if (!drawerConfig.getSettingsLoginTitle().isEmpty()) {
                        settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsLoginTitle())));
                    }
                } else {
                    settings.add(new NavDrawerItem(new SettingsMenuItem("Abmelden")));
                }
            }
            if (drawerConfig.isPushNotificationsEnabled() && !drawerConfig.getSettingsPushTitle().isEmpty()) {
                settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPushTitle())));
            }
            // This check reads view.getCurrentActivity, so it needs an attached view whenever the
            // push inbox is active.
            if (pushInboxViewModel.isPushInboxActive() && PushUtils.INSTANCE.areNotificationsEnabledInOS(view.getCurrentActivity()) && pushInboxViewModel.getSubscribedNotificationChannelsCount() > 0 && !drawerConfig.getSettingsPushInboxTitle().isEmpty()) {
                settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPushInboxTitle())));
            }
            if (drawerConfig != null && drawerConfig.getSettingsBookmarksTitle() != null && !drawerConfig.getSettingsBookmarksTitle().isEmpty()) {
                final FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;
                if (bookmarkSettings != null && Boolean.TRUE.equals(bookmarkSettings.getEnabled())) {
                    settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsBookmarksTitle())));
                }
            }
            if (drawerConfig.isLocalEditionsEnabled() && !drawerConfig.getSettingsEditionTitle().isEmpty()) {
                settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsEditionTitle())));
            }
            if (drawerConfig.isInAppPurchasesEnabled() && !drawerConfig.getSettingsPurchaseTitle().isEmpty()) {
                settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPurchaseTitle())));
            }
            // The flavor flag sets where the e-paper entry goes: when false, it follows the
            // purchase entry ahead of cookies, and when true, it follows the font-size entry just
            // before privacy.
            FlavorConfiguration flavorConfig  = FlavorConfigurator.Companion.configuration();
            boolean showEpaperLinkAboveCookieOption = flavorConfig.showEpaperAppLinkIntheMenuAbovePrivacyOption();
            if (!showEpaperLinkAboveCookieOption && !drawerConfig.getSettingsEpaperTitle().isEmpty()) {
                settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsEpaperTitle())));
            }
            if (drawerConfig.settingsCookiesEnabled() && !drawerConfig.getSettingsCookiesTitle().isEmpty()) {
                settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsCookiesTitle())));
            }
            if (drawerConfig.isArticleFontSizeChangeEnabled() && !drawerConfig.getSettingsChangeFontTitle().isEmpty()) {
                settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsChangeFontTitle())));
            }
            if (showEpaperLinkAboveCookieOption && !drawerConfig.getSettingsEpaperTitle().isEmpty()) {
                settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsEpaperTitle())));
            }
            if (drawerConfig.settingsPrivacyEnabled() && !drawerConfig.getSettingsPrivacyTitle().isEmpty()) {
                settings.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPrivacyTitle())));
            }
            // Only the first settings entry gets the top divider.
            if (settings.size() > 0) {
                settings.get(0).setShowFirstItemDivider(true);
            }
        }
        return settings;
    }

    /**
     * Wraps setUser for the delayed retries, so an exception is only printed and ends the retry
     * chain instead of crashing the main-thread callback.
     */
    private void setUserSafely() {
        try {
            setUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A NullPointerException, such as from a view that is null after detach, is caught and
     * printed, so a late redraw does nothing.
     */
    private void load() {
        try {
            view.draw(getDrawerViewModel());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Unlike load, this does not catch a NullPointerException, so it needs an attached view.
     */
    private void loadAndExpand(String sructureRessortId) {
        view.draw(getExpandedDrawerViewModel(sructureRessortId, structure));
    }

    private void openArticleFontSizeChangeScreen() {
        if (view != null) {
            view.openArticleFontSizeChangeScreen();
        }
    }

    private void openBookmarksTitle(String title) {
        if (view != null) {
            view.openBookmarksScreen(title);
        }
    }

    private void openConsentScreen() {
        if (view != null) {
            view.openConsentScreen();
        }
    }

    /**
     * Launches the e-paper app named by the store link, reading the link from the current edition
     * if it is still null. When the package has no launch intent, getLaunchIntentForPackage
     * returns null, startActivity throws, and the Play Store page is opened instead. A link with
     * no package does nothing.
     */
    private void openEPaperApp() {
        final Context context = App.getApplication().getApplicationContext();
        if (ePaperLink == null) {
            updateEpaperLink();
        }
        String packageName = Util.getPackageFromUrl(ePaperLink);
        if (packageName != null) {
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (Exception e) {
                view.openGooglePlayStore(packageName);
            }
        }
    }

    /**
     * Tracks the ressort title taken from the extras before opening it.
     */
    private void openNativeRessort(Bundle extras) {
        trackRessort(extras.getString("title"));
        view.openRessortOrSubressort(extras);
    }

    private void openTracking() {
        if (view != null) {
            view.openTracking();
        }
    }

    /**
     * Disposes the subscriptions of any earlier attach before making a fresh container, so redraw
     * callbacks from a previous view cannot pile up.
     */
    private void prepareDisposable() {
        if (this.compositeDisposable != null) {
            this.compositeDisposable.dispose();
        }
        this.compositeDisposable = new CompositeDisposable();
    }

    /**
     * Rebuilds drawerConfig every time but changes ePaperLink only when a local edition is
     * selected.
     */
    private void setEpaperLinkAndDrawerConfig() {
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        FirebaseConfigLocalEdition currentLocalEdition = configurationManager.getCurrentLocalEdition();
        if (currentLocalEdition != null) {
            ePaperLink = currentLocalEdition.epaperLinkStoreAndroid;
        }
        drawerConfig = ConfigurationManager.createDrawerConfig();
    }

    /**
     * Styles and config are loaded before the first draw so that it already has its settings. The
     * drawer-action observer is registered only after that draw.
     */
    private void setObservers() {
        this.menuStyles = App.getFirebaseDataHolder().style.menu;
        setEpaperLinkAndDrawerConfig();

        load();
        drawerLayoutViewModel.drawerAction.observeForever(observer);
    }

    /**
     * Each menu click sends two events: a named DrawerScreen event with the title as parameter,
     * and a ressort hit.
     */
    private void trackRessort(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("menüeintrag", title);
        trackingRepository.trackEvent("DrawerScreen", "klick_auf_menüeintrag", bundle);
        trackingRepository.trackRessort(title);
    }

    private void updateEpaperLink() {
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        FirebaseConfigLocalEdition currentLocalEdition = configurationManager.getCurrentLocalEdition();
        if (currentLocalEdition != null) {
            ePaperLink = currentLocalEdition.epaperLinkStoreAndroid;
        }
    }

    /**
     * Must run before setup and clearSavedDataAndLoad, which use the view and the disposable set
     * up here.
     */
    @Override
    public void attach(DrawerView view) {
        this.view = view;
        prepareDisposable();
    }

    /**
     * Clears saved data on the io scheduler and redraws on the main thread. The subscription lives
     * in compositeDisposable, so detach cancels a pending redraw, and errors go to the empty
     * onError.
     */
    void clearSavedDataAndLoad() {
        compositeDisposable.add(App.getComponent().getDataModule()
            .getUserUseCase()
            .clearAllSavedData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                () -> load(),
                e -> onError(e)));
    }

    /**
     * Resets the hidden tap counter so that a later attach starts again from 1. The nulled view
     * makes later load calls draw nothing.
     */
    @Override
    public void detach() {
        compositeDisposable.dispose();
        count = COUNT_START;
        view = null;
    }

    /**
     * Walks the component chain and returns null at the first missing link, so callers treat "not
     * set up" the same as "logged out".
     */
    public User getCurrentUser() {
        final ApplicationComponent component = App.getComponent();
        if (component == null) return null;

        final DataModule dataModule = component.getDataModule();
        if (dataModule == null) return null;

        final UserRepository userRepository = dataModule.getUserRepository();
        if (userRepository == null) return null;

        return userRepository.getCurrentUser();
    }

    /**
     * Returns false when a dependency is missing, so setUser keeps retrying until the repository
     * exists and has finished loading.
     */
    public boolean isCurrentUserLoadingFinished() {
        final ApplicationComponent component = App.getComponent();
        if (component == null) return false;

        final DataModule dataModule = component.getDataModule();
        if (dataModule == null) return false;

        final UserRepository userRepository = dataModule.getUserRepository();
        if (userRepository == null) return false;

        return !userRepository.isLoadingCurrentUser();
    }

    /**
     * Dispatches on the clicked view's id. For list rows, the tag carries the NavDrawerItem that
     * the row was built from.
     */
    @Override
    public void onClick(Clickable clickable) {
        switch (clickable.id) {
            case R.id.drawer_close: {
                count = COUNT_START;
                if (view != null) {
                    view.forwardDrawerCloseAction();
                }
                break;
            }
            case R.id.menu_account_item_layout: {
                trackingRepository.trackRessort("Anmelden");
                NavDrawerItem settingsItem = (NavDrawerItem) clickable.tag;
                // Logout is detected by the literal "Abmelden" title that getSettingsItems gives
                // the logged-in item, and every other account row opens the login.
                if (settingsItem != null && settingsItem.settingsMenuItem != null && settingsItem.settingsMenuItem.title != null && settingsItem.settingsMenuItem.title.equals("Abmelden")) {
                    trackingRepository.trackEvent("DrawerScreen", "logout", null);
                    view.logout();
                } else {
                    view.openLoginInBrowser(getCurrentUser());
                }
                break;
            }
            case R.id.menu_item_layout:
            case R.id.menu_item_layout_plus: {
                NavDrawerItem navDrawerItem = (NavDrawerItem) clickable.tag;
                // A ressort with children unfolds in place, and one without children opens as a
                // web ressort. A row with no tag redraws the collapsed drawer, which also folds an
                // unfolded ressort.
                if (navDrawerItem != null) {
                    if (navDrawerItem.structureRessort != null) {
                        if (navDrawerItem.structureRessort.children != null && !navDrawerItem.structureRessort.children.isEmpty()) {
                            loadAndExpand(navDrawerItem.structureRessort.id);
                        } else {
                            view.openWebRessort(navDrawerItem.structureRessort.id, navDrawerItem.structureRessort.url, navDrawerItem.structureRessort.title);
                        }
                    }
                } else {
                    load();
                }
                break;
            }
            case R.id.menu_meta_item_layout: {
                NavDrawerItem menuLinkItem = (NavDrawerItem) clickable.tag;
                if (menuLinkItem != null && menuLinkItem.menuLink != null) {
                    trackRessort(menuLinkItem.menuLink.title);
                    // Subscription links are matched by id, ignoring case, before the openInApp
                    // flag is read, so they never open a url.
                    if (menuLinkItem.menuLink.id.equalsIgnoreCase(ExtraMenuItemActionType.ManageSubscription.getRaw())) {
                        view.manageSubscriptions();
                    } else if (menuLinkItem.menuLink.openInApp) {
                        view.openInApp(menuLinkItem.menuLink.title, menuLinkItem.menuLink.url);
                    } else {
                        view.openInBrowser(menuLinkItem.menuLink.url);
                    }
                }
                break;
            }
            case R.id.menu_settings_item_layout: {
                NavDrawerItem settingsItem = (NavDrawerItem) clickable.tag;
                if (settingsItem != null && settingsItem.settingsMenuItem != null) {
                    view.hideKeyBoardOnMenuItemClicked();
                    trackRessort(settingsItem.settingsMenuItem.title);
                    // Titles are compared in this chain's order, so if two configured titles are
                    // equal, the earlier branch wins. The logout and login titles have no branch
                    // here.
                    if (settingsItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPushTitle())) {
                        view.openNotificationFragment();
                    } else if (settingsItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPushInboxTitle())) {
                        view.openPushInboxFragment();
                    } else if (settingsItem.settingsMenuItem.title.equals(drawerConfig.getSettingsEditionTitle())) {
                        view.openTitleSelection();
                    } else if (settingsItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPurchaseTitle())) {
                        trackingRepository.trackEvent("DrawerScreen", "weiterleitung_abo_shop", null);
                        view.openPurchaseFragment();
                    } else if (settingsItem.settingsMenuItem.title.equals(drawerConfig.getSettingsEpaperTitle())) {
                        openEPaperApp();
                    } else if (settingsItem.settingsMenuItem.title.equals(drawerConfig.getSettingsCookiesTitle())) {
                        openConsentScreen();
                    } else if (settingsItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPrivacyTitle())) {
                        openTracking();
                    } else if (settingsItem.settingsMenuItem.title.equals(drawerConfig.getSettingsChangeFontTitle())) {
                        openArticleFontSizeChangeScreen();
                    } else if (settingsItem.settingsMenuItem.title.equals(drawerConfig.getSettingsBookmarksTitle())) {
                        openBookmarksTitle(settingsItem.settingsMenuItem.title);
                    }
                }
                break;
            }
            // Child rows always open as web ressorts with their own id, url and title.
            case R.id.sub_menu_item_layout: {
                NavDrawerItem navDrawerItem = (NavDrawerItem) clickable.tag;
                if (navDrawerItem != null && navDrawerItem.structureRessortChild != null) {
                    view.openWebRessort(navDrawerItem.structureRessortChild.id, navDrawerItem.structureRessortChild.url, navDrawerItem.structureRessortChild.title);
                }
                break;
            }
            case R.id.version_number:
                countUpOrOpenPinAlert();
                break;
            case R.id.searchbutton:
                view.openSearch();
                break;
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * Only the IME search action opens the search, and other editor actions are ignored.
     */
    void onEditorAction(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            view.openSearch();
        }
    }

    @Override
    public void onError(Throwable t) {

    }

    /**
     * Draws the emitted model as it is, without rebuilding it from structure or config.
     */
    @Override
    public void onNext(DrawerViewModel drawerViewModel) {
        view.draw(drawerViewModel);
    }

    /**
     * Tracks the tab by comparing its id with the view's tab titles, and updates the tab
     * background for any id, including one that matches neither.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equals(view.getRessortsTabTitle())) {
            trackRessort("Menu_Ressorts");
        } else if (tabId.equals(view.getSettingsTabTitle())) {
            trackRessort("Menu_Einstellungen");
        }
        view.changeSelectedTabBackground(tabId);
    }

    /**
     * Pass true after a config or edition change so that the e-paper link and drawerConfig are
     * rebuilt before the redraw.
     */
    public void reload(boolean isReloadConfig) {
        if (isReloadConfig) {
            setEpaperLinkAndDrawerConfig();
        }
        load();
    }

    /**
     * Every new structure redraws the collapsed drawer, which folds any unfolded ressort.
     */
    public void setStructure(Structure result) {
        this.structure = result;
        load();
    }

    /**
     * Retries every 300 ms while there is no user and either no last base url is stored or user
     * loading has not finished. For example, with no user, a stored url and loading done, it stops
     * without redrawing, and once a user exists it draws the drawer.
     */
    public void setUser() {
        if (getCurrentUser() == null) {
            String lastBaseUrl = sharedPreferencesModule.getStringSynchronously("lastBaseUrl", "");
            if (lastBaseUrl == null || lastBaseUrl.isEmpty() || !isCurrentUserLoadingFinished()) {
                uiHandler.postDelayed(this::setUserSafely, 300);
            }
        } else {
            load();
        }
    }

    /**
     * Needs an attached view. It applies the staging flag before setObservers performs the first
     * draw.
     */
    public void setup() {
        boolean isStaging = sharedPreferencesModule.getBooleanSynchronously("isStaging");
        view.setStagingOrLive(isStaging);

        setObservers();
    }

    /**
     * Sends a bookmark-opened event with false as the second argument.
     */
    void trackBookMark(String bookmarkTitle) {
        trackingRepository.trackBookMarkOpened(bookmarkTitle, false);
    }

    public void trackDrawerOpened() {
        trackingRepository.trackEvent("DrawerScreen", "öffnen_hh_menü", null);
    }

    /**
     * Sends the search term under "suchbegriff" in a DrawerScreen "suche" event.
     */
    void trackSearch(String searchTerm) {
        Bundle bundle = new Bundle();
        bundle.putString("suchbegriff", searchTerm);
        trackingRepository.trackEvent("DrawerScreen", "suche", bundle);
    }
}
