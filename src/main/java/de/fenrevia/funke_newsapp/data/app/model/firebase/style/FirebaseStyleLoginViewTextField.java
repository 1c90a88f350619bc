/*
 * Style for the login text field, nested under the textField key: a background color string and
 * separate text styles for the placeholder and for entered text. Absent keys leave the matching
 * field null, so callers must check before use.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleLoginViewTextField {

    @Expose
    @SerializedName("placeHolderText")
    public final FirebaseStyleItem placeHolderText;

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    @Expose
    @SerializedName("text")
    public final FirebaseStyleItem text;

    public FirebaseStyleLoginViewTextField(FirebaseStyleItem placeHolderText, String backgroundColor, FirebaseStyleItem text) {
        this.placeHolderText = placeHolderText;
        this.backgroundColor = backgroundColor;
        this.text = text;
    }
}
