package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Headline text style read straight from JSON. The lineHeight field uses a key that differs from
 * its name, so renaming the field leaves the JSON contract unchanged. The primitive fields read as
 * 0 when their keys are absent.
 */
public class FirebaseStyleLoginViewHeadline {

    @Expose
    @SerializedName("color")
    public final String color;

    @Expose
    @SerializedName("alpha")
    public final double alpha;

    @Expose
    @SerializedName("font")
    public final String font;

    @Expose
    @SerializedName("fontSize")
    public final int fontSize;

    @Expose
    @SerializedName("fontHeight")
    public final int lineHeight;

    @Expose
    @SerializedName("characterSpacing")
    public final int characterSpacing;

    /**
     * The argument order matches the field order. Note that alpha is a double while the size
     * values are ints.
     */
    public FirebaseStyleLoginViewHeadline(String color, double alpha, String font, int fontSize, int lineHeight, int characterSpacing) {
        this.color = color;
        this.alpha = alpha;
        this.font = font;
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
        this.characterSpacing = characterSpacing;
    }
}
