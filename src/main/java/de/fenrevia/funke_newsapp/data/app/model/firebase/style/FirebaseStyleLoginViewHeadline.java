package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Headline text style read straight from JSON. The font and lineHeight fields use keys that differ
 * from their names, so renaming the fields leaves the JSON contract unchanged. The primitive
 * fields read as 0 when their keys are absent.
 */
public class FirebaseStyleLoginViewHeadline {

    @Expose
    @SerializedName("color")
    public final String color;

    @Expose
    @SerializedName("alpha")
    public final double alpha;

    @Expose
    @SerializedName("PlayfairDisplay-Regular")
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
