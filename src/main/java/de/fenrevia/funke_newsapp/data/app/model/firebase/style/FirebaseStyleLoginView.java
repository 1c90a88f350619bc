/*
 * Holds the login screen's style as Gson parses it from JSON: three color strings plus nested
 * style objects for the error message, background gradient, headline, forgot-password button and
 * text field. Every field is public and final, so readers use the values directly and nothing
 * changes after creation. Any key absent from the JSON leaves its field null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleLoginView {

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    @Expose
    @SerializedName("passwordSecureImageTintColor")
    public final String passwordSecureImageTintColor;

    @Expose
    @SerializedName("errorViewBackground")
    public final String errorViewBackground;

    @Expose
    @SerializedName("errorViewMessage")
    public final FirebaseStyleItem errorViewMessage;

    @Expose
    @SerializedName("backgroundGradient")
    public final FirebaseStyleBackgroundGradient backgroundGradient;

    @Expose
    @SerializedName("headline")
    public final FirebaseStyleItem headline;

    @Expose
    @SerializedName("forgotPasswordButton")
    public final FirebaseStyleLoginViewForgotPasswordButton forgotPasswordButton;

    @Expose
    @SerializedName("textField")
    public final FirebaseStyleLoginViewTextField textField;

    /**
     * Gson does not call this constructor when parsing, because the class has no no-argument
     * constructor; it is for building instances in code, with arguments in field order.
     */
    public FirebaseStyleLoginView(String backgroundColor, String passwordSecureImageTintColor, String errorViewBackground, FirebaseStyleItem errorViewMessage, FirebaseStyleBackgroundGradient backgroundGradient, FirebaseStyleItem headline, FirebaseStyleLoginViewForgotPasswordButton forgotPasswordButton, FirebaseStyleLoginViewTextField textField) {
        this.backgroundColor = backgroundColor;
        this.passwordSecureImageTintColor = passwordSecureImageTintColor;
        this.errorViewBackground = errorViewBackground;
        this.errorViewMessage = errorViewMessage;
        this.backgroundGradient = backgroundGradient;
        this.headline = headline;
        this.forgotPasswordButton = forgotPasswordButton;
        this.textField = textField;
    }
}
