/*
 * Style for a navigation bar: background and back-arrow colors as strings and a nested text style
 * for the title; each field is null when its JSON key is absent.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleNavigationView {

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("backArrowColor")
    public final String backArrowColor;

    public FirebaseStyleNavigationView(String backgroundColor, FirebaseStyleItem title, String backArrowColor) {
        this.backgroundColor = backgroundColor;
        this.title = title;
        this.backArrowColor = backArrowColor;
    }
}
