/*
 * Parses the raw config and style JSON strings into typed objects and pairs them in one
 * FirebaseDataHolder.
 */
package de.fenrevia.funke_newsapp.data.app.transformer;

import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;

public class FirebaseTransformer {
    /**
     * The two strings are parsed independently, config first. A parse failure in either propagates
     * to the caller with no holder built.
     */
    public static FirebaseDataHolder transform(JsonModule jsonModule, String config, String style) {
        FirebaseConfig firebaseConfig = jsonModule.fromJson(config, FirebaseConfig.class);
        FirebaseStyle firebaseStyle = jsonModule.fromJson(style, FirebaseStyle.class);
        return new FirebaseDataHolder(
                firebaseConfig,
                firebaseStyle
        );
    }
}
