/*
 * Lazily created singleton that writes WebView cookies from the remote configuration in App's
 * FirebaseDataHolder. getInstance rebuilds the cached CookieConfig on every call and keeps the
 * previous one when no data holder is present. adjustCookies blanks, on the main and the
 * additional cookie domains, each custom cookie name saved last time that is no longer configured.
 * It then saves the current names for the next comparison. addIapCookie sets a purchase-info
 * cookie on the main domain, and exportCookies reads back the cookie strings for the main and
 * debug domains.
 */
package de.fenrevia.funke_newsapp.util;

import android.webkit.CookieManager;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.billing.BillingHelper;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCustomCookie;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public final class CookieHelper {

    private static final String COOKIE_USER_USER_ID = "user.userId";
    private static final String COOKIE_USER_IS_SUBSCRIBED = "user.isSubscribed";
    private static final String COOKIE_LOGIN_ACCESS_TOKEN = "login.accessToken";
    /**
     * Preferences key for the set of custom cookie names applied last time;
     * removeUnneededCustomCookies compares against it.
     */
    private static final String COOKIE_LAST_CUSTOM_COOKIES = "last_custom_cookies";

    private static CookieHelper cookieHelper = null;

    /**
     * Public, and replaced on every getInstance call. The private helpers read this field, while
     * addIapCookie and the main-domain lookup in exportCookies build a fresh config.
     */
    public ConfigurationManager.CookieConfig cookieConfig;

    /**
     * Without a FirebaseDataHolder this does nothing, so cookieHelper can stay null after the
     * call. A second call only logs.
     */
    public static void init() {
        Timber.d("Trying to initialise CookieHelper");
        if (App.getFirebaseDataHolder() == null) {
            Timber.e(new Throwable("Failed to initialise CookieHelper - No firebase data holder present."));
            return;
        } else if (cookieHelper != null) {
            Timber.d(new Throwable("CookieHelper is already initialised"));
            return;
        }
        cookieHelper = new CookieHelper();
        Timber.d("CookieHelper successfully initialised.");
    }

    public static CookieHelper getInstance() {
        if (cookieHelper == null) {
            Timber.e(new Throwable("CookieHelper is not initialised."));
            // Callers need the data holder on first use: if init cannot create the instance,
            // cookieHelper is still null and the next line throws a NullPointerException.
            init();
        }
        // Refreshing here gives every caller the latest remote values, at the cost of a new
        // CookieConfig on each call.
        cookieHelper.updateCookieConfig();
        return cookieHelper;
    }

    private void updateCookieConfig() {
        this.cookieConfig = getCookieConfig();
    }

    public void adjustCookies() {
        setConfigurableCookies();
    }

    public void addIapCookie() {
        String cookieValue = BillingHelper.INSTANCE.getIapData();
        ConfigurationManager.CookieConfig cookieConfig = getCookieConfig();

        // Nothing is written when there is no purchase data or no config.
        if (cookieValue == null || cookieValue.isEmpty() || cookieConfig == null) return;
        // The cookie has the form "X-IAS-Info=<data>" and is set on the main cookie domain only,
        // not on the additional domains.
        String cookie = String.format("%s=%s", "X-IAS-Info", BillingHelper.INSTANCE.getIapData());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(cookieConfig.getCookieDomain(), cookie);
        // flush writes the in-memory cookie store to persistent storage.
        cookieManager.flush();
    }

    private ConfigurationManager.CookieConfig getCookieConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        if (firebaseDataHolder != null) {
            return new ConfigurationManager.CookieConfig(
                    firebaseDataHolder.config.cookieDomain,
                    firebaseDataHolder.config.userStatusTrackingCookie,
                    firebaseDataHolder.config.cookieDomains,
                    firebaseDataHolder.config.debugCookieDomains,
                    firebaseDataHolder.config.userDataCookiesEnabled,
                    firebaseDataHolder.config.customCookies
            );
        } else {
            // Without a data holder the last built config is reused; before any config has been
            // built, this is null.
            return this.cookieConfig;
        }
    }

    private void setConfigurableCookies() {
        SharedPreferencesModule sharedPreferencesModule = App.getComponent()
                .getDataModule()
                .getSharedPreferencesModule();

        CookieManager cookieManager = CookieManager.getInstance();
        // Order matters: removal reads the previously saved name set, so saving the new names
        // first would leave an empty difference and clear nothing.
        removeUnneededCustomCookies(sharedPreferencesModule, cookieManager);
        saveCustomCookies(sharedPreferencesModule);
    }

    private void addCustomCookies(String accessToken, CookieManager cookieManager) {
        if (cookieConfig.getCustomCookies().size() > 0) {
            User user = App.getComponent()
                    .getDataModule()
                    .getUserRepository()
                    .getCurrentUser();

            for (FirebaseConfigCustomCookie customCookie : cookieConfig.getCustomCookies()) {
                StringBuilder formattedCookie = new StringBuilder();
                if (customCookie.value != null && !customCookie.value.isEmpty()) {
                    if (customCookie.value.contains(",")) {
                        String[] values = customCookie.value.split(",");
                        for (String value : values) {
                            String cookie = getCookiesValue(value, user, accessToken);
                            if (cookie != null && !cookie.isEmpty()) {
                                formattedCookie.append(String.format(",%s", cookie));
                            }
                        }
                    } else {
                        String cookie = getCookiesValue(customCookie.value, user, accessToken);
                        if (cookie != null && !cookie.isEmpty()) {
                            formattedCookie.append(cookie);
                        }
                    }
                    String cookieStringOutput = String.format("%s=%s", customCookie.name, formattedCookie.toString());
                    cookieManager.setCookie(cookieConfig.getCookieDomain(), cookieStringOutput);
                    setCookieToAdditionalDomains(cookieStringOutput, cookieConfig.getAdditionalCookieDomains(), cookieManager);
                }
            }
            cookieManager.flush();
        }
    }

    private void removeUnneededCustomCookies(SharedPreferencesModule sharedPreferencesModule, CookieManager cookieManager) {
        List<String> customCookiesNames = new ArrayList<>();
        for (FirebaseConfigCustomCookie customCookieLatest : cookieConfig.getCustomCookies()) {
            customCookiesNames.add(customCookieLatest.name);
        }
        Set<String> customCookiesLatest = new HashSet<>(customCookiesNames);

        Set<String> customCookiesOld = sharedPreferencesModule.getSetSynchronously(COOKIE_LAST_CUSTOM_COOKIES);
        if (customCookiesOld == null || customCookiesOld.isEmpty()) {
            customCookiesOld = new HashSet<>();
        }
        // Keeps the set difference old minus latest. For example, saved {a, b} and configured {b,
        // c} leave {a}, so only a is blanked on every domain. An empty or missing saved set clears
        // nothing.
        customCookiesOld.removeAll(customCookiesLatest);

        // Cookies that are no longer configured get cleared by setting an empty value
        for (String customCookieToRemove : customCookiesOld) {
            String cookie = String.format("%s=%s", customCookieToRemove, "");
            cookieManager.setCookie(cookieConfig.getCookieDomain(), cookie);
            setCookieToAdditionalDomains(cookie, cookieConfig.getAdditionalCookieDomains(), cookieManager);
        }
        cookieManager.flush();
    }

    private void setCookieToAdditionalDomains(String cookie, List<String> domains, CookieManager cookieManager) {
        for (String domain : domains) {
            // Applies the same cookie string to each extra domain; an empty list sets nothing.
            cookieManager.setCookie(domain, cookie);
        }
    }

    private void saveCustomCookies(SharedPreferencesModule sharedPreferencesModule) {
        List<String> cookies = new ArrayList<>();
        for (FirebaseConfigCustomCookie customCookie : cookieConfig.getCustomCookies()) {
            cookies.add(customCookie.name);
        }
        // Stores names only, and the HashSet collapses duplicates. The next adjustCookies compares
        // against this set.
        sharedPreferencesModule.putSetSynchronously(COOKIE_LAST_CUSTOM_COOKIES, new HashSet<>(cookies));
    }

    private String getCookiesValue(String cookieName, User user, String accessToken) {
        String value = "";
        if (user == null || cookieName == null || accessToken == null || accessToken.equals("shared.preferences.keyNotFound")) {
            return value;
        }
        switch (cookieName) {
            case COOKIE_USER_USER_ID:
                value = user.userId;
                break;
            case COOKIE_LOGIN_ACCESS_TOKEN:
                value = accessToken;
                break;
            case COOKIE_USER_IS_SUBSCRIBED:
                value = Boolean.toString(user.isSubscribed);
                break;
        }
        return value;
    }

    /**
     * Returns a map from domain to the cookie header string that CookieManager reports, and leaves
     * out domains with no cookies. Any exception, such as a missing config, is logged and the
     * entries gathered so far are returned.
     */
    public Map<String, String> exportCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        Map<String, String> cookies = new HashMap<>();

        try {
            final ConfigurationManager.CookieConfig cookieConfig = getCookieConfig();

            String cookieValue = cookieManager.getCookie(cookieConfig.getCookieDomain());
            if (cookieValue != null && !cookieValue.isEmpty()) {
                cookies.put(cookieConfig.getCookieDomain(), cookieValue);
            }

            // Debug domains come from the cached field, while the main domain above uses the
            // freshly built config.
            for (String domain : this.cookieConfig.getDebugCookieDomains()) {
                cookieValue = cookieManager.getCookie(domain);
                if (cookieValue != null && !cookieValue.isEmpty()) {
                    cookies.put(domain, cookieValue);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return cookies;
    }
}
