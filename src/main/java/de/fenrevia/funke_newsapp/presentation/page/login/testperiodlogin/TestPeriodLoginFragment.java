/*
 * Runs the test-period login screen. The fragment builds the views and renders what
 * TestPeriodLoginPresenter asks for, and it forwards clicks and focus changes to that presenter.
 * onCreate builds the presenter once per fragment instance. Each onViewCreated attaches the
 * fragment and hands over the remote login config, and the presenter answers by calling draw.
 * Listeners exist only between onResume and onPause, and onStop detaches the presenter. The
 * forgot-password and registration areas carry their URLs as view tags set in draw, so a click
 * sends the URL to the presenter inside the Clickable.
 */
package de.fenrevia.funke_newsapp.presentation.page.login.testperiodlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginViewForgotPasswordButton;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginViewTextField;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.login.LoginViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.KeyboardUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import timber.log.Timber;

public class TestPeriodLoginFragment extends BaseFragment implements TestPeriodLoginView, View.OnClickListener, View.OnFocusChangeListener {

    private static final String REGISTER_TITLE = " ";
    private static final String FORGOT_PASSWORD_TITLE =" ";

    private RelativeLayout closeArea;
    private EditText email;
    private EditText password;
    private Button loginArea;
    private TextView forgottenPasswordArea;
    private TextView registrationArea;

    private RelativeLayout loginErrorContainer;
    private TextView loginError;
    private TextView loginTitle;

    private View loginRootView;
    private View loginGradientCurtain;

    private TestPeriodLoginPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here rather than in onCreateView, so it lives as long as the
        // fragment. A recreated view gets attached to the same presenter again in onViewCreated.
        presenter = new TestPeriodLoginPresenter(App.getComponent().getThreadingModule(),
                App.getComponent().getDataModule().getSharedPreferencesModule(),
                App.getComponent().getDataModule().getUserUseCase(),
                App.getComponent().getDataModule().getTrackingRepository()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_period_login, container, false);
        loginRootView = view;
        loginGradientCurtain = view.findViewById(R.id.login_gradient_curtain);
        loginTitle = view.findViewById(R.id.login_title);
        email = view.findViewById(R.id.email_field);
        password = view.findViewById(R.id.password_field);
        loginArea = view.findViewById(R.id.login_area);
        forgottenPasswordArea = view.findViewById(R.id.password_forgotten_area);
        registrationArea = view.findViewById(R.id.register_area);
        closeArea = view.findViewById(R.id.login_close_area);

        loginErrorContainer = view.findViewById(R.id.login_error_container);
        // The error text view is looked up inside the error container, which showError and
        // hideError slide in and out as a whole.
        loginError = loginErrorContainer.findViewById(R.id.login_error);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The config is read again each time the view is created, so a recreated view gets the
        // current config values.
        ConfigurationManager.TestPeriodLoginConfig testPeriodLoginConfig = ConfigurationManager.createTestPeriodLoginConfig();
        // attach has to come before setLoginViewModel, because setLoginViewModel calls draw on the
        // attached view right away.
        presenter.attach(this);
        presenter.setLoginViewModel(
                testPeriodLoginConfig.getTextLoginTitle(),
                testPeriodLoginConfig.getLoginHint(),
                testPeriodLoginConfig.getForgotPasswordUrl(),
                testPeriodLoginConfig.getRegisterUrl(),
                testPeriodLoginConfig.getTextLoginError(),
                testPeriodLoginConfig.getTestInterval(),
                testPeriodLoginConfig.getStyles()
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the registration or forgot-password web page
        // counts as another screen view.
        TrackingUtils.trackScreenView("TestPeriodLoginScreen");

        // Only the email field reports focus changes. The presenter switches both field
        // backgrounds from that one signal.
        email.setOnFocusChangeListener(this);
        closeArea.setOnClickListener(this);
        loginArea.setOnClickListener(this);
        loginErrorContainer.setOnClickListener(this);
        forgottenPasswordArea.setOnClickListener(this);
        registrationArea.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        // This mirrors onResume, so no click or focus change reaches the presenter while the
        // fragment is paused.
        email.setOnFocusChangeListener(null);
        closeArea.setOnClickListener(null);
        loginArea.setOnClickListener(null);
        loginErrorContainer.setOnClickListener(null);
        forgottenPasswordArea.setOnClickListener(null);
        registrationArea.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        // detach clears pending login subscriptions, so a login result that arrives after stop
        // never calls back into this view.
        presenter.detach();
        super.onStop();
    }

