/*
 * Supplies the app's remote configuration and style as a FirebaseDataHolder, using Firebase Remote
 * Config with bundled staging defaults from FirebaseDisk. The constructor first configures the
 * Remote Config instance and then registers the defaults. The first getFirebaseDataHolder call
 * runs fetchUpdates, and later calls parse the activated values synchronously. The "isStaging"
 * boolean in shared preferences decides which config key is read. Each parsed holder's user agent
 * is written to shared preferences, and after a successful fetch the config is compared with the
 * last stored snapshot, so that changed login settings of a local edition start a logout.
 */
package de.fenrevia.funke_newsapp.data.app.repository.firebase;

import com.google.firebase.FirebaseException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEditionLoginParameter;
import de.fenrevia.funke_newsapp.data.app.transformer.FirebaseTransformer;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.LogUtils;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRepository {

    /**
     * Only STRUCTURE, RESSORT and SEARCH are turned into a URL by getEndpointUrl.
     */
    public enum ENDPOINT {STRUCTURE, SEARCH, RESSORT, LOGIN, USER}

    private static final String CONFIG_JSON_KEY = "config";
    private static final String CONFIG_STAGING_JSON_KEY = "config_staging";
    private static final String STYLE_JSON_KEY = "style";
    /**
     * Public shared-preferences key whose boolean makes every read use config_staging instead of
     * config.
     */
    public static final String IS_STAGING_KEY = "isStaging";

    private final JsonModule jsonModule;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Set only inside a successful fetch, so until one succeeds, every getFirebaseDataHolder call
     * starts a new network fetch.
     */
    private boolean fetchedDataBefore = false;
    private final FirebaseDisk disk;
    private final SharedPreferencesModule sharedPreferencesModule;

    public FirebaseRepository(JsonModule jsonModule, FirebaseDisk firebaseDisk, SharedPreferencesModule sharedPreferencesModule) {
        this.jsonModule = jsonModule;
        this.disk = firebaseDisk;
        this.sharedPreferencesModule = sharedPreferencesModule;
        // Order matters: setDefaults calls setDefaultsAsync on firebaseRemoteConfig, which
        // setupFirebaseConfig assigns first.
        setupFirebaseConfig();
        setDefaults();
    }

    private void setDefaults() {
        // The staging asset is loaded no matter what the preference says.
        FirebaseDataHolder defaults = disk.getFirebaseDefaults(true);

        Map<String, Object> defaultsMap = new HashMap<>();
        // ToDO : brauchen wir das?
        if (defaults.style != null && defaults.config != null) {
            // The parsed defaults are re-serialised to JSON under the staging config key and the
            // style key; when either part parsed to null, no defaults are registered at all.
            defaultsMap.put(CONFIG_STAGING_JSON_KEY, jsonModule.toJson(defaults.config));
            defaultsMap.put(STYLE_JSON_KEY, jsonModule.toJson(defaults.style));
            firebaseRemoteConfig.setDefaultsAsync(defaultsMap);
        }
    }

    private void setupFirebaseConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The minimum fetch interval is 2 * 60 = 120 seconds and the fetch timeout is 100000
        // seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(2 * 60)
                .setFetchTimeoutInSeconds(100000)
                .build();

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    /**
     * Once a fetch has succeeded, the holder is parsed right away, when this method is called
     * rather than on subscription, and wrapped in Single.just.
     */
    public Single<FirebaseDataHolder> getFirebaseDataHolder() {
        if (!fetchedDataBefore) {
            return fetchUpdates();
        }

        return Single.just(getFirebaseDataHolderValue());
    }

    /**
     * Reads the staging flag on each call, so changing the preference switches between config and
     * config_staging without a new fetch. The strings are whatever Remote Config has activated, or
     * the registered defaults.
     */
    private FirebaseDataHolder getFirebaseDataHolderValue() {
        boolean isStaging = sharedPreferencesModule.getBooleanSynchronously(IS_STAGING_KEY);
        String config = firebaseRemoteConfig.getString(isStaging ? CONFIG_STAGING_JSON_KEY : CONFIG_JSON_KEY);
        String style = firebaseRemoteConfig.getString(STYLE_JSON_KEY);
        FirebaseDataHolder holder = FirebaseTransformer.transform(jsonModule, config, style);
        saveUserAgentSuffix(holder);
        return holder;
    }

    /**
     * Write errors are printed and swallowed, so a failed write leaves the previously stored value
     * in place.
     */
    private void storeValue(String key, String value) {
        try {
            App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when nothing is stored, which checkForLoginConfigChanged treats as having no
     * earlier snapshot.
     */
    private String retrieveValue(String key) {
        return App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously(key, "");
    }

    /**
     * The staging flag is read when fetchUpdates is called, not when the Single is subscribed, and
     * each subscription starts its own fetch. fetch(0) asks for values no older than zero seconds,
     * overriding the 120-second setting for this call. A cancelled fetch ends the Single with a
     * FirebaseException.
     */
    public Single<FirebaseDataHolder> fetchUpdates() {
        LogUtils.log("Fetching FirebaseConfig Update");
        boolean isStaging = sharedPreferencesModule.getBooleanSynchronously(IS_STAGING_KEY);

        return Single.create(emitter -> firebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(task -> {
                    // Success path: activate so that getString returns the fetched values, then
                    // parse, store the user agent, compare login settings and only then emit.
                    if (task.isSuccessful()) {
                        LogUtils.log("FirebaseConfig Update completed");
                        fetchedDataBefore = true;
                        // The result of activate is not inspected; the values are read once
                        // activation completes either way.
                        firebaseRemoteConfig.activate().addOnCompleteListener(task1 -> {
                            String configKey = isStaging ? CONFIG_STAGING_JSON_KEY : CONFIG_JSON_KEY;
                            String config = firebaseRemoteConfig.getString(configKey);
                            String style = firebaseRemoteConfig.getString(STYLE_JSON_KEY);

                            FirebaseDataHolder holder = FirebaseTransformer.transform(jsonModule, config, style);
                            saveUserAgentSuffix(holder);
                            checkForLoginConfigChanged(configKey, config, style, holder);
                            emitter.onSuccess(holder);
                        });
                    } else {
                        // Failures and cancellations are delivered by the listeners below.
                        LogUtils.log("FirebaseConfig Update not successful");
                    }
                })
                .addOnFailureListener(e -> {
                    // On failure the currently active or default values are parsed instead, so a
                    // network error still yields a holder. Only a parse exception turns into a
                    // FirebaseException error. fetchedDataBefore stays false, so the next call
                    // fetches again.
                    LogUtils.log("FirebaseConfig Update failed");
                    LogUtils.log(e);
                    String config = firebaseRemoteConfig.getString(isStaging ? CONFIG_STAGING_JSON_KEY : CONFIG_JSON_KEY);
                    String style = firebaseRemoteConfig.getString(STYLE_JSON_KEY);
                    FirebaseDataHolder holder = null;
                    try {
                        holder = FirebaseTransformer.transform(jsonModule, config, style);
                    } catch (Exception parseException) {
                        parseException.printStackTrace();
                        emitter.onError(new FirebaseException("not able to parse FirebaseConfig"));
                        return;
                    }
                    saveUserAgentSuffix(holder);
                    emitter.onSuccess(holder);
                })
                .addOnCanceledListener(() -> emitter.onError(new FirebaseException("FirebaseConfig Update canceled"))));
    }

    /**
     * For each new local edition, looks for the edition with the same id (ignoring case) in the
     * last stored snapshot under the same key. A logout starts when both login parameters exist,
     * when either the old issuer, the new issuer and the old access URL are all non-empty or the
     * new access URL is non-empty, and when the issuer or the access URL differs ignoring case.
     * Example: old issuer "a", new issuer "b", both URLs "u" leads to a logout. Every matching
     * pair is checked, so several changes can call startLogoutProcess several times.
     */
    private void checkForLoginConfigChanged(String configKey, String config, String style, FirebaseDataHolder holder) {
        try {
            String oldConfig = retrieveValue(configKey);
            String oldStyle = retrieveValue(STYLE_JSON_KEY);
            // Empty values mean there is no snapshot yet, for example on the first successful
            // fetch, and then the values are only stored.
            if (!oldConfig.isEmpty() && !oldStyle.isEmpty()) {
                FirebaseDataHolder oldHolder = FirebaseTransformer.transform(jsonModule, oldConfig, oldStyle);
                for(FirebaseConfigLocalEdition edition: holder.config.localEditions) {
                    for (FirebaseConfigLocalEdition oldEdition : oldHolder.config.localEditions) {
                        if (edition.id.equalsIgnoreCase(oldEdition.id)) {
                            FirebaseConfigLocalEditionLoginParameter loginParameter = edition.loginParameter;
                            FirebaseConfigLocalEditionLoginParameter oldLoginParameter = oldEdition.loginParameter;
                            if (loginParameter != null && oldLoginParameter != null
                                && ((!oldLoginParameter.getIssuer().isEmpty()
                                    && !loginParameter.getIssuer().isEmpty()
                                    && !oldLoginParameter.getAccessUrl().isEmpty())
                                ||
                                (
                                    !loginParameter.getAccessUrl().isEmpty()))

                            ) {
                                if (
                                        !oldLoginParameter.getIssuer().equalsIgnoreCase(loginParameter.getIssuer())
                                                || !oldLoginParameter.getAccessUrl().equalsIgnoreCase(loginParameter.getAccessUrl())) {
                                    App.getAuthController().startLogoutProcess();
                                }
                            }

                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, such as a parse failure of the old snapshot, skips the comparison but
            // not the storing below.
            e.printStackTrace();
        }
        // The snapshot is stored after the comparison and under the same key, so staging and live
        // configs keep separate snapshots while both share one style snapshot; the next successful
        // fetch compares against these.
        storeValue(configKey, config);
        storeValue(STYLE_JSON_KEY, style);
    }

    /**
     * LOGIN and USER keep the empty URL, which is still passed through
     * removeUnwantedDoubleSlashes.
     */
    public Single<String> getEndpointUrl(ENDPOINT endpoint, String localEditionId) {
        return getSelectedLocalEdition(localEditionId)
                .map(config -> {
                    String url = "";
                    if (endpoint == ENDPOINT.STRUCTURE) {
                        url = config.contentConfigUrl;
                    } else if (endpoint == ENDPOINT.RESSORT) {
                        url = config.ressortUrl;
                    } else if (endpoint == ENDPOINT.SEARCH) {
                        url = config.searchUrl;
                    }
                    return LayoutUtils.removeUnwantedDoubleSlashes(url);
                });
    }


    public Single<String> getLoginEndpointUrl(ENDPOINT endpoint, String localEditionId) {
        return null;
    }


    private boolean shouldExcludeVersioning() {
        return FlavorConfigurator.Companion.configuration().shouldExcludeVersioning();
    }

    /**
     * If no edition matches, the mapper returns null, and RxJava's map turns that into a
     * NullPointerException error instead of emitting.
     */
    public Single<FirebaseConfigLocalEdition> getSelectedLocalEdition(String localEditionId) {
        return getFirebaseDataHolder()
                .map(dataHolder -> getFirebaseConfigLocalEdition(localEditionId, dataHolder));
    }

    /**
     * Synchronous variant: it starts no fetch, reads the activated or default values, and may
     * return null.
     */
    public FirebaseConfigLocalEdition getFirebaseConfigLocalEditionVal(String localEditionId) {
        FirebaseDataHolder dataHolder = getFirebaseDataHolderValue();
        return getFirebaseConfigLocalEdition(localEditionId, dataHolder);
    }

    /**
     * Matching uses case-sensitive equals, unlike the comparison in checkForLoginConfigChanged.
     * The first match wins, and a null list, a null id or no match gives null.
     */
    private FirebaseConfigLocalEdition getFirebaseConfigLocalEdition(String localEditionId, FirebaseDataHolder dataHolder) {
        List<FirebaseConfigLocalEdition> localEditions = dataHolder.config.localEditions;
        if (localEditions != null) {
            for (FirebaseConfigLocalEdition element : localEditions) {
                if (element.id.equals(localEditionId)) {
                    return element;
                }
            }
        }
        return null;
    }

    private void saveUserAgentSuffix(FirebaseDataHolder holder) {
        // Every parsed holder overwrites the stored value with its config's userAgent under the
        // key "User-Agent".
        App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("User-Agent", holder.config.userAgent);
    }

}
