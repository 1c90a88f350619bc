/*
 * Builds the logged-in profile screen from configuration and the current user, and handles taps on
 * its rows. On attach it flattens the grouped account links into list items and marks the end of
 * each group with a divider. It also fills the name placeholders in the welcome text and picks a
 * badge text from the subscription state, then hands everything to the view in a single draw. Taps
 * arrive as encoded tags that are split and sent to email, phone, logout or a web page. Logout
 * clears saved data on an IO thread and reports back on the main thread through the shared
 * MainViewModel.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.model.user.myprofie.AccountLink;
import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileListItem;
import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileLoggedInViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyProfileLoggedInPresenter implements Presenter<MyProfileLoggedInView> {

    private final MainViewModel mainViewModel;
    /**
     * A new container is created on each attach and disposed on detach, so subscriptions made
     * while attached end when the screen stops.
     */
    private CompositeDisposable compositeDisposable;
    private final boolean userHasAbo;
    private String welcomeText;
    private MyProfileLoggedInView view;
    private final Map<String, String> userInAppPurchasesTitles;

    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";

    public MyProfileLoggedInPresenter(
            MainViewModel mainViewModel,
            String welcomeText,
            boolean userHasAbo,
            Map<String, String> userInAppPurchasesTitles) {
        this.mainViewModel = mainViewModel;
        this.welcomeText = welcomeText;
        this.userHasAbo = userHasAbo;
        this.userInAppPurchasesTitles = userInAppPurchasesTitles;
    }

    @Override
    public void attach(MyProfileLoggedInView myProfileLoggedInView) {
        view = myProfileLoggedInView;
        compositeDisposable = new CompositeDisposable();

        load();
    }

    @Override
    public void detach() {
        compositeDisposable.dispose();
    }

    @Override
    public void onClick(Clickable clickable) {
        if (clickable.id == R.id.layout_logged_in_option) {
            // Tag format: target--==--url--==--title
            String[] splittedTag = ((String) clickable.tag).split("--==--");
            // Missing parts fall back to empty strings. Because split drops trailing empty fields,
            // a tag like "logout--==--" still gives target "logout" with an empty url and title.
            final String target = splittedTag.length > 0 ? splittedTag[0] : "";
            final String url = splittedTag.length > 1 ? splittedTag[1] : "";
            final String title = splittedTag.length > 2 ? splittedTag[2] : "";
            if (target != null && !target.isEmpty()) {
                openTarget(target, url, title);
            }
        }
    }

    private void openTarget(String target, String url, String title) {
        // Mail and phone need a non-empty url, and logout ignores the url. Any other target,
        // including unknown ones, opens the url as a web page.
        switch (target) {
            case MyProfileLoggedInRecyclerAdapter.TARGET_MAIL:
                if (url != null && !url.isEmpty()) sendEmail(url);
                break;
            case MyProfileLoggedInRecyclerAdapter.TARGET_PHONE:
                if (url != null && !url.isEmpty()) callNumber(url);
                break;
            case MyProfileLoggedInRecyclerAdapter.TARGET_LOGOUT:
                logout();
                break;
            default:
                if (url != null && !url.isEmpty()) view.navigateToWebsite(url, title);
                break;
        }
    }

    private void logout() {
        // The clearing only starts here and finishes later, so the current user is already null
        // before it completes. On success, false is passed to updateRefreshUserSettings.
        clearSavedDataAndLoad();
        App.getComponent().getDataModule().getUserRepository().setCurrentUser(null);
    }

    private void clearSavedDataAndLoad() {
        compositeDisposable.add(
                App.getComponent()
                        .getDataModule()
                        .getUserUseCase()
                        .clearAllSavedData()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onUserLoggedOut, this::onError));
    }

    private void onUserLoggedOut() {
        this.mainViewModel.updateRefreshUserSettings(false);
    }

    /**
     * Failures are only printed; the view is not updated and the user stays cleared.
     */
    private void onError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private void sendEmail(final String url) {
        // Example: "x:y&s&m" gives email "y" (text after the first colon), subject "s" and message
        // "m". Without a colon, indexOf returns -1 and the whole first part becomes the email.
        final String[] parts = url.split("&");
        final String email =
                (parts.length > 0) ? parts[0].substring(parts[0].indexOf(":") + 1) : "";
        final String subject = (parts.length > 1) ? parts[1] : "";
        final String message = (parts.length > 2) ? parts[2] : "";
        view.sendEmail(email, subject, message);
    }

    private void callNumber(String phoneNumber) {
        view.dialPhoneNumber(phoneNumber);
    }

    public User getCurrentUser() {
        return App.getComponent().getDataModule().getUserRepository().getCurrentUser();
    }

    private void load() {
        ConfigurationManager.MyAccountLoggedInConfig myAccountLoggedInConfig =
                ConfigurationManager.createMyAccountLoggedInConfig();
        List<List<AccountLink>> userAccountOptions =
                myAccountLoggedInConfig.getUserAccountDefinition().userAccountOptions;
        List<MyProfileListItem> myProfileListItems = new ArrayList<>();

        // Example: groups [[a, b], [c]] give rows a, b, c with a divider only under b. The last
        // group never gets one, so dividers separate groups without ending the list.
        for (List<AccountLink> accountLink : userAccountOptions) {
            for (AccountLink link : accountLink) {
                MyProfileListItem item = new MyProfileListItem(link);
                if (userAccountOptions.indexOf(accountLink) != userAccountOptions.size() - 1
                        && accountLink.indexOf(link) == accountLink.size() - 1) {
                    item.setShouldShowDivider(true);
                }
                myProfileListItems.add(item);
            }
        }

        User user = getCurrentUser();
        // With no current user nothing is drawn, and the views keep whatever they showed before.
        if (user != null) {
            String firstUserNameName = user.userFirstName;
            String lastUserName = user.userLastName;

            welcomeText = myAccountLoggedInConfig.getUserAccountDefinition().welcomeText;

            // Text with no opening bracket or exactly one goes through getStringFirstOrLastName;
            // two or more go through the position comparison below.
            if (!welcomeText.contains("[") || containsOnce(welcomeText)) {
                welcomeText =
                        getStringFirstOrLastName(firstUserNameName, lastUserName, welcomeText);
            } else {
                int positionFirstName = welcomeText.indexOf(FIRST_NAME);
                int positionLastName = welcomeText.indexOf(LAST_NAME);
                // Every bracketed token is first replaced by one name, then the first occurrence
                // of that name is swapped for the other. Example: "Hallo [FIRST_NAME] [LAST_NAME]"
                // with Fn and Ln becomes "Hallo Ln Ln", then "Hallo Fn Ln".
                if (positionFirstName < positionLastName) {
                    welcomeText = welcomeText.replaceAll("\\[(.*?)]", lastUserName);
                    welcomeText = welcomeText.replaceFirst(lastUserName, firstUserNameName);
                } else {
                    welcomeText = welcomeText.replaceAll("\\[(.*?)]", firstUserNameName);
                    welcomeText = welcomeText.replaceFirst(firstUserNameName, lastUserName);
                }
            }

            int remainingDays = user.getDaysUntilTrialEnd();

            String badgeText;
            // Order of precedence: a web subscription first, then an in-app abo, then a running
            // trial, and otherwise the inactive text.
            if (user.isSubscribed) {
                badgeText = myAccountLoggedInConfig.getUserAccountDefinition().badgeWebAboActiveText;
            } else if (userHasAbo) {
                // An empty title means no purchase titles are known. In that case the generic
                // in-app text is used instead of the variant with an abo-type placeholder.
                String title = getFirstPurchaseProductBadgeText();
                if (title.isEmpty()) {
                    badgeText = myAccountLoggedInConfig.getUserAccountDefinition().badgeInAppPurchaseActiveText;
                } else {
                    badgeText = myAccountLoggedInConfig.getUserAccountDefinition().badgeInAppPurchaseActiveTextWithAboType
                            .replaceAll("\\[(.*?)]", title);
                }
            } else {
                // Zero or fewer remaining days counts as an ended trial.
                if (remainingDays > 0) {
                    badgeText = getStringTrialActivePeriodRemaining(
                            myAccountLoggedInConfig.getUserAccountDefinition().badgeTrialPeriodActiveText,
                            remainingDays);
                } else {
                    badgeText = myAccountLoggedInConfig.getUserAccountDefinition().badgeAboInactiveText;
                }
            }
            view.draw(
                    new MyProfileLoggedInViewModel(
                            welcomeText,
                            badgeText,
                            myProfileListItems,
                            myAccountLoggedInConfig.getFirebaseStyleUserAccount()));
        }
    }

    private String getFirstPurchaseProductBadgeText() {
        String badgeText = "";
        // Takes the value of whichever entry the map yields first when iterated; a null or empty
        // map gives "".
        if (userInAppPurchasesTitles != null && userInAppPurchasesTitles.size() > 0) {
            badgeText = userInAppPurchasesTitles.entrySet().iterator().next().getValue();
        }
        return badgeText;
    }

    private String getStringTrialActivePeriodRemaining(String presetText, int remainingDays) {
        String stringTrialActivePeriodRemaining = presetText;
        // Only a count of exactly one turns "Tagen" into "Tag". The first bracketed token then
        // becomes the number: "noch [n] Tagen" gives "noch 1 Tag" for 1 and "noch 5 Tagen" for 5.
        if (remainingDays == 1 && stringTrialActivePeriodRemaining.contains("Tagen")) {
            stringTrialActivePeriodRemaining = stringTrialActivePeriodRemaining.replace("Tagen", "Tag");
        }
        return stringTrialActivePeriodRemaining.replaceFirst("\\[(.*?)]", Integer.toString(remainingDays));
    }

    private String getStringFirstOrLastName(
            String firstUserNameName, String lastUserName, String text) {
        // Only the text between the first "[" and the first "]" decides which name is used, but
        // every bracketed token is then replaced with it. Without brackets, or when that token
        // names neither placeholder, the text comes back unchanged.
        int start = text.indexOf("[");
        int end = text.indexOf("]");
        String substring = (start == -1 || end == -1) ? "" : text.substring(start + 1, end);
        if (substring.contains(FIRST_NAME)) {
            text = text.replaceAll("\\[(.*?)]", firstUserNameName);
        } else if (substring.contains(LAST_NAME)) {
            text = text.replaceAll("\\[(.*?)]", lastUserName);
        }
        return text;
    }

    /**
     * Reports whether the text holds exactly one "[": no bracket gives false, and any second
     * bracket after the first also gives false.
     */
    private boolean containsOnce(String text) {
        String subString = "[".toString();
        int firstIndex = text.indexOf(subString);
        if (firstIndex == -1) {
            return false;
        }
        int secondIndex = text.indexOf(subString, firstIndex + 1);
        return secondIndex == 0 || secondIndex == -1;
    }
}