    // Implement Interface TestPeriodLoginView
    @Override
    public void draw(LoginViewModel loginViewModel) {
        setEmailHint(loginViewModel.loginHint);
        setTitle(loginViewModel.textLoginTitle);
        setLoginErrorText(loginViewModel.textLoginError);
        // The URLs are kept as view tags so that onClick can pass them on through Clickable. The
        // presenter casts each tag back to String, which is null when the config gave none.
        forgottenPasswordArea.setTag(loginViewModel.forgotPasswordUrl);
        registrationArea.setTag(loginViewModel.registerUrl);

        setStyles(loginViewModel.styles);

    }

    @Override
    public void openForgotPassword(String url){
        Bundle bundle = new Bundle();
        bundle.putString("title", FORGOT_PASSWORD_TITLE);
        bundle.putString("url", url);
        WebRessortFragment fragment = new WebRessortFragment();
        fragment.setArguments(bundle);
        // Both web actions open a WebRessortFragment with "title" and "url" arguments; only the
        // title constant differs.
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    @Override
    public void openRegistration(String url){
        Bundle bundle = new Bundle();
        bundle.putString("title", REGISTER_TITLE);
        bundle.putString("url", url);
        WebRessortFragment fragment = new WebRessortFragment();
        fragment.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    @Override
    public void close() {
        // The keyboard is hidden before going back, so it does not stay open over the previous
        // screen.
        KeyboardUtils.hideKeyboard(getActivity());
        naActivity().goBack();
    }

    @Override
    public String getEmail() {
        return email.getText().toString();
    }

    @Override
    public String getPassword() {
        return password.getText().toString();
    }

    @Override
    public void processSuccessfulLogin(User user) {
        Timber.d("attemptLogin SuccessfulLogin %s", user);
        // Speichere User am Repository
        App.getComponent().getDataModule().getUserRepository().setCurrentUser(user);
        // A successful login leaves the screen the same way as the close button does.
        close();
    }

    @Override
    public void showError(Throwable throwable) {
        Timber.d(throwable);
        // The throwable is only logged. The user sees the fixed text set in draw, the same message
        // whatever the failure was.
        Animation animTransTopIn = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_in);
        loginErrorContainer.setVisibility(View.VISIBLE);
        loginErrorContainer.startAnimation(animTransTopIn);
    }

    @Override
    public void hideError() {
        Animation animTransTopOut = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_out);
        loginErrorContainer.startAnimation(animTransTopOut);
        loginErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The view id picks the action in the presenter. The tag carries any data, here the URLs
        // set in draw.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }

    @Override
    public void changeEmailFieldBackground(boolean value) {
    }

    @Override
    public void changePasswordFieldBackground(boolean value) {
    }

    // Implement Interface View.OnFocusChangeListener
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        presenter.onFocusChanged(v.getId(), hasFocus);
    }

    // Helpers

    private void setTitle(String title) {
        // A null or empty config value falls back to a string resource; the hint and error text
        // helpers follow the same rule.
        if (title == null || title.isEmpty()) {
            title = getString(R.string.login_default_title);
        }
        loginTitle.setText(title);
    }

    private void setEmailHint(String emailHint) {
        if (emailHint == null || emailHint.isEmpty()) {
            emailHint = getString(R.string.email_hint_text);
        }
        email.setHint(emailHint);
    }

    private void setLoginErrorText(String loginErrorText) {
        if (loginErrorText == null || loginErrorText.isEmpty()) {
            loginErrorText = getString(R.string.login_default_error_text);
        }
        loginError.setText(loginErrorText);
    }

    private void setForgotPasswordButtonStyles(FirebaseStyleLoginViewForgotPasswordButton button) {

        // The background colour string goes through LayoutUtils.parseColor, and the title style is
        // applied by ConfigUtils.
        forgottenPasswordArea.setBackgroundColor(LayoutUtils.parseColor(button.backgroundColor));
        ConfigUtils.setFirebaseItemStyle(forgottenPasswordArea, button.title);

    }

    private void setStyles(FirebaseStyleLoginView styles) {
    }

    private void setTextFieldStyles(FirebaseStyleLoginViewTextField textField) {
        String bgColor = textField.backgroundColor;
        String hintColor = textField.placeHolderText.color;
        // Only the background colour gets a missing "#" added, so "FFFFFF" becomes "#FFFFFF"; the
        // hint colour is parsed as given.
        if (!bgColor.contains("#")) {
            bgColor = "#" + bgColor;
        }

        // Both fields share one background colour, hint colour and text style.
        email.setBackgroundColor(LayoutUtils.parseColor(bgColor));
        email.setHintTextColor(LayoutUtils.parseColor(hintColor));
        ConfigUtils.setFirebaseItemStyle(email, textField.text);

        password.setBackgroundColor(LayoutUtils.parseColor(bgColor));
        password.setHintTextColor(LayoutUtils.parseColor(hintColor));
        ConfigUtils.setFirebaseItemStyle(password, textField.text);

    }
}
