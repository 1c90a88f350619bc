/*
 * Style for the forgot-password button, nested under the forgotPasswordButton key of the login
 * view: the title's text style and a background color string, each null if its key is missing.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleLoginViewForgotPasswordButton {

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    public FirebaseStyleLoginViewForgotPasswordButton(FirebaseStyleItem title, String backgroundColor) {
        this.title = title;
        this.backgroundColor = backgroundColor;
    }
}
