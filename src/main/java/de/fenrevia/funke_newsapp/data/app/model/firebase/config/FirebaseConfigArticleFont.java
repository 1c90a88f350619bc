/*
 * Holds the texts for the article font setting from the Firebase configuration: a title, labels
 * for small, medium and large, a details text and a save text, plus a flag for the feature. Each
 * field maps to the JSON key of the same name.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the article font configuration part of the Firebase configuration.
 */
public class FirebaseConfigArticleFont {
    @SerializedName("title")
    @Expose
    public final String title;
    @SerializedName("optionSmall")
    @Expose
    public final String optionSmall;
    @SerializedName("optionMedium")
    @Expose
    public final String optionMedium;
    @SerializedName("optionLarge")
    @Expose
    public final String optionLarge;
    @SerializedName("details")
    @Expose
    public final String details;
    @SerializedName("save")
    @Expose
    public final String save;
    /**
     * A primitive flag, never null; the three option strings above are labels only and carry no
     * size values.
     */
    @SerializedName("featureEnabled")
    @Expose
    public final boolean featureEnabled;

    public FirebaseConfigArticleFont(String title, String optionSmall, String optionMedium, String optionLarge, String details, String save, boolean featureEnabled) {
        this.title = title;
        this.optionSmall = optionSmall;
        this.optionMedium = optionMedium;
        this.optionLarge = optionLarge;
        this.details = details;
        this.save = save;
        this.featureEnabled = featureEnabled;
    }
}
