/*
 * Holds the texts, URLs, test interval and optional styles for the login screens in public final
 * fields. The constructor sets them all at once and does not check any value.
 */
package de.fenrevia.funke_newsapp.presentation.model.login;

import androidx.annotation.Nullable;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginView;

/**
 * Texts, links and styles of the login screens, taken from the login config.
 */
public class LoginViewModel {
    public final String textLoginTitle;
    public final String loginHint;
    public final String forgotPasswordUrl;
    public final String registerUrl;
    public final String textLoginError;
    public final long testInterval;
    /**
     * May be null; code that reads it must then fall back to its own styling.
     */
    @Nullable
    public final FirebaseStyleLoginView styles;

    public LoginViewModel(String textLoginTitle, String loginHint, String forgotPasswordUrl, String registerUrl,
                          String textLoginError, long testInterval, @Nullable FirebaseStyleLoginView styles) {
        this.textLoginTitle = textLoginTitle;
        this.loginHint = loginHint;
        this.forgotPasswordUrl = forgotPasswordUrl;
        this.registerUrl = registerUrl;
        this.textLoginError = textLoginError;
        this.testInterval = testInterval;
        this.styles = styles;
    }
}
