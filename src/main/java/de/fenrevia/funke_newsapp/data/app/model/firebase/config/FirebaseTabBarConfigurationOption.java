/*
 * Immutable tab bar entry with title, type, url and icon strings. The type is kept as a raw string
 * and is not validated here, so whatever reads it must cope with unknown or missing values.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseTabBarConfigurationOption {

    @Expose
    @SerializedName("title")
    public final String title;

    @Expose
    @SerializedName("type")
    public final String type;

    @Expose
    @SerializedName("url")
    public final String url;

    @Expose
    @SerializedName("icon")
    public final String icon;


    public FirebaseTabBarConfigurationOption(String title, String type, String url, String icon) {
        this.title = title;
        this.type = type;
        this.url = url;
        this.icon = icon;
    }
}
