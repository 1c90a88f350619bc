/*
 * Immutable style for the cleverpush terms section, holding four text styles: title, text, button
 * and secondary button.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleCleverpushTerms {

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("text")
    public final FirebaseStyleItem text;

    @Expose
    @SerializedName("button")
    public final FirebaseStyleItem button;

    @Expose
    @SerializedName("secondaryButton")
    public final FirebaseStyleItem secondaryButton;

    /**
     * All four parameters are FirebaseStyleItem, so argument order alone maps them to title, text,
     * button and secondaryButton. A swap compiles silently.
     */
    public FirebaseStyleCleverpushTerms(FirebaseStyleItem title, FirebaseStyleItem text, FirebaseStyleItem button, FirebaseStyleItem secondaryButton) {
        this.title = title;
        this.text = text;
        this.button = button;
        this.secondaryButton = secondaryButton;
    }
}
