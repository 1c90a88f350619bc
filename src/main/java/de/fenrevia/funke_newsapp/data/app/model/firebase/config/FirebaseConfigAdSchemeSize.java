package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

/**
 * This class represents the size of an ad scheme in the Firebase configuration.
 */
public class FirebaseConfigAdSchemeSize {
    /**
     * Plain ints with no range check; zero or negative values pass through unchanged.
     */
    public final int width;
    public final int height;

    public FirebaseConfigAdSchemeSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
