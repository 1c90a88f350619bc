/*
 * Immutable text style reused across many style sections: color and alpha, font name and size,
 * line height, character spacing, alignment and link color. Gson fills it from keys of the same
 * names. Absent numeric keys stay 0 and absent string keys stay null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleItem {

    @Expose
    @SerializedName("color")
    public final String color;

    @Expose
    @SerializedName("alpha")
    public final float alpha;

    @Expose
    @SerializedName("font")
    public final String font;

    @Expose
    @SerializedName("fontSize")
    public final int fontSize;

    /**
     * Stored as a float so parsed JSON can carry fractional values such as 1.5.
     */
    @Expose
    @SerializedName("lineHeight")
    public final float lineHeight;

    @Expose
    @SerializedName("characterSpacing")
    public final float characterSpacing;

    @Expose
    @SerializedName("textAlignment")
    public final String textAlignment;

    @Expose
    @SerializedName("linkColor")
    public final String linkColor;

    /**
     * lineHeight arrives here as an int and widens to the float field, so a value built through
     * this constructor is always whole. For example, 24 is stored as 24.0f.
     */
    public FirebaseStyleItem(String color, float alpha, String font, int fontSize, int lineHeight, float characterSpacing, String textAlignment, String linkColor) {
        this.color = color;
        this.alpha = alpha;
        this.font = font;
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
        this.characterSpacing = characterSpacing;
        this.textAlignment = textAlignment;
        this.linkColor = linkColor;
    }

    /**
     * Wraps string fields in single quotes and prints numbers bare, for example color='x',
     * alpha=1.0, fontSize=14.
     */
    @Override
    public String toString() {
        return "FirebaseStyleItem{" +
                "color='" + color + '\'' +
                ", alpha=" + alpha +
                ", font='" + font + '\'' +
                ", fontSize=" + fontSize +
                ", lineHeight=" + lineHeight +
                ", characterSpacing=" + characterSpacing +
                ", textAlignment='" + textAlignment + '\'' +
                '}';
    }
}
