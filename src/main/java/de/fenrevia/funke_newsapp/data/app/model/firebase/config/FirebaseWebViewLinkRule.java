/*
 * Immutable rule pairing a url string with a target string. Both are read from JSON keys of the
 * same names and stored unchecked.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseWebViewLinkRule {

    @Expose
    @SerializedName("url")
    public final String url;

    @Expose
    @SerializedName("target")
    public final String target;

    public FirebaseWebViewLinkRule(String url, String target) {
        this.url = url;
        this.target = target;
    }

}
