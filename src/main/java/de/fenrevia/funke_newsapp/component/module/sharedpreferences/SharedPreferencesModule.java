/*
 * Gives the app one entry point to key-value settings by passing each call unchanged to a
 * SharedPreferencesWrapper, and names the preference keys used elsewhere. Methods that return
 * Observable do their read or write only when subscribed, while the Synchronously variants act at
 * once on the calling thread. Reads of absent keys fall back to defaults chosen by the wrapper
 * unless the caller passes one.
 */
package de.fenrevia.funke_newsapp.component.module.sharedpreferences;

import io.reactivex.Observable;

import java.util.Set;

public class SharedPreferencesModule {

    /**
     * Sentinel default for string reads: getString emits nothing, and getStringSynchronously(key)
     * returns this exact text, when the key is absent.
     */
    public static final String KEY_NOT_FOUND = "shared.preferences.keyNotFound";

    public static final String CONSENT_STRING     = "consent_string";
    public static final String KEY_ARTICLE_FONT_SIZE     = "key_article_font_size";
    public static final String KEY_RESSORT_SELECTED_BY_USER_ACTION     = "ressortSelectedByUserAction";
    public static final String KEY_CLEVERPUSH_CONSENT_SEEN     = "key_cleverpush_consent_seen";

    public static final String PP_USER_ACCESS_TOKEN_COOKIE = "pp_token";
    public static final String PP_USER_ID_COOKIE = "pp_user_id";
    public static final String PP_USER_SUBSCRIBER_COOKIE = "pp_subscriber";

    public static final String CURRENT_LOCAL_EDITION_ID = "CURRENT_LOCAL_EDITION_ID";
    public static final String ONBOARDING_SEEN = "ONBOARDING_SEEN";
    public static final String UPDATE_ONBOARDING_SEEN = "UPDATE_ONBOARDING_SEEN";
    public static final  String HIDE_TOOLTIP_IN_ARTICLE_PAGER = "HIDE_TOOLTIP_IN_ARTICLE_PAGER";


    /**
     * Public, so callers can also reach the wrapper's public methods, such as
     * getSharedPreferences, without going through this module.
     */
    public final SharedPreferencesWrapper wrapper;

    public SharedPreferencesModule(SharedPreferencesWrapper wrapper) {
        this.wrapper = wrapper;
    }


    /**
     * Completes without an item when the key is absent; a stored value equal to KEY_NOT_FOUND is
     * treated the same way.
     */
    public Observable<String> getString(String key) {
        return wrapper.getString(key);
    }


    /**
     * Emits false both for an absent key and for a key that holds a non-boolean value.
     */
    public Observable<Boolean> getBoolean(String key) {
        return wrapper.getBoolean(key);
    }

    public boolean getBooleanSynchronously(String key) {
        return wrapper.getBooleanSynchronously(key);
    }

    public boolean getBooleanSynchronously(String key, boolean b) {
        return wrapper.getBooleanSynchronously(key, b);
    }

    public Observable<String> putString(String key, String message) {
        return wrapper.putString(key, message);
    }

    public Observable<Boolean> putBoolean(String key, boolean message) {
        return wrapper.putBoolean(key, message);
    }

    /**
     * Returns KEY_NOT_FOUND, not null, for an absent key, so callers compare against that
     * constant.
     */
    public String getStringSynchronously(String key) {
        return wrapper.getStringSynchronously(key);
    }

    public String getStringSynchronously(String key, String defValue) {
        return wrapper.getStringSynchronously(key, defValue);
    }

    /**
     * Returns 0 for an absent key, which cannot be told apart from a stored 0.
     */
    public int getIntSynchronously(String key) {
        return wrapper.getIntSynchronously(key);
    }

    public int getIntSynchronously(String key, int defaultValue) {
        return wrapper.getIntSynchronously(key,defaultValue);
    }

    /**
     * Persists with apply, as putStringSynchronously does, so the disk write may finish after this
     * returns; in-memory reads see the value at once.
     */
    public int putIntSynchronously(String key, int value) {
        return wrapper.putIntSynchronously(key, value);
    }
    public Long getLongSynchronously(String key) {
        return wrapper.getLongSynchronously(key);
    }

    public Long getLongSynchronously(String key, long defValue) {
        return wrapper.getLongSynchronously(key, defValue);
    }

    /**
     * Returns a new mutable copy, which is empty when the key is absent.
     */
    public Set<String> getSetSynchronously(String key) {
        return wrapper.getSetSynchronously(key);
    }

    public String putStringSynchronously(String key, String value) {
        return wrapper.putStringSynchronously(key, value);
    }

    public Boolean putBooleanSynchronously(String key, boolean value) {
        return wrapper.putBooleanSynchronously(key, value);
    }

    /**
     * value must not be null, because the wrapper unboxes it.
     */
    public Long putLongSynchronously(String key, Long value) {
        return wrapper.putLongSynchronously(key, value);
    }

    public Set putSetSynchronously(String key, Set<String> value) {
        return wrapper.putSetSynchronously(key, value);
    }

    /**
     * Emits the key even when nothing was stored under it.
     */
    public Observable<String> remove(String key) {
        return wrapper.remove(key);
    }

    public void removeSynchronously(String key) {
        wrapper.removeSynchronously(key);
    }

    /**
     * Completes without an item once the preferences are cleared.
     */
    public Observable<Void> clear() {
        return wrapper.clear();
    }


}
