/*
 * Contract that a drawer screen fulfils on top of PresenterView. Its caller can hand it a
 * DrawerViewModel to render, mark the selected tab and toggle search. Most other methods are
 * one-shot commands that navigate elsewhere, such as ressort pages, web and in-app URLs, settings,
 * consent and tracking screens, bookmarks, login, logout, purchases, subscriptions and the store.
 * Two getters let the caller read the current ressorts and settings tab titles.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer;

import android.os.Bundle;

import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;

interface DrawerView extends PresenterView {
    void draw(DrawerViewModel viewModel);

    void changeSelectedTabBackground(String changeSelectedTabBackground);

    void openRessortOrSubressort(Bundle bundle);

    void openWebRessort(String url, String tag, String portalName);

    /**
     * The boxed Boolean means an implementation receives whatever wrapper the caller passes,
     * including null.
     */
    void showOrHideSearch(Boolean isSearchVisible);

    void forwardDrawerCloseAction();

    String getRessortsTabTitle();

    String getSettingsTabTitle();

    void hideKeyBoardOnMenuItemClicked();

    void setStagingOrLive(boolean isStagingMode);

    void openNotificationFragment();

    void openTitleSelection();

    void openArticleFontSizeChangeScreen();

    void openPushInboxFragment();

    void openPurchaseFragment();

    void logout();

    void openLoginInBrowser(User user);

    void openInBrowser(String url);

    BaseActivity getCurrentActivity();

    void openConsentScreen();

    void openTracking();

    void openPinAlert();

    void openBookmarksScreen(String filterTagID);

    void openSearch();

    void openInApp(String url, String sectionFront);

    void manageSubscriptions();

    void openGooglePlayStore(String url);
}
