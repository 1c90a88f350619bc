/*
 * Defines the callbacks the login presenter uses to read input from the screen and drive it:
 * drawing configuration, errors, navigation and field focus styling.
 */
package de.fenrevia.funke_newsapp.presentation.page.login;

import androidx.annotation.Nullable;

import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.model.login.LoginViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

interface LoginView extends PresenterView {
    void close();

    String getEmail();

    String getPassword();

    void showError(@Nullable Throwable error);

    void processSuccessfulLogin(@Nullable User user);

    void hideError();

    void draw(LoginViewModel loginViewModel);

    void openForgotPassword(@Nullable String url);

    void openRegistration(@Nullable String url);

    /**
     * Called only after the presenter's delayed check finds neither field focused.
     */
    void removedFocusFromEmailAndPassword();

    void changeEmailFieldBackground(boolean hasFocus);

    void changePasswordFieldBackground(boolean hasFocus);

}
