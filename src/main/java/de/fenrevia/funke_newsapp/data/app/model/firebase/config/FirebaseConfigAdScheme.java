/*
 * Describes one ad scheme from the Firebase configuration: its index, a prefix, the chosen size
 * and the list of sizes it accepts. Its fields carry no Gson annotations.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import java.util.List;

/**
 * This class represents the ad scheme configuration part of the Firebase configuration.
 */
public class FirebaseConfigAdScheme {
    public final int index;
    public final String prefix;
    public final FirebaseConfigAdSchemeSize size;
    public final List<FirebaseConfigAdSchemeSize> validSizes;

    public FirebaseConfigAdScheme(int index, String prefix, FirebaseConfigAdSchemeSize size, List<FirebaseConfigAdSchemeSize> validSizes) {
        this.index = index;
        this.prefix = prefix;
        this.size = size;
        this.validSizes = validSizes;
    }
}
