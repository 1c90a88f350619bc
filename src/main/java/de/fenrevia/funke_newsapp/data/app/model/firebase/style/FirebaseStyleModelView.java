/*
 * Style for a view with a header: background and header background colors, an optional background
 * gradient, and text styles for description, headline, title, body text and info text. All fields
 * are final and set once, either by Gson from the matching JSON keys or by the constructor.
 * Missing keys give null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleModelView {

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    @Expose
    @SerializedName("headerBackgroundColor")
    public final String headerBackgroundColor;

    @Expose
    @SerializedName("backgroundGradient")
    public final FirebaseStyleBackgroundGradient backgroundGradient;

    @Expose
    @SerializedName("description")
    public final FirebaseStyleItem description;

    @Expose
    @SerializedName("headline")
    public final FirebaseStyleItem headline;

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("text")
    public final FirebaseStyleItem text;

    @Expose
    @SerializedName("infoText")
    public final FirebaseStyleItem infoText;

    /**
     * Arguments follow the field order; five adjacent arguments share the item style type, so
     * swapping two of them still compiles.
     */
    public FirebaseStyleModelView(String backgroundColor, String headerBackgroundColor, FirebaseStyleBackgroundGradient backgroundGradient, FirebaseStyleItem description, FirebaseStyleItem headline, FirebaseStyleItem title, FirebaseStyleItem text, FirebaseStyleItem infoText) {
        this.backgroundColor = backgroundColor;
        this.headerBackgroundColor = headerBackgroundColor;
        this.backgroundGradient = backgroundGradient;
        this.description = description;
        this.headline = headline;
        this.title = title;
        this.text = text;
        this.infoText = infoText;
    }
}
