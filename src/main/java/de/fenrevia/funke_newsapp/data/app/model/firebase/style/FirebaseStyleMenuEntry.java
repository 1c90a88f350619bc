/*
 * Style for a menu entry in four variants (submenu, normal, selected and light), each a nested
 * item style, plus a color string for text when the entry is expanded. Which variant applies is
 * decided by whatever code reads this object.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleMenuEntry {

    @Expose
    @SerializedName("submenu")
    public final FirebaseStyleSuperItem submenu;

    @Expose
    @SerializedName("normal")
    public final FirebaseStyleSuperItem normal;

    @Expose
    @SerializedName("selected")
    public final FirebaseStyleSuperItem selected;

    @Expose
    @SerializedName("light")
    public final FirebaseStyleSuperItem light;

    @Expose
    @SerializedName("expandedTextColor")
    public final String expandedTextColor;

    public FirebaseStyleMenuEntry(FirebaseStyleSuperItem submenu, FirebaseStyleSuperItem normal, FirebaseStyleSuperItem selected, FirebaseStyleSuperItem light, String expandedTextColor) {
        this.submenu = submenu;
        this.normal = normal;
        this.selected = selected;
        this.light = light;
        this.expandedTextColor = expandedTextColor;
    }
}
