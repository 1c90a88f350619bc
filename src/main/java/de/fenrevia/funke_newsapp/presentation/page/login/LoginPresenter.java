/*
 * Runs the login screen's logic for a LoginView. It routes clicks by view id, validates and
 * submits credentials through UserUseCase on the IO scheduler, and reports the outcome back on the
 * main scheduler. It also tracks focus on the two input fields so the view can reset styling and
 * hide the keyboard once both have lost focus. Requests are held in a CompositeDisposable that
 * detach disposes and attemptLogin recreates when needed.
 */
package de.fenrevia.funke_newsapp.presentation.page.login;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class LoginPresenter implements Presenter<LoginView> {
    private final ThreadingModule threadingModule;
    private final SharedPreferencesModule sharedPreferencesModule;
    private final UserUseCase userUseCase;
    private final TrackingRepository trackingRepository;
    private LoginView view;
    private LoginViewModel loginViewModel;
    private CompositeDisposable compositeDisposable;
    private final boolean shouldStartTestPhase;

    /**
     * These two flags are read by the delayed check in onFocusChanged and are only updated for the
     * email and password field ids.
     */
    private boolean emailFieldInFocus;
    private boolean passwordFieldInFocus;

    LoginPresenter(@NonNull final ThreadingModule threadingModule,
                   @NonNull final SharedPreferencesModule sharedPreferencesModule,
                   @NonNull final UserUseCase userUseCase,
                   @NonNull final TrackingRepository trackingRepository,
                   final boolean shouldStartTestPhase) {
        this.threadingModule = threadingModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.userUseCase = userUseCase;
        this.trackingRepository = trackingRepository;
        compositeDisposable = new CompositeDisposable();
        this.shouldStartTestPhase = shouldStartTestPhase;

        emailFieldInFocus = false;
        passwordFieldInFocus = false;
    }

    @Override
    public void attach(final LoginView view) {
        this.view = view;
        // Tracking runs on every attach, which happens on every onStart of the fragment.
        trackingRepository.trackRessort("Anmeldung");
    }

    @Override
    public void detach() {
        // A disposed CompositeDisposable rejects further additions, which is why attemptLogin
        // replaces it before adding a new request.
        compositeDisposable.dispose();
    }

    @Override
    public void onClick(@NonNull final Clickable clickable) {
        switch (clickable.id) {
            case R.id.login_area:
                attemptLogin();
                break;
            case R.id.login_close_area:
                view.close();
                break;
            case R.id.register_area:
                trackingRepository.trackEvent("LoginScreen", "klick_auf_registrierung", null);
                // The tag is cast to String. It is the URL that draw stored on the view, or null
                // if none was configured.
                view.openRegistration((String) clickable.tag);
                break;
            case R.id.password_forgotten_area:
                view.openForgotPassword((String) clickable.tag);
                break;
            case R.id.login_error_container:
                view.hideError();
                break;
            default:
        }
    }

    public void setLoginViewModel(final String textLoginTitle,
                                  final String loginHint,
                                  final String forgotPasswordUrl,
                                  final String registerUrl,
                                  final String textLoginError,
                                  final long testInterval,
                                  @Nullable final FirebaseStyleLoginView styles) {
        this.loginViewModel = new LoginViewModel(textLoginTitle, loginHint,
                forgotPasswordUrl, registerUrl, textLoginError,
                testInterval, styles);
        // Requires attach to have run first, since it draws through the stored view reference.
        this.view.draw(loginViewModel);
    }

    private void attemptLogin() {
        final String email = this.view.getEmail();
        final String password = this.view.getPassword();
        Timber.d("attemptLogin %s", email);
        // Empty input shows the error without a cause and sends no request.
        if (email == null || email.isEmpty() ||
                password == null || password.isEmpty()) {
            this.view.showError(null);
            return;
        }
        if (compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        final DataModule dataModule = App.getComponent().getDataModule();
        if (dataModule != null) {
            // Credentials go straight to the cloud data source. Both the success and error
            // branches clear the repository's loading flag before telling the view.
            compositeDisposable.add(userUseCase.loginAndGetUser(dataModule, DataSourceStrategy.CLOUD_ONLY, email, password)
                    .subscribeOn(threadingModule.getIoScheduler())
                    .observeOn(threadingModule.getMainScheduler())
                    .subscribe(
                            user -> {
                                App.getComponent().getDataModule()
                                        .getUserRepository().setLoadingCurrentUser(false);
                                trackLogin(user);
                                this.view.processSuccessfulLogin(user);
                            },
                            throwable -> {
                                // A failed login is tracked with the entered email before the
                                // error is shown.
                                trackingRepository.trackFailedLogin(email);
                                App.getComponent().getDataModule()
                                        .getUserRepository().setLoadingCurrentUser(false);
                                this.view.showError(throwable);
                            }
                    )
            );
        } else {
            view.showError(new Throwable("DataModule ist nicht initialisiert"));
        }
    }

    private void trackLogin(@NonNull final User user) {
        final Bundle params = new Bundle();
        // The login method is sent as a fixed tracking parameter together with the user id.
        params.putString("methode", "Email/Passwort");
        trackingRepository.trackLogin(user.userId, params);
    }

    void onFocusChanged(final int id, final boolean hasFocus) {
        switch (id) {
            case R.id.password_field:
                view.changePasswordFieldBackground(hasFocus);
                passwordFieldInFocus = hasFocus;
                break;
            case R.id.email_field:
                view.changeEmailFieldBackground(hasFocus);
                emailFieldInFocus = hasFocus;
                break;
            default:
                // do nothing
        }

        // The check runs 300 ms after each focus change. If focus moves from email to password,
        // the loss and gain both arrive before the check, so it sees one field still focused and
        // does nothing. The Handler uses the calling thread's looper, which is the main thread for
        // focus callbacks.
        new Handler().postDelayed(this::checkIfPasswordOrEmailInFocus, 300);
    }

    private void checkIfPasswordOrEmailInFocus() {
        if (!emailFieldInFocus && !passwordFieldInFocus)
            view.removedFocusFromEmailAndPassword();
    }
}
