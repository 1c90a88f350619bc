/*
 * Immutable style for article font settings: colors, sizes and font names for a title, for options
 * in selected and unselected states, for detail text and for a save button. Colors and font names
 * stay raw strings and sizes stay ints, with no parsing or range checks here. Gson fills each
 * field from its matching key. An absent size key leaves 0 and an absent string key leaves null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleArticleFont {

    @Expose
    @SerializedName("titleTextColor")
    public final String titleTextColor;

    /**
     * The sizes are plain ints with no unit or bounds enforced here, so 0 from a missing key
     * reaches whatever consumes them unchanged.
     */
    @Expose
    @SerializedName("titleTextSize")
    public final int titleTextSize;

    /**
     * Option colors come in selected and unselected pairs for background and text, four strings in
     * all. No field falls back to its counterpart, so a missing one stays null.
     */
    @Expose
    @SerializedName("optionBackgroundColorUnselected")
    public final String optionBackgroundColorUnselected;

    @Expose
    @SerializedName("optionBackgroundColorSelected")
    public final String optionBackgroundColorSelected;

    @Expose
    @SerializedName("optionTextColorUnselected")
    public final String optionTextColorUnselected;

    @Expose
    @SerializedName("optionTextColorSelected")
    public final String optionTextColorSelected;

    @Expose
    @SerializedName("optionTextSize")
    public final int optionTextSize;

    @Expose
    @SerializedName("detailsTextColor")
    public final String detailsTextColor;

    @Expose
    @SerializedName("detailsTextSize")
    public final int detailsTextSize;

    @Expose
    @SerializedName("saveButtonBackground")
    public final String saveButtonBackground;

    @Expose
    @SerializedName("saveButtonTextColor")
    public final String saveButtonTextColor;

    @Expose
    @SerializedName("saveButtonTextSize")
    public final int saveButtonTextSize;

    /**
     * The four font names are stored as given, one per text element, and are not resolved or
     * checked here.
     */
    @Expose
    @SerializedName("titleFont")
    public final String titleFont;

    @Expose
    @SerializedName("optionFont")
    public final String optionFont;

    @Expose
    @SerializedName("detailsFont")
    public final String detailsFont;

    @Expose
    @SerializedName("saveButtonFont")
    public final String saveButtonFont;

    /**
     * The list mixes strings and ints. Several adjacent parameters share a type, such as the four
     * option colors and the four font names. Swapping two of those compiles without error and
     * silently assigns the wrong color or font.
     */
    public FirebaseStyleArticleFont(String titleTextColor, int titleTextSize, String optionBackgroundColorUnselected, String optionBackgroundColorSelected, String optionTextColorUnselected, String optionTextColorSelected, int optionTextSize, String detailsTextColor, int detailsTextSize, String saveButtonBackground, String saveButtonTextColor, int saveButtonTextSize, String titleFont, String optionFont, String detailsFont, String saveButtonFont) {
        this.titleTextColor = titleTextColor;
        this.titleTextSize = titleTextSize;
        this.optionBackgroundColorUnselected = optionBackgroundColorUnselected;
        this.optionBackgroundColorSelected = optionBackgroundColorSelected;
        this.optionTextColorUnselected = optionTextColorUnselected;
        this.optionTextColorSelected = optionTextColorSelected;
        this.optionTextSize = optionTextSize;
        this.detailsTextColor = detailsTextColor;
        this.detailsTextSize = detailsTextSize;
        this.saveButtonBackground = saveButtonBackground;
        this.saveButtonTextColor = saveButtonTextColor;
        this.saveButtonTextSize = saveButtonTextSize;
        this.titleFont = titleFont;
        this.optionFont = optionFont;
        this.detailsFont = detailsFont;
        this.saveButtonFont = saveButtonFont;
    }
}
