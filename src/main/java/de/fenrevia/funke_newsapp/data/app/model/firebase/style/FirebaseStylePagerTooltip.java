/*
 * Style for a pager tooltip: an outer background color, two box background colors, a close icon
 * color, and text styles for the title and body text. Gson sets the final fields from the matching
 * JSON keys and leaves null for any key not present.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStylePagerTooltip {

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    @Expose
    @SerializedName("backgroundColorBox")
    public final String backgroundColorBox;

    /**
     * Read from its own key, separate from backgroundColorBox; each is read on its own and neither
     * falls back to the other.
     */
    @Expose
    @SerializedName("backgroundColorBox2")
    public final String backgroundColorBox2;

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("text")
    public final FirebaseStyleItem text;

    @Expose
    @SerializedName("closeIconColor")
    public final String closeIconColor;

    public FirebaseStylePagerTooltip(String backgroundColor, String backgroundColorBox, String backgroundColorBox2, FirebaseStyleItem title, FirebaseStyleItem text, String closeIconColor) {
        this.backgroundColor = backgroundColor;
        this.backgroundColorBox = backgroundColorBox;
        this.backgroundColorBox2 = backgroundColorBox2;
        this.title = title;
        this.text = text;
        this.closeIconColor = closeIconColor;
    }
}
