/*
 * Style for the menu's tab bar: background and top separator colors, text styles for normal and
 * selected tabs, a simple style for the selection indicator, and a flag for uppercase tab titles.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleMenuTabLayout {

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    /**
     * The key must keep this exact spelling, since changing it here would stop the value from
     * being read from existing JSON.
     */
    @Expose
    @SerializedName("topSeperatorColor")
    public final String topSeperatorColor;

    @Expose
    @SerializedName("normal")
    public final FirebaseStyleItem normal;

    @Expose
    @SerializedName("selected")
    public final FirebaseStyleItem selected;

    @Expose
    @SerializedName("selectionIndicator")
    public final FirebaseStyleSimpleItem selectionIndicator;

    /**
     * Boxed Boolean, so a missing key reads as null rather than false and callers must handle all
     * three states.
     */
    @Expose
    @SerializedName("tabTitlesUppercase")
    public final Boolean tabTitlesUppercase;

    public FirebaseStyleMenuTabLayout(String backgroundColor, String topSeperatorColor, FirebaseStyleItem normal, FirebaseStyleItem selected, FirebaseStyleSimpleItem selectionIndicator, Boolean tabTitlesUppercase) {
        this.backgroundColor = backgroundColor;
        this.topSeperatorColor = topSeperatorColor;
        this.normal = normal;
        this.selected = selected;
        this.selectionIndicator = selectionIndicator;
        this.tabTitlesUppercase = tabTitlesUppercase;
    }
}
