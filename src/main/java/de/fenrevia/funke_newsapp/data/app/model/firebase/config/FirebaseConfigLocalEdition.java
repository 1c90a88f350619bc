/*
 * Describes one local edition in the Firebase configuration: its id, name, logo and default flag,
 * its login parameters, and the URLs and paths it uses for content config, ressorts, articles,
 * images, search, the start page test and the e-paper links. A hidden push channel and a login
 * encoding flag complete it. Gson fills each field from the JSON key named in its annotation.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the config of all endpoints and service ids for a local edition and
 * is part of the Firebase configuration.
 */
public class FirebaseConfigLocalEdition {
    @SerializedName("loginParameter")
    @Expose
    public final FirebaseConfigLocalEditionLoginParameter loginParameter;
    @SerializedName("id")
    @Expose
    public final String id;
    /**
     * A primitive flag, so it cannot be null.
     */
    @SerializedName("isDefault")
    @Expose
    public final boolean isDefault;
    @SerializedName("logo")
    @Expose
    public final String logo;
    @SerializedName("name")
    @Expose
    public final String name;
    @SerializedName("contentConfigUrl")
    @Expose
    public final String contentConfigUrl;
    @SerializedName("contentConfigPath")
    @Expose
    public final String contentConfigPath;
    @SerializedName("ressortUrl")
    @Expose
    public final String ressortUrl;
    @SerializedName("articleRootUrl")
    @Expose
    public final String articleRootUrl;
    @SerializedName("imageRootUrl")
    @Expose
    public final String imageRootUrl;
    @SerializedName("ressortPath")
    @Expose
    public final String ressortPath;
    @SerializedName("hiddenPushChannel")
    @Expose
    public final String hiddenPushChannel;
    @SerializedName("epaperDeeplinkAndroid")
    @Expose
    public final String epaperDeeplinkAndroid;
    @SerializedName("epaperLinkStoreAndroid")
    @Expose
    public final String epaperLinkStoreAndroid;
    /**
     * LoginService offers both a form-encoded call taking a string map and a JSON-body call taking
     * a LoginPostModel; which call this flag selects is decided outside this class.
     */
    @SerializedName("loginRequestEncodeInUrl")
    @Expose
    public final boolean loginRequestEncodeInUrl;
    @SerializedName("searchUrl")
    @Expose
    public final String searchUrl;
    /**
     * The JSON key is spelled startpageTestUrl with a lowercase p, while the Java field is
     * startPageTestUrl; renaming the field is harmless, but changing the annotation breaks the
     * mapping.
     */
    @SerializedName("startpageTestUrl")
    @Expose
    public final String startPageTestUrl;

    /**
     * Takes all seventeen values in field order and stores them unchanged.
     */
    public FirebaseConfigLocalEdition(FirebaseConfigLocalEditionLoginParameter loginParameter, String id, boolean isDefault, String logo, String name, String contentConfigUrl, String contentConfigPath, String ressortUrl, String articleRootUrl, String imageRootUrl, String ressortPath, String hiddenPushChannel, String epaperDeeplinkAndroid, String epaperLinkStoreAndroid, boolean loginRequestEncodeInUrl, String searchUrl, String startPageTestUrl) {
        this.loginParameter = loginParameter;
        this.id = id;
        this.isDefault = isDefault;
        this.logo = logo;
        this.name = name;
        this.contentConfigUrl = contentConfigUrl;
        this.contentConfigPath = contentConfigPath;
        this.ressortUrl = ressortUrl;
        this.articleRootUrl = articleRootUrl;
        this.imageRootUrl = imageRootUrl;
        this.ressortPath = ressortPath;
        this.hiddenPushChannel = hiddenPushChannel;
        this.epaperDeeplinkAndroid = epaperDeeplinkAndroid;
        this.epaperLinkStoreAndroid = epaperLinkStoreAndroid;
        this.loginRequestEncodeInUrl = loginRequestEncodeInUrl;
        this.searchUrl = searchUrl;
        this.startPageTestUrl = startPageTestUrl;
    }
}
