/*
 * Builds the navigation drawer, which has two tabs for ressort and settings lists, a search field,
 * a version label, a close area and a close icon, and animates them from slide offsets that
 * MainViewModel publishes. The fragment is the view half of a presenter pair. DrawerPresenter is
 * created in onAttach, attached once the view exists and detached in onDestroyView, and it calls
 * back through the DrawerView methods to draw lists and open screens. Clicks, search editor
 * actions and tab changes go to the presenter as Clickable objects, action IDs or tab tags.
 * Activity-scoped view models carry drawer close requests, structure changes and user refresh
 * events between this fragment and others. A PIN dialog opened through openPinAlert offers an
 * environment switch and debug screens.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cleverpush.CleverPush;
import com.cleverpush.listener.UnsubscribedListener;
import com.google.android.material.textfield.TextInputLayout;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleMenu;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.debug.SystemInfoFragment;
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.lib.logoverview.LogOverviewFragment;
import de.fenrevia.funke_newsapp.presentation.model.menu.NavDrawerItem;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontManageFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarksFragment;
import de.fenrevia.funke_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.DrawerLayoutViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.funke_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxFragment;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.funke_newsapp.presentation.page.ressort.SingleRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.search.SearchResultFragment;
import de.fenrevia.funke_newsapp.presentation.page.tracking.TrackingFragment;
import de.fenrevia.funke_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.CustomWebViewUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.FunkeUtils;
import de.fenrevia.funke_newsapp.util.KeyboardUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import timber.log.Timber;

/**
 * Acts as the DrawerView for DrawerPresenter. It is also the click listener for list rows, the
 * version label and the close area, and the editor action listener for the search field.
 */
