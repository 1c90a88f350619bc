/*
 * Immutable pair of strings, a description and a retry button text, read from JSON. Either value
 * stays null if its key is missing from the input.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigurationNoConnection {

    @Expose
    @SerializedName("description")
    public final String description;

    @Expose
    @SerializedName("retryButtonText")
    public final String retryButtonText;

    public FirebaseConfigurationNoConnection(String description, String retryButtonText) {
        this.description = description;
        this.retryButtonText = retryButtonText;
    }
}
