package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents a custom cookie configuration part of the Firebase configuration.
 */
public class FirebaseConfigCustomCookie {
    @SerializedName("name")
    @Expose
    public final String name;
    @SerializedName("value")
    @Expose
    public final String value;

    /**
     * Name and value are stored as given, with no checks for null or empty.
     */
    public FirebaseConfigCustomCookie(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
