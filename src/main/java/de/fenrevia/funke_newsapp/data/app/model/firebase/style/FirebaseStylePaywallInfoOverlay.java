/*
 * Style for the paywall's info overlay: a background color, two box background colors, and text
 * styles for the title, description and text, read by Gson from the matching keys.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStylePaywallInfoOverlay {

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    @Expose
    @SerializedName("backgroundColorBox")
    public final String backgroundColorBox;

    @Expose
    @SerializedName("backgroundColorBox2")
    public final String backgroundColorBox2;

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("description")
    public final FirebaseStyleItem description;

    @Expose
    @SerializedName("text")
    public final FirebaseStyleItem text;

    /**
     * Gson does not run this constructor when parsing, because the class has no no-argument
     * constructor; it is for creating instances in code.
     */
    public FirebaseStylePaywallInfoOverlay(String backgroundColor, String backgroundColorBox, String backgroundColorBox2, FirebaseStyleItem title, FirebaseStyleItem description, FirebaseStyleItem text, String closeIconColor) {
        this.backgroundColor = backgroundColor;
        this.backgroundColorBox = backgroundColorBox;
        this.backgroundColorBox2 = backgroundColorBox2;
        this.title = title;
        this.description = description;
        this.text = text;
    }
}