public class DrawerFragment extends BaseFragment implements Observer, DrawerView, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Stays null until onViewCreated assigns it. onStart, the slide observer and the open* methods
     * dereference it, so they rely on onViewCreated having run first.
     */
    MainViewModel mainViewModel = null;
    /**
     * setStagingOrLive appends these environment suffixes to the version label.
     */
    private static final String PIN_ALERT_LIVE = "L";
    private static final String PIN_ALERT_STAGING = "S";
    /**
     * Passwords compared one by one in the PIN dialog's button handler. The first match wins, and
     * any other input shows an error.
     */
    private static final String PIN_SHOW_JS_BRIDGE_LOG_FRAGMENT = "logs";
    private static final String PIN_SHOW_SYSTEM_INFO_FRAGMENT = "info";
    private static final String PIN_ALERT_PIN = "pp_service";
    private static final String PIN_WEBVIEW_DEBUG_SWITCH = "webview_debug";
    /**
     * Used as the default, no-suffix value in setStagingOrLive and as placeholder teaser values in
     * the bookmark paywall bundle.
     */
    private static final String EMPTY_STRING = "";


    /**
     * Created once in onAttach and kept across view recreations, so attach and detach are paired
     * with each view rather than with the fragment.
     */
    private DrawerPresenter presenter;
    /**
     * Only newInstance sets this field, so a fragment that the system recreates has it null.
     * forwardDrawerCloseAction then falls back to the parent fragment.
     */
    private MainFragment parentClickListener;
    private PushInboxViewModel pushInboxViewModel;

    private View menuView;
    private View rootView;
    private TabHost tabhost;
    private RecyclerView ressortsRecyclerView;
    private RecyclerView settingsRecyclerView;
    private View closeArea;
    private ImageView closeAreImage;
    private EditText inputSearchField;
    private RelativeLayout customSearchView;
    private View ic_menu_close;
    /**
     * Taken from the Firebase config in onCreateView, or from string resources when the config
     * value is null or empty, and possibly uppercased in initTabHost. The same string serves as
     * tab tag, indicator text and the value that changeSelectedTabBackground matches against.
     */
    private String ressortTabTitle;
    private String settingTabTitle;
    private DrawerListAdapter ressortsAdapter;
    private DrawerListAdapter settingsAdapter;
    private RelativeLayout versionNumber;
    private TextView versionNumberText;

    /**
     * Both adapters are null only on the first draw for this view, so the lists and tabs are built
     * lazily and just once per view.
     */
    private void drawMenu(DrawerViewModel data) {
        if (ressortsRecyclerView.getAdapter() == null && settingsRecyclerView.getAdapter() == null) {
            initRecyclerViews();
            initTabHost(App.getFirebaseDataHolder().style.menu);
        }
        // When there are no ressort items, both lists keep their previous contents, but the styles
        // below are still applied on every draw.
        if (data.menuRessortItems != null) {
            showRessorts(data);
            showSettings(data);
        }

        setUpStyles(data.firebaseStyleMenu);
    }

    // region Should Handle Interactions

    private void handleSubscribedNotificationChannelsCount(int subscribedChannelsCount) {
        // The count itself is ignored. Any emission triggers a reload with false, while a local
        // edition change reloads with true.
        presenter.reload(false);
    }

    // endregion

    private void hideKeyBoard() {
        // Assumes the fragment is attached, because getActivity is dereferenced without a null
        // check.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputSearchField.getWindowToken(), 0);
    }

    private void initRecyclerViews() {
        // Initialize ressorts recycler view.
        LinearLayoutManager ressortsLayoutManager = new LinearLayoutManager(getContext());
        ressortsAdapter = new DrawerListAdapter(this);
        ressortsRecyclerView.setLayoutManager(ressortsLayoutManager);
        ressortsRecyclerView.setAdapter(ressortsAdapter);

        // Initialize settings recycler view.
        LinearLayoutManager settingsLayoutManager = new LinearLayoutManager(getContext());
        settingsAdapter = new DrawerListAdapter(this);
        settingsRecyclerView.setLayoutManager(settingsLayoutManager);
        settingsRecyclerView.setAdapter(settingsAdapter);
    }

    /**
     * Adds the ressort tab at index 0 and the settings tab at index 1. updateRecyclersVisibility
     * and setUpTabs depend on that order.
     */
    private void initTabHost(FirebaseStyleMenu firebaseStyleMenu) {
        // setup must run before addTab for a TabHost found by ID rather than one inside a
        // TabActivity.
        tabhost.setup();

        // Titles are uppercased before the tab specs are built, so the tags, the indicators and
        // the values returned by the title getters all stay identical.
        if (firebaseStyleMenu != null && firebaseStyleMenu.tabLayout != null && firebaseStyleMenu.tabLayout.tabTitlesUppercase != null && firebaseStyleMenu.tabLayout.tabTitlesUppercase) {
            ressortTabTitle = ressortTabTitle.toUpperCase();
            settingTabTitle = settingTabTitle.toUpperCase();
        }

        TabHost.TabSpec spec1 = tabhost.newTabSpec(ressortTabTitle);
        spec1.setContent(R.id.menu_ressorts_recycler_view);
        spec1.setIndicator(ressortTabTitle);
        tabhost.addTab(spec1);

        TabHost.TabSpec spec2 = tabhost.newTabSpec(settingTabTitle);
        spec2.setContent(R.id.menu_settings_recycler_view);
        spec2.setIndicator(settingTabTitle);
        tabhost.addTab(spec2);

        // The presenter receives the tag of the newly selected tab, which is the possibly
        // uppercased title.
        tabhost.setOnTabChangedListener(presenter);
        tabhost.getTabWidget().getChildAt(0).getLayoutParams().width = 10;
        tabhost.getTabWidget().getChildAt(1).getLayoutParams().width = 90;
        setUpTabs();
    }

    /**
     * Unboxes the Floats, so this holds only for an offset of exactly 0. onStart always passes 0.5
     * for both anchors, so in practice only the offset decides.
     */
    private boolean isDrawerFullyClosed(Float slideOffset, Float onDrawerCloseAnchor, Float onDrawerOpenAnchor) {
        return slideOffset == 0f && onDrawerCloseAnchor == 0.5f && onDrawerOpenAnchor == 0.5f;
    }

    /**
     * Check whether the drawer is fully opened for the given anchors.
     *
     * @param slideOffset        current offset
     * @param onDrawerCloseAnchor top anchor
     * @param onDrawerOpenAnchor    bottom anchor
     */
    private boolean isDrawerFullyOpened(Float slideOffset, Float onDrawerCloseAnchor, Float onDrawerOpenAnchor) {
        // Same exact-equality rule as the closed check: only an offset of exactly 1 counts as
        // open.
        return slideOffset == 1f && onDrawerCloseAnchor == 0.5f && onDrawerOpenAnchor == 0.5f;
    }

    private void setParentListener(MainFragment listener) {
        parentClickListener = listener;
    }

    public DrawerFragment() {
        // Required empty public constructor
    }

    /**
     * create instance from fragment and set listener.
     */
    public static DrawerFragment newInstance(MainFragment listener) {
        // An empty argument bundle is set so that later code can add to getArguments without a
        // null check.
        DrawerFragment fragment = new DrawerFragment();
        fragment.setParentListener(listener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Opens the test-phase screen with a flag marking that the bookmark feature caused it.
     */
    private void openTestPhaseAlertScreen() {
        Bundle args = new Bundle();
        args.putBoolean("paywall_shown_for_bookmark", true);
        PaywallTestphaseFragment fragment = new PaywallTestphaseFragment();
        fragment.setArguments(args);
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    /**
     * Only hides the soft keyboard. When the host is not a MainActivity, the cast throws instead
     * of returning null.
     */
    private void resetAfterPinAlertShowing() {
        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {
            LayoutUtils.hideSoftKeyboard(mainActivity);
        }
    }

    private void setCustomSearchView() {
        FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity != null) {
            LayoutUtils.setVectorDrawableLeft(inputSearchField, R.drawable.ic_search, fragmentActivity);
        }
    }

    /**
     * Dynamically change color of the password visibility icon.
     */
    private void setPasswordToggleTint(TextInputLayout passwordInputLayout) {
        // Runs only when the login view style defines a non-empty tint string. Otherwise the
        // layout's default icon tint stays.
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();

        if (firebaseDataHolder != null && firebaseDataHolder.style != null && firebaseDataHolder.style.loginView != null) {
            String colorString = firebaseDataHolder.style.loginView.passwordSecureImageTintColor;

            if (colorString != null && !colorString.isEmpty()) {
                int color = LayoutUtils.parseColor(colorString);

                // Every state maps to the same color, so the end icon keeps one tint whether it is
                // enabled, disabled, unchecked or pressed.
                int[][] stateList = new int[][]{
                        new int[]{android.R.attr.state_enabled}, // Enabled
                        new int[]{-android.R.attr.state_enabled}, // Disabled
                        new int[]{-android.R.attr.state_checked}, // Unchecked
                        new int[]{android.R.attr.state_pressed}  // Pressed
                };

                int[] colorList = new int[]{
                        color,
                        color,
                        color,
                        color
                };

                ColorStateList csl = new ColorStateList(stateList, colorList);
                passwordInputLayout.setEndIconTintList(csl);
            }
        }
    }

    /**
     * Flips the environment and resets the app to a first-start state. The order of the steps
     * matters: isStaging is read before clearAllPrefsNow wipes it, so the flipped value survives.
     * For example, false is read, everything is cleared, and true is written.
     */
    private void setUpConfig() {
        SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
        boolean wasStaging = prefs.getBooleanSynchronously("isStaging");
        prefs.clearAllPrefsNow();
        prefs.putBooleanSynchronously("isStaging", !wasStaging);
        // Removing the cached config and renewing the ressort cache means that the next start
        // loads data for the new environment.
        prefs.removeSynchronously("firebase_cached_config");
        App.getComponent().getDataModule().provideRessortCacheController().setShouldRenewCache(true);
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        if (FlavorConfigurator.Companion.configuration().useConsentManager()) {
            configurationManager.setAppReset(true);
            configurationManager.setGdprConsentSeen(false);
        }
        configurationManager.setFirstStart(true);
        App.setFirebaseDataHolder(null);
        // The app restarts only after the push unsubscribe succeeds. On failure the preferences
        // are already cleared but nothing restarts, and only a stack trace is printed.
        CleverPush.getInstance(getActivity()).unsubscribe(new UnsubscribedListener() {
            @Override
            public void onSuccess() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) activity.restartApp();
            }

            @Override
            public void onFailure(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setUpStyles(FirebaseStyleMenu menuStyles) {
        if (menuStyles != null) {
            if (menuStyles.iconColor != null && !menuStyles.iconColor.isEmpty()) {
            }

            // The search field text style is applied only when the config defines both a search
            // bar and its title.
            if (menuStyles.searchBar != null && menuStyles.searchBar.title != null) {
                ConfigUtils.setFirebaseItemStyle(inputSearchField, menuStyles.searchBar.title);
            }

            // The try also covers a null searchBar, which throws on field access, and
            // Color.parseColor rejecting a malformed string. Either failure leaves the default
            // background.
            try {
                String inputBackgroundColor = menuStyles.searchBar.backgroundColor;

                if (inputBackgroundColor != null && !inputBackgroundColor.isEmpty()) {
                    // The drawable is set before the filter so that SRC_IN tints the search
                    // background shape rather than a previous background.
                    inputSearchField.setBackgroundResource(R.drawable.search_edit_text_bkg);
                    inputSearchField.getBackground().setColorFilter(Color.parseColor(inputBackgroundColor), PorterDuff.Mode.SRC_IN);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Styles each tab's built-in title TextView with a semibold font, up to two ellipsized lines
     * and a color selector.
     */
    private void setUpTabs() {
        Typeface tabTypeface = ResourcesCompat.getFont(requireContext(), R.font.firasans_semibold);

        int count = tabhost.getTabWidget().getChildCount();

        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            // getDimension returns pixels, and setTextSize(float) reads its value as sp, so the
            // value is converted first.
            float textSize = getResources().getDimension(R.dimen.text_size_small);

            Activity activity = getActivity();
            if (activity == null) {
                continue;
            }

            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(2);
            textView.setSingleLine(false);

            textView.setTextSize(LayoutUtils.pixelsToSp(getActivity(), textSize));
            textView.setTypeface(tabTypeface);

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                textView.setTextColor(getResources().getColorStateList(R.color.selector_drawer_tabs, activity.getTheme()));
            } else {
                textView.setTextColor(getResources().getColorStateList(R.color.selector_drawer_tabs));
            }

            // Only tab 0 gets the selected background here because it is the current tab right
            // after setup. Later changes go through changeSelectedTabBackground.
            if (i == 0) {
                textView.setBackground(getResources().getDrawable(R.drawable.tabhost_tv_background_selected, getActivity() != null ? getActivity().getTheme() : null));
            }
        }
    }

    private void showRessorts(DrawerViewModel data) {
        ressortsAdapter.setFirebaseStyleMenu(data);
        ressortsAdapter.setRessortData(data);
    }

    private void showSettings(DrawerViewModel data) {
        settingsAdapter.setFirebaseStyleMenu(data);
        settingsAdapter.setSettingsData(data);
    }

    /**
     * Shows the list that belongs to the selected tab and uses INVISIBLE, so both lists keep their
     * layout space.
     */
    private void updateRecyclersVisibility() {
        try {
            if (tabhost != null) {
                TabWidget tabWidget = tabhost.getTabWidget();
                if (tabWidget != null && tabWidget.getChildCount() > 0) {
                    if (tabWidget.getChildAt(0).isSelected())
                    {
                        settingsRecyclerView.setVisibility(View.INVISIBLE);
                        ressortsRecyclerView.setVisibility(View.VISIBLE);
                    } else
                    {
                        settingsRecyclerView.setVisibility(View.VISIBLE);
                        ressortsRecyclerView.setVisibility(View.INVISIBLE);
                    }
                    // The early return skips the fallback below. That fallback shows ressorts when
                    // there are no tabs yet or when reading the tabs threw.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        settingsRecyclerView.setVisibility(View.INVISIBLE);
        ressortsRecyclerView.setVisibility(View.VISIBLE);

    }

    @Override
    public void changeSelectedTabBackground(String tabTitle) {
        // Matches tabs by their displayed text. This works because the indicator text and the tag
        // passed by the tab change listener are the same title string.
        int count = tabhost.getTabWidget().getChildCount();

        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

            if (textView.getText().toString().equals(tabTitle)) {
                textView.setBackground(getResources().getDrawable(R.drawable.tabhost_tv_background_selected, getActivity() != null ? getActivity().getTheme() : null));
            } else {
                textView.setBackground(getResources().getDrawable(R.drawable.tabhost_tv_background, getActivity() != null ? getActivity().getTheme() : null));
            }
        }

        updateRecyclersVisibility();
    }

    @Override
    public void draw(DrawerViewModel data) {
        // A failed draw is retried once after 500 ms on the UI handler with the same data. A
        // second failure is only logged.
        try {
            drawMenu(data);
        } catch (Exception e) {
            e.printStackTrace();
            BaseFragment.Companion.getUiHandler().postDelayed(() -> {
                try {
                    drawMenu(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }, 500);
        }
    }

    @Override
    public void forwardDrawerCloseAction() {
        // This uses the parent listener set in newInstance. On a fragment created any other way it
        // falls back to the parent fragment.
        MainFragment listener = parentClickListener;
        // getParentFragment is checked with instanceof, so a missing or different parent leaves
        // the listener null and nothing happens.
        if (listener == null && getParentFragment() instanceof MainFragment) {
            listener = (MainFragment) getParentFragment();
        }
        if (listener != null) {
            listener.toggleDrawer();
        }
    }

    @Override
    public BaseActivity getCurrentActivity() {
        // Returns null when the fragment is detached, and throws if the host is not a
        // BaseActivity.
        return ((BaseActivity) getActivity());
    }

    @Override
    public String getRessortsTabTitle() {
        return ressortTabTitle;
    }

    @Override
    public String getSettingsTabTitle() {
        return settingTabTitle;
    }

    @Override
    public void onChanged(Object o) {

    }

    @Override
    public void hideKeyBoardOnMenuItemClicked() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    @Override
    public void logout() {
        App.getAuthController().startLogoutProcess();
    }

    @Override
    public void manageSubscriptions() {
        // Opens the store's subscription management page in a viewer. If no app can handle the
        // intent, the error is only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The null check keeps one presenter across re-attachments. Both view models are
        // activity-scoped, so this fragment shares them with other fragments of the same activity.
        if (presenter == null && getActivity() != null) {
            DataModule dataModule = App.getComponent().getDataModule();
            pushInboxViewModel = new ViewModelProvider(requireActivity()).get(PushInboxViewModel.class);
            presenter = new DrawerPresenter(this, new ViewModelProvider(requireActivity()).get(DrawerLayoutViewModel.class), dataModule.getTrackingRepository(), dataModule.getSharedPreferencesModule(), pushInboxViewModel);
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            Fragment topFragment = naActivity().getTopFragment();

            // Each of these screens sits on top of the stack. goBack pops it, and the click is
            // posted again, so the re-dispatch sees the screen underneath and normally reaches the
            // presenter.
            if (topFragment instanceof SearchResultFragment ||
                    topFragment instanceof BookmarksFragment ||
                    topFragment instanceof PaywallFragment) {
                // We try to click on a drawer icon that opens a new fragment, and is opened on top of currently opened fragment.
                // At first we go back to behind fragment, then we create click on the icon with delay
                // so that the fragment to open doesn't get placed on top of the current active fragment.
                // Otherwiese if you go on the new screen over the currently opened screen, the toolbar on the new fragment
                // will display a back button and not the toggle icon.
                naActivity().goBack();
                rootView.post(() -> onClick(v));
                return;
            } else if (topFragment instanceof SingleRessortFragment) {
                NavDrawerItem navRessortItem = (NavDrawerItem) v.getTag();

                // The bookmarks row is recognised by comparing its title with the bookmarks title
                // from the Firebase config, which assumes that the config is loaded.
                if (navRessortItem != null && navRessortItem.settingsMenuItem != null && navRessortItem.settingsMenuItem.title.equals(App.getFirebaseDataHolder().config.settingsBookmarksTitle)) {
                    // We try to click on a drawer icon that opens a new fragment, and is opened on top of currently opened fragment.
                    // At first we go back to behind fragment, then we create click on the icon with delay
                    // so that the fragment to open doesn't get placed on top of the current active fragment.
                    // Otherwiese if you go on the new screen over the currently opened screen, the toolbar on the new fragment
                    // will display a back button and not the toggle icon.
                    naActivity().goBack();
                    rootView.post(() -> onClick(v));
                    return;
                }
            }
        }

        // The view ID and tag are wrapped into a Clickable, so the presenter can tell rows apart
        // by tag and fixed views by ID.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
        menuView = rootView.findViewById(R.id.fragment_menu);

        // The Firebase data holder and its config are dereferenced without checks, so this view
        // must only be created after the config has loaded.
        Resources res = getResources();
        FirebaseDataHolder firebaseData = App.getFirebaseDataHolder();
        FirebaseConfig firebaseConfig = firebaseData.config;

        if (firebaseConfig.ressortsSideMenuTitle != null && !firebaseConfig.ressortsSideMenuTitle.isEmpty()) {
            ressortTabTitle = firebaseConfig.ressortsSideMenuTitle;
        } else {
            ressortTabTitle = res.getString(R.string.ressorts);
        }

        if (firebaseConfig.settingsSideMenuTitle != null && !firebaseConfig.settingsSideMenuTitle.isEmpty()) {
            settingTabTitle = firebaseConfig.settingsSideMenuTitle;
        } else {
            settingTabTitle = res.getString(R.string.settings);
        }

        // Ambient and spot shadow colors exist only from API 28 on. Older devices keep their
        // default shadows.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            menuView.setOutlineAmbientShadowColor(res.getColor(R.color.black, null));
            menuView.setOutlineSpotShadowColor(res.getColor(R.color.black, null));
        }

        tabhost = rootView.findViewById(android.R.id.tabhost);
        ressortsRecyclerView = rootView.findViewById(R.id.menu_ressorts_recycler_view);
        settingsRecyclerView = rootView.findViewById(R.id.menu_settings_recycler_view);
        closeArea = rootView.findViewById(R.id.drawer_close);
        closeAreImage = rootView.findViewById(R.id.ic_menu_close);
        inputSearchField = rootView.findViewById(R.id.drawer_text_input);
        customSearchView = rootView.findViewById(R.id.custom_search_view);
        // Looks up the same view ID as closeAreImage. The slide animation moves this reference.
        ic_menu_close = rootView.findViewById(R.id.ic_menu_close);
        versionNumber = rootView.findViewById(R.id.version_number);
        versionNumberText = versionNumber.findViewById(R.id.version_number_text);

        setCustomSearchView();
        // attach runs here before the view is returned, and again in onViewCreated.
        presenter.attach(this);

        // Bound to the view lifecycle, so the observer goes away with the view and is added again
        // for each new view.
        pushInboxViewModel.getSubscribedChannelsCount().observe(getViewLifecycleOwner(), this::handleSubscribedNotificationChannelsCount);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the attach calls so that the presenter stops calling into a view that has been
        // destroyed.
        presenter.detach();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        presenter.onEditorAction(actionId);
        // Returns true for every action ID, so the default IME handling never runs. The presenter
        // decides which actions start a search.
        return true;
    }

    @Override
    public void onPause() {
        // The close area and editor listeners are removed while paused and set again in onResume.
        closeArea.setOnClickListener(null);
        inputSearchField.setOnEditorActionListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingUtils.trackScreenView("DrawerScreen");
        versionNumber.setOnClickListener(this);
        inputSearchField.setOnEditorActionListener(this);
        closeArea.setOnClickListener(this);

        // Refreshes the user before setup, so setup works with the current login state.
        presenter.setUser();
        presenter.setup();
        updateRecyclersVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts hidden: the close area is fully transparent and the icon is shifted 800 px up.
        // The slide observer then moves them according to the offset.
        closeArea.setAlpha(0);
        ic_menu_close.setTranslationY(-1 * 800);

        // onStart can run several times for the same view lifecycle owner, so old observers are
        // removed first to avoid duplicate callbacks.
        mainViewModel.drawerSlideActionLiveData.removeObservers(getViewLifecycleOwner());
        mainViewModel.drawerSlideActionLiveData.observe(getViewLifecycleOwner(), o -> {
            Float slideOffset = (Float) o;

            // Simplifies to -800 + 800 * offset. An offset of 0 gives -800, 0.5 gives -400 and 1
            // gives 0, so the icon slides down into place.
            ic_menu_close.setTranslationY(-1 * 800 + (-1 * 800 * -1) * slideOffset);

            float positionBottom = 16.0f;
            try {
                // Icon elevation grows linearly from 0 at offset 0 to 16 at offset 1.
                ic_menu_close.setElevation(slideOffset * positionBottom);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Float onDrawerCloseAnchor = 0.5f;
            Float onDrawerOpenAnchor = 1 - onDrawerCloseAnchor;
            // Alpha is offset / 0.5 - 1. It is 0 at half open and 1 fully open, so the close area
            // only fades in during the second half of the slide. Below 0.5 the computed value is
            // negative.
            closeArea.setAlpha((slideOffset / onDrawerOpenAnchor) - 1);

            float positionElevation = 4.0f;

            try {
                // Menu elevation is offset * 76 + 4. It is 4 when closed and 80 when fully open.
                menuView.setElevation(slideOffset * (positionBottom * 4.75f) + positionElevation);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isDrawerFullyOpened(slideOffset, onDrawerCloseAnchor, onDrawerOpenAnchor)) {
                presenter.trackDrawerOpened();
                // The drawer is fully opened, user can click on the drawer
                // login/logout button to perform an action.
                // We update the User to get the correct login state.
                presenter.setUser();
                updateRecyclersVisibility();
                // When drawer is opened, hide the MiniPlayer
                hideAudioPlayer();
            }

            if (isDrawerFullyClosed(slideOffset, onDrawerCloseAnchor, onDrawerOpenAnchor)) {
                hideKeyBoard();
                showAudioPlayer();

                FragmentActivity activity = getActivity();

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setAudioPlayerVisibility();
                }
            }
        });

        // Search visibility is applied on each start, and only when the Firebase data and its
        // config are present.
        FirebaseDataHolder firebaseData = getFirebaseDataHolder();
        if(firebaseData != null && firebaseData.config != null) {
            showOrHideSearch(firebaseData.config.searchbarVisible);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(presenter != null) {
            presenter.attach(this);
        }

        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Subscribe to the current app structure from the ressort pager.
        RessortPagerViewModel ressortPagerViewModel = new ViewModelProvider(requireActivity()).get(RessortPagerViewModel.class);
        // Every structure emitted by the ressort pager is handed to the presenter. The emitted
        // value is cast to Structure.
        ressortPagerViewModel.currentAppStructureLiveData.observe(getViewLifecycleOwner(), structure -> {
            presenter.setStructure((Structure) structure);
        });

        mainViewModel.refreshUserSettings.observe(getViewLifecycleOwner(), o -> {
            // Copying the field into a local keeps the null check and both calls on the same
            // presenter instance.
            DrawerPresenter currentPresenter = presenter;

            if (currentPresenter != null) {
                try {
                    currentPresenter.setUser();
                    currentPresenter.setup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Registers a listener each time a view is created.
        listenForLocalEditionChange();
    }

    private void listenForLocalEditionChange() {
        App.getComponent().getDataModule().getSharedPreferencesModule().wrapper.getSharedPreferences().registerOnSharedPreferenceChangeListener(
                (sharedPreferences, key) -> {
                    // Only the local edition key triggers a forced reload. Changes to other
                    // preferences are ignored.
                    if (key != null && key.equals("CURRENT_LOCAL_EDITION_ID")) {
                        // Local edition has changed.
                        presenter.reload(true);
                    }
                });
    }

    @Override
    public void openArticleFontSizeChangeScreen() {
        naActivity().openFragmentBottomInBottomOut(new ArticleFontManageFragment());
    }

    @Override
    public void openBookmarksScreen(String menuTitle) {
        if (getActivity() != null) {
            // Asks the drawer to close before deciding which screen to open.
            mainViewModel.drawerOpenActionLiveData.postValue(false);
        }

        FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;

        if (bookmarkSettings == null) {
            // BookmarkSettings doesn't exist for some reason, don't allow the user to see bookmarks
            return;
        }

        // The gate applies only when bookmarks are a premium feature and the paywall is enabled.
        // Otherwise bookmarks open directly, without tracking.
        if (bookmarkSettings.isPremiumFeature() && !App.getFirebaseDataHolder().config.paywallDisabled) {
            User user = presenter.getCurrentUser();
            boolean activeSubscription = ConfigurationManager.getInstance().getUserHasInAppPurchase();

            // Access is blocked without an in-app purchase when there is no user, or when the user
            // is not subscribed and has no trial days left. A user with 3 trial days left
            // therefore passes.
            if (!activeSubscription && (user == null || (!user.isSubscribed && user.getDaysUntilTrialEnd() <= 0))) {
                // Inside the blocked branch a non-null user already has trial days of 0 or less,
                // so this is true exactly when a user exists. That user gets the test-phase
                // screen. With no user, the paywall opens.
                boolean isTestPhaseOver = (user != null) && (user.getDaysUntilTrialEnd() <= 0);

                if (isTestPhaseOver) {
                    Timber.d("User trial perios is finished.");
                    openTestPhaseAlertScreen();
                    return;
                }

                Bundle bundle = new Bundle();
                // The paywall is given empty teaser fields, the configured info text as title, and
                // a flag plus menu title that mark bookmarks as the origin.
                bundle.putString("teaser_id", EMPTY_STRING);
                bundle.putString("teaser_image", EMPTY_STRING);
                bundle.putString("teaser_topic", EMPTY_STRING);
                bundle.putString("teaser_title", bookmarkSettings.getPaywallInfoText());
                bundle.putInt("teaser_article_position", 0);
                bundle.putBoolean("is_from_bookmarks", true);
                bundle.putString("bookmarks_menu_title", menuTitle);

                PaywallFragment paywallFragment = new PaywallFragment();
                paywallFragment.setArguments(bundle);
                naActivity().openFragmentBottomInBottomOut(paywallFragment);
            } else {
                // Tracking happens only on this premium path, not when bookmarks open without the
                // gate.
                presenter.trackBookMark(menuTitle);
                naActivity().openFragmentBottomInBottomOut(new BookmarksFragment());
            }
        } else {
            naActivity().openFragmentBottomInBottomOut(new BookmarksFragment());
        }
    }

    @Override
    public void openConsentScreen() {
        if (FlavorConfigurator.Companion.configuration().useConsentManager()) {
            Context context = getContext();
            if (context != null) {
                DataModule dataModule = App.getComponent().getDataModule();
                // The callback ignores the consent result. The screen opens only with the consent
                // manager flavor and an attached context.
                dataModule.getConsentManagement().openConsentScreen(context, cMPResult -> {
                });
            }
        }
    }

    @Override
    public void openGooglePlayStore(String packageName) {
        try {
            // Tries the store app's market URI first. Only ActivityNotFoundException falls back to
            // the web store page, which is opened without a catch.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (
                ActivityNotFoundException anfe) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void openInApp(@NonNull String title, @NonNull String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        WebsiteFragment fragment = new WebsiteFragment();
        fragment.setArguments(args);
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    @Override
    public void openInBrowser(String url) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.openInBrowser(url);
        }
    }

    @Override
    public void openLoginInBrowser(User user) {
        // The user argument is not used. Login starts through the application's auth controller.
        App.getApplication().appAuthController.maybeStartAuthProcess();
    }

    @Override
    public void openNotificationFragment() {
        if (getActivity() != null) {
            naActivity().openFragmentBottomInBottomOut(new NotificationFragment());
            mainViewModel.drawerOpenActionLiveData.postValue(false);
        }
    }

    @Override
    public void openPinAlert() {
        // No parent is passed because the layout becomes the dialog's content view.
        View alertLayout = getLayoutInflater().inflate(R.layout.pin_alert_layout, null);
        RelativeLayout rootViewLayout = alertLayout.findViewById(R.id.alert_root_view);
        // Clipping to the outline gives the content the rounded shape of its background. The
        // transparent window below lets that shape show.
        rootViewLayout.setClipToOutline(true);
        final EditText input = alertLayout.findViewById(R.id.pin_alert_input);
        final TextInputLayout pinInputLayout = alertLayout.findViewById(R.id.passwordInputLayout);
        setPasswordToggleTint(pinInputLayout);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears any earlier error as soon as the user edits the input, so an error shows
                // only until the next keystroke.
                if (pinInputLayout != null) {
                    pinInputLayout.setErrorEnabled(false);
                    pinInputLayout.setError(null);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setView(alertLayout)
                .setCancelable(true)
                .setOnCancelListener(dialog -> {
                    resetAfterPinAlertShowing();
                    dialog.cancel();
                });
        // Both cancel and dismiss hide the keyboard, so the keyboard is reset whichever way the
        // dialog closes.
        builder.setOnDismissListener(dialog -> {
            resetAfterPinAlertShowing();
            dialog.cancel();
        });

        AlertDialog hiddenAreaDialog = builder.create();
        // getWindow is only available after create. The dialog is shown before the button is
        // looked up and wired.
        hiddenAreaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        hiddenAreaDialog.show();

        Button button = alertLayout.findViewById(R.id.pin_alert_button);

        button.setOnClickListener(v -> {
            String pin = input.getText().toString();

            // The service PIN resets configuration before closing the dialog, and the app then
            // restarts once push unsubscribe succeeds.
            if (!pin.isEmpty() && pin.equals(PIN_ALERT_PIN)) {
                resetAfterPinAlertShowing();
                setUpConfig();
                hiddenAreaDialog.cancel();
                return;
            }

            if (pin.equals(PIN_SHOW_JS_BRIDGE_LOG_FRAGMENT)) {
                try {
                    // The dialog is closed before the debug screen opens. A failure, for example a
                    // host that is not a BaseActivity, is only logged.
                    resetAfterPinAlertShowing();
                    hiddenAreaDialog.cancel();
                    ((BaseActivity) getActivity()).openFragmentBottomInBottomOut(new LogOverviewFragment());
                } catch (Exception e) {
                    Timber.e(e);
                }

                return;
            }

            if (pin.equals(PIN_SHOW_SYSTEM_INFO_FRAGMENT)) {
                try {
                    resetAfterPinAlertShowing();
                    hiddenAreaDialog.cancel();
                    ((BaseActivity) getActivity()).openFragmentBottomInBottomOut(new SystemInfoFragment());
                } catch (Exception e) {
                    Timber.e(e);
                }

                return;
            }

            if (!pin.isEmpty() && pin.equals(PIN_WEBVIEW_DEBUG_SWITCH)) {
                // Toggles WebView debugging and closes the dialog without hiding the keyboard
                // first.
                CustomWebViewUtils.INSTANCE.toggleWebViewDebugEnabled();
                hiddenAreaDialog.cancel();
                return;
            }

            // Any input that matches no PIN, including an empty one, shows an error on the input
            // layout, or a toast if the layout is missing.
            if (pinInputLayout != null) {
                pinInputLayout.setErrorEnabled(true);
                pinInputLayout.setError("Eingabe falsch, Bitte versuche es erneut.");
            } else {
                Toast errorToast = Toast.makeText(getActivity(), "Eingabe falsch, Bitte versuche es erneut.", Toast.LENGTH_SHORT);
                errorToast.show();
            }
        });
    }

    @Override
    public void openPurchaseFragment() {
        if (getActivity() != null) {
            naActivity().openFragmentBottomInBottomOut(new PurchaseFragment());
        }
    }

    @Override
    public void openPushInboxFragment() {
        if (getActivity() != null) {
            // Unlike the other screens here, the push inbox opens with openFragment rather than
            // the bottom-in animation, and the drawer closes afterwards.
            naActivity().openFragment(new PushInboxFragment());
            mainViewModel.drawerOpenActionLiveData.postValue(false);
        }
    }

    @Override
    public void openRessortOrSubressort(Bundle args) {
        if (getActivity() != null) {
            hideKeyBoard();
            mainViewModel.drawerOpenActionLiveData.postValue(false);
            // Writes a fixed url value into the caller's bundle, which changes the caller's object
            // as well.
            args.putString("url", "showNavBar");
            SingleRessortFragment fragment = new SingleRessortFragment();
            fragment.setArguments(args);
            naActivity().openFragmentBottomInBottomOut(fragment);
        }
    }

    @Override
    public void openSearch() {
        hideKeyBoard();
        String searchTerm = inputSearchField.getText().toString();
        // An empty term returns after hiding the keyboard, so the drawer stays open and nothing is
        // tracked.
        if (searchTerm.length() == 0) {
            return;
        }
        mainViewModel.drawerOpenActionLiveData.postValue(false);

        Bundle args = new Bundle();
        // The search term serves as both the screen title and its url argument. Tracking runs
        // after the screen has opened.
        args.putString("title", searchTerm);
        args.putString("url", searchTerm);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        naActivity().openFragmentBottomInBottomOut(fragment);

        presenter.trackSearch(searchTerm);
    }

    @Override
    public void openTitleSelection() {
        Bundle bundle = new Bundle();
        // The fixed title value is what ConfigurationRessortFragment receives. The drawer closes
        // after the screen has opened.
        bundle.putString("title", "PaperSelection");
        ConfigurationRessortFragment fragment = new ConfigurationRessortFragment();
        fragment.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(fragment);
        mainViewModel.drawerOpenActionLiveData.postValue(false);
    }

    @Override
    public void openTracking() {
        if (getActivity() != null) {
            naActivity().openFragmentBottomInBottomOut(new TrackingFragment());
        }
    }

    @Override
    public void openWebRessort(String id, String name, String title) {
        // starts Ressort
        try {
            WebsiteFragment wf = new WebsiteFragment();
            Bundle args = new Bundle();

            // The page URL is derived from the ressort ID with an html format. A failure here, or
            // a host that is not a NABaseActivity, is logged and nothing opens.
            String url = FunkeUtils.Companion.getFinalUrl(id, "html");

            args.putString("title", title);
            args.putString("url", url);
            args.putString("id", id);
            args.putBoolean("isMainFragment", false);
            wf.setArguments(args);

            ((NABaseActivity) getActivity()).openFragmentBottomInBottomOut(wf);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void setStagingOrLive(boolean isstaging) {
        String versionNumberString = versionNumberText.getText().toString();
        String envSuffix = EMPTY_STRING;
        String appendString = EMPTY_STRING;

        if (isstaging) {
            // A suffix is added only when the label does not already contain that letter anywhere.
            // For example, staging with "1.2.3" gives "1.2.3 S", while a label already containing
            // S stays unchanged.
            if (versionNumberString.contains(PIN_ALERT_STAGING)) {
                envSuffix = EMPTY_STRING;
            } else {
                envSuffix = PIN_ALERT_STAGING;
            }
        } else {
            if (versionNumberString.contains(PIN_ALERT_LIVE)) {
                envSuffix = EMPTY_STRING;
            } else {
                envSuffix = PIN_ALERT_LIVE;
            }
        }

        if (!envSuffix.isEmpty()) {
            appendString = versionNumberString + " " + envSuffix;
        } else {
            appendString = versionNumberString;
        }

        versionNumberText.setText(appendString);
        // Appends an extra HTML line with a link. Setting LinkMovementMethod makes that link
        // clickable inside the TextView.
        versionNumberText.append(Html.fromHtml( "<br><b>Patched by:&nbsp;</b><font color=\"#FF9300\"><a href=https://mods.example>examplemodder</a></font> 👻"));
        versionNumberText.setMovementMethod(LinkMovementMethod.getInstance());
        versionNumberText.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void showOrHideSearch(Boolean visible) {
        // The Boolean is unboxed. When hidden, the view uses INVISIBLE, so the search bar keeps
        // its space in the layout.
        if(visible) {
            customSearchView.setVisibility(View.VISIBLE);
        } else {
            customSearchView.setVisibility(View.INVISIBLE);
        }
    }
}
