/*
 * Bundles the Firebase configuration and style into one immutable pair, so both can travel
 * together as a single value.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase;

import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;

public class FirebaseDataHolder {
    public final FirebaseConfig config;
    public final FirebaseStyle style;

    public FirebaseDataHolder(FirebaseConfig config, FirebaseStyle style) {
        this.config = config;
        this.style = style;
    }
}
