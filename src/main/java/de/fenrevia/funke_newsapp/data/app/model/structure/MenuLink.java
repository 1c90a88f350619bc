/*
 * Immutable Gson model of one menu link, as StructureMenu holds it in its links list; every field
 * maps to the JSON key of the same name and is set once by the constructor.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MenuLink {

    @SerializedName("id") @Expose public final String id;
    @SerializedName("title") @Expose public final String title;
    @SerializedName("url") @Expose public final String url;
    @SerializedName("openInApp") @Expose public final boolean openInApp;

    public MenuLink(String id, String title, String url, boolean openInApp) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.openInApp = openInApp;
    }
}
