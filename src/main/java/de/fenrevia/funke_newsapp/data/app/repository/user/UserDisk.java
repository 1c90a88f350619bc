/*
 * Persists login and user objects as JSON strings in shared preferences, and stores the username
 * and password as plain string entries. Objects pass through jsonModule in both directions. The
 * getters return a Maybe that completes empty when nothing is stored. Credentials are read and
 * written synchronously, outside Rx. clearDisk resets three cookies on the configured cookie
 * domain and removes the JSON entries. It removes the credentials only when asked.
 */
package de.fenrevia.funke_newsapp.data.app.repository.user;

import android.webkit.CookieManager;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.login.Login;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.lib.Tuple;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public class UserDisk {
    private final String SHARED_PREFS_JSON_KEY_LOGIN = "shared.prefs.de.fenrevia.pp_newsapp.login";
    private final String SHARED_PREFS_JSON_KEY_USER = "shared.prefs.de.fenrevia.pp_newsapp.user";
    private final String SHARED_PREFS_KEY_USERNAME = "shared.prefs.de.fenrevia.pp_newsapp.username";
    private final String SHARED_PREFS_KEY_PASSWORD = "shared.prefs.de.fenrevia.pp_newsapp.password";
    private final JsonModule jsonModule;
    private final SharedPreferencesModule sharedPreferencesModule;

    public UserDisk(JsonModule jsonModule, SharedPreferencesModule sharedPreferencesModule) {
        this.jsonModule = jsonModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    /**
     * Either element is null if its key was never written or was removed by clearDisk(true), so
     * callers must handle a half-filled tuple.
     */
    Tuple<String, String> getCredentials() {
        String username = sharedPreferencesModule.getStringSynchronously(SHARED_PREFS_KEY_USERNAME, null);
        String password = sharedPreferencesModule.getStringSynchronously(SHARED_PREFS_KEY_PASSWORD, null);
        return new Tuple<>(username, password);
    }

    void saveCredentials(String username, String password) {
        sharedPreferencesModule.putStringSynchronously(SHARED_PREFS_KEY_USERNAME, username);
        sharedPreferencesModule.putStringSynchronously(SHARED_PREFS_KEY_PASSWORD, password);
    }

    /**
     * Serialises at subscription time, not when save is called, so the stored JSON reflects the
     * object as it is when subscribed.
     */
    Single<Login> save(Login login) {
        return Single.fromCallable(
                () -> {
                    String loginJsonString = jsonModule.toJson(login);
                    sharedPreferencesModule.putStringSynchronously(SHARED_PREFS_JSON_KEY_LOGIN, loginJsonString);
                    return login;
                }
        );
    }

    Maybe<Login> getLogin() {
        return Maybe.create(
                emitter -> {
                    // The empty-string default marks an absent entry, so a stored empty string
                    // also yields an empty Maybe.
                    String jsonString = sharedPreferencesModule.getStringSynchronously(SHARED_PREFS_JSON_KEY_LOGIN, "");
                    if (!jsonString.isEmpty()) {
                        // If fromJson throws on a malformed string, Maybe.create catches it and
                        // the Maybe errors instead of completing.
                        emitter.onSuccess(jsonModule.fromJson(jsonString, Login.class));
                    }
                    emitter.onComplete();
                }
        );
    }

    Single<User> save(User user) {
        return Single.fromCallable(
                () -> {
                    String userJsonString = jsonModule.toJson(user);
                    sharedPreferencesModule.putStringSynchronously(SHARED_PREFS_JSON_KEY_USER, userJsonString);
                    return user;
                }
        );
    }

    Maybe<User> getUser() {
        return Maybe.create(
                emitter -> {
                    String jsonString = sharedPreferencesModule.getStringSynchronously(SHARED_PREFS_JSON_KEY_USER, "");
                    if (!jsonString.isEmpty()) {
                        emitter.onSuccess(jsonModule.fromJson(jsonString, User.class));
                    }
                    emitter.onComplete();
                }
        );
    }

    /**
     * Cookies are reset before any preference is removed. If a step throws, onComplete is not
     * reached and the Completable errors. Passing false keeps the credentials, so a later login
     * with empty input can fall back to them.
     */
    Completable clearDisk(boolean clearCredentials) {
        return Completable.create(
                emitter -> {
                    maybeClearUserDataCookies();
                    sharedPreferencesModule.removeSynchronously(SHARED_PREFS_JSON_KEY_USER);
                    sharedPreferencesModule.removeSynchronously(SHARED_PREFS_JSON_KEY_LOGIN);
                    // This key is not one of the class constants. It is removed through remove,
                    // not removeSynchronously like the entries around it.
                    sharedPreferencesModule.remove("ressortSelectedByUserAction");
                    if (clearCredentials) {
                        sharedPreferencesModule.removeSynchronously(SHARED_PREFS_KEY_USERNAME);
                        sharedPreferencesModule.removeSynchronously(SHARED_PREFS_KEY_PASSWORD);
                    }
                    emitter.onComplete();
                }
        );
    }

    private void maybeClearUserDataCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Dereferences the app-wide Firebase config, so that holder must be non-null before
        // clearDisk is subscribed.
        String cookieDomain = App.getFirebaseDataHolder().config.cookieDomain;
        // Each cookie is set to an empty value, for example "pp_token=", which overwrites the
        // value rather than deleting the cookie.
        cookieManager.setCookie(cookieDomain, String.format("%s=%s", "pp_user_id", ""));
        cookieManager.setCookie(cookieDomain, String.format("%s=%s", "pp_token", ""));
        cookieManager.setCookie(cookieDomain, String.format("%s=%s", "pp_subscriber", ""));
    }
}
