/*
 * Immutable headline widget style holding one theme color string. The string is stored as given,
 * not parsed.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigHeadlineWidgetStyle {

    @Expose
    @SerializedName("themeColor")
    public final String themeColor;

    public FirebaseConfigHeadlineWidgetStyle(String themeColor) {
        this.themeColor = themeColor;
    }
}
