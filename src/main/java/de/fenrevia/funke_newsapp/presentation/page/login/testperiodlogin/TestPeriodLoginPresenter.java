/*
 * Drives the test-period login screen. It keeps the attached view, builds a LoginViewModel from
 * config values and dispatches clicks by view id. A login reads email and password from the view
 * and calls loginAndGetUser with CLOUD_ONLY on the IO scheduler, with results delivered on the
 * main scheduler. On success it tracks the login and then hands the user to the view; on failure
 * it resets the user-loading flag and shows the error. attach must come before setLoginViewModel
 * or onClick, since both use the view; detach clears the pending login subscriptions.
 */
package de.fenrevia.funke_newsapp.presentation.page.login.testperiodlogin;

import android.os.Bundle;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginView;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserUseCase;
import de.fenrevia.funke_newsapp.presentation.model.login.LoginViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;

import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

public class TestPeriodLoginPresenter implements Presenter<TestPeriodLoginView> {
    private final ThreadingModule threadingModule;
    private final SharedPreferencesModule sharedPreferencesModule;
    private final UserUseCase userUseCase;
    private final TrackingRepository trackingRepository;
    private LoginViewModel loginViewModel;
    private TestPeriodLoginView view;

    /**
     * detach uses clear rather than dispose, so the container can still take new subscriptions
     * after the view is attached again.
     */
    private final CompositeDisposable compositeDisposable;

    TestPeriodLoginPresenter(ThreadingModule threadingModule, SharedPreferencesModule sharedPreferencesModule, UserUseCase userUseCase, TrackingRepository trackingRepository) {
        this.threadingModule = threadingModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.userUseCase = userUseCase;
        this.trackingRepository = trackingRepository;
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void attach(TestPeriodLoginView view) {
        this.view = view;
        // The section is tracked on every attach, that is each time the fragment's view is
        // created.
        trackingRepository.trackRessort("Anmeldung");
    }

    @Override
    public void detach() {
        compositeDisposable.clear();
    }

    @Override
    public void onClick(Clickable clickable) {
        // Ids not listed here fall through and are ignored.
        switch (clickable.id) {
            case R.id.login_area:
                attemptLogin();
                break;
            case R.id.login_error_container:
                view.hideError();
                break;
            case R.id.register_area:
                trackingRepository.trackEvent("TestPeriodLoginScreen", "klick_auf_registrierung", null);
                // The tag is the registerUrl that draw stored on the registration area.
                view.openRegistration((String) clickable.tag);
                break;
            case R.id.password_forgotten_area:
                view.openForgotPassword((String) clickable.tag);
                break;
            case R.id.login_close_area:
                view.close();
                break;
        }
    }

    public void setLoginViewModel(String title, String hint, String forgotPasswordUrl, String registerUrl,
                                  String textLoginError, long testInterval, FirebaseStyleLoginView styles) {
        // The model is kept and drawn at once, so the view must already be attached.
        this.loginViewModel = new LoginViewModel(title, hint, forgotPasswordUrl, registerUrl, textLoginError, testInterval, styles);
        view.draw(loginViewModel);
    }

    private void attemptLogin() {
        String emailStr = view.getEmail();
        String passwordStr = view.getPassword();
        Timber.d("attemptLogin %s", emailStr);

        // Starte Login
        DataModule dataModule = App.getComponent().getDataModule();
        // Without a data module no request starts and the view gets an error straight away.
        if (dataModule != null) {
            compositeDisposable.add(
                    userUseCase
                            .loginAndGetUser(dataModule, DataSourceStrategy.CLOUD_ONLY, emailStr, passwordStr)
                            .subscribeOn(threadingModule.getIoScheduler())
                            .observeOn(threadingModule.getMainScheduler())
                            .subscribe(user -> {
                                        // trackLogin runs first, so the loading flag is reset and
                                        // the login is tracked before the fragment stores the user
                                        // and closes.
                                        trackLogin(user);
                                        view.processSuccessfulLogin(user);
                                    }, throwable -> {
                                        // Setze am Repository User ladevorgang auf false
                                        App.getComponent().getDataModule().getUserRepository().setLoadingCurrentUser(false);
                                        view.showError(throwable);
                                    }
                            ));
        } else {
            view.showError(new Throwable("DataModule ist nicht initialisiert"));
        }

    }

    private void trackLogin(User user) {
        // Setze am Repository User ladevorgang auf false
        App.getComponent().getDataModule().getUserRepository().setLoadingCurrentUser(false);

        Bundle params = new Bundle();
        params.putString("methode", "Email/Passwort");

        // The login is recorded with the user's id and a "methode" parameter naming email and
        // password as the method.
        trackingRepository.trackLogin(user.userId, params);
    }

    /**
     * The focused field and the other field always get opposite values. Email gaining focus gives
     * email true and password false; email losing focus gives email false and password true.
     */
    void onFocusChanged(int viewId, boolean hasFocus) {
        switch (viewId) {
            case R.id.email_field:
                view.changeEmailFieldBackground(hasFocus);
                view.changePasswordFieldBackground(!hasFocus);
                break;
            case R.id.password_field:
                view.changePasswordFieldBackground(hasFocus);
                view.changeEmailFieldBackground(!hasFocus);
        }

    }
}
