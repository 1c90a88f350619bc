package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the paywall for linked articles configuration part of the Firebase configuration.
 */
public class FirebaseConfigPayWallForLinkedArticles {
    /**
     * Boxed Boolean, so null means the key was absent and differs from false.
     */
    @SerializedName("active")
    @Expose
    public final Boolean active;

    /**
     * May be null when the config does not set it.
     */
    @SerializedName("plusArticleHintParameterName")
    @Expose
    public final String plusArticleHintParameterName;

    public FirebaseConfigPayWallForLinkedArticles(Boolean active, String plusArticleHintParameterName) {
        this.active = active;
        this.plusArticleHintParameterName = plusArticleHintParameterName;
    }
}
