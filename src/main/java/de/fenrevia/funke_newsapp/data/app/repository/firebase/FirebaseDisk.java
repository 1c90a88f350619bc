/*
 * Loads the bundled default Remote Config data from the app's assets and parses it into a
 * FirebaseDataHolder. getFirebaseDefaults picks the staging or the live config file, always reads
 * the same styles file, and passes both strings with the injected JsonModule to
 * FirebaseTransformer.
 */
package de.fenrevia.funke_newsapp.data.app.repository.firebase;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.transformer.FirebaseTransformer;
import de.fenrevia.funke_newsapp.util.JsonUtils;

public class FirebaseDisk {

    private static final String LIVE_CONFIG = "firebase_config_default.json";
    private static final String STAGING_CONFIG = "firebase_config_staging_default.json";
    private static final String STYLES = "firebase_styles_default.json";

    private final JsonModule jsonModule;

    public FirebaseDisk(JsonModule jsonModule) {
        this.jsonModule = jsonModule;
    }

    /**
     * Package-private, and FirebaseRepository calls it with true. Both assets are read through the
     * application's base context on every call, and nothing is cached.
     */
    FirebaseDataHolder getFirebaseDefaults(boolean isStaging) {
        String configFile = isStaging ? STAGING_CONFIG : LIVE_CONFIG;
        String config = JsonUtils.loadJSONFromAsset(App.getApplication().getBaseContext(), configFile);
        String styles = JsonUtils.loadJSONFromAsset(App.getApplication().getBaseContext(), STYLES);

        return FirebaseTransformer.transform(jsonModule, config, styles);
    }

}
