/*
 * The getters hand the typed email and password to the caller. The other methods let it draw the
 * form, show or hide an error, finish with a User, open pages by url and restyle the fields when
 * their focus changes.
 */
package de.fenrevia.funke_newsapp.presentation.page.login.testperiodlogin;

import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.model.login.LoginViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface TestPeriodLoginView extends PresenterView {

    void close();

    String getEmail();

    String getPassword();

    void showError(Throwable throwable);

    void processSuccessfulLogin(User user);

    void hideError();

    void draw(LoginViewModel loginViewModel);

    void openForgotPassword(String url);

    void openRegistration(String url);

    void changeEmailFieldBackground(boolean hasFocus);

    void changePasswordFieldBackground(boolean hasFocus);
}
