/*
 * Renders the email and password login screen and passes user input to a LoginPresenter, which
 * calls back through the LoginView methods. The presenter is created in onCreate, attached in
 * onStart and detached in onStop. Attaching immediately triggers draw with texts, links and styles
 * from the remote configuration. Click and focus listeners are registered only between onResume
 * and onPause, so input reaches the presenter only while the screen is in the foreground. On a
 * successful login the user is stored, the shared MainViewModel is notified and the screen goes
 * back.
 */
package de.fenrevia.funke_newsapp.presentation.page.login;

import android.content.res.ColorStateList;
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

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.ApplicationComponent;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginViewForgotPasswordButton;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginViewTextField;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.login.LoginViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.KeyboardUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import kotlin.Pair;

import timber.log.Timber;

public class LoginFragment extends BaseFragment implements LoginView, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Argument key read in onCreate and passed to the presenter. createExtras writes it.
     */
    public static final String SHOULD_START_TEST_PHASE = "shouldStartTestPhase";
    /**
     * A single space used as the web page title when registration is opened.
     */
    public static final String REGISTER_TITLE = " ";
    public static final String FORGOT_PASSWORD_TITLE = " ";

    /**
     * Argument key that marks a login started from the bookmark paywall. processSuccessfulLogin
     * checks it to decide whether to post the bookmark menu title.
     */
    public static final String IS_FROM_BOOK_MARK_VIA_PAYWALL = "isFromBookMarkViaPaywall";
    public static final String BOOKMARKS_MENU_TITLE = "bookmarks_menu_title";

    private LoginPresenter presenter;
    private EditText email;
    private EditText password;
    private TextView loginTitle;
    private Button loginArea;
    private TextView registrationArea;
    private TextView forgottenPasswordArea;
    private RelativeLayout closeArea;
    private RelativeLayout loginErrorContainer;
    private TextView loginError;
    private TextInputLayout emailInputLayout;
    private TextInputLayout passwordInputLayout;

    private View loginRootView;

    private View loginGradientCurtain;

    /**
     * Builds the arguments Bundle this fragment expects. onCreate reads the flag from getArguments
     * without a null check, so arguments must be set before the fragment is created.
     */
    public static Bundle createExtras(final boolean shouldStartTestPhase) {
        final Bundle extras = new Bundle();
        extras.putBoolean(SHOULD_START_TEST_PHASE, shouldStartTestPhase);
        return extras;
    }

    // Mandatory constructor for instantiating the fragment
    public LoginFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The component is read from App twice, once directly and once to get its data module.
        // Both reads give the presenter its threading, preference, user and tracking dependencies.
        final ApplicationComponent component = App.getComponent();
        final DataModule dataModule = App.getComponent().getDataModule();
        presenter = new LoginPresenter(component.getThreadingModule(),
                dataModule.getSharedPreferencesModule(),
                dataModule.getUserUseCase(),
                dataModule.getTrackingRepository(),
                getArguments().getBoolean(SHOULD_START_TEST_PHASE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout and caches view references. Listeners and styling are applied
        // later in onResume and draw.
        final View view = inflater.inflate(R.layout.fragment_login, container, false);
        loginRootView = view;
        //region fill normal views
        loginGradientCurtain = view.findViewById(R.id.login_gradient_curtain);
        loginTitle = view.findViewById(R.id.login_title);
        email = view.findViewById(R.id.email_field);
        password = view.findViewById(R.id.password_field);
        loginArea = view.findViewById(R.id.login_area);
        forgottenPasswordArea = view.findViewById(R.id.password_forgotten_area);
        registrationArea = view.findViewById(R.id.register_area);
        closeArea = view.findViewById(R.id.login_close_area);
        loginErrorContainer = view.findViewById(R.id.login_error_container);
        // The error text view is looked up inside the error container, so it appears and hides
        // together with the container in showError and hideError.
        loginError = loginErrorContainer.findViewById(R.id.login_error);
        emailInputLayout = view.findViewById(R.id.emailInputLayout);
        passwordInputLayout = view.findViewById(R.id.passwordInputLayout);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // attach must come before setLoginViewModel, because that call draws through the
        // presenter's view reference and would find no view otherwise.
        presenter.attach(this);
        // The login configuration is rebuilt on every onStart, so a return to the screen redraws
        // it with the current remote values.
        final ConfigurationManager.LoginConfig loginConfig = ConfigurationManager.createLoginConfigModel();
        presenter.setLoginViewModel(loginConfig.getTextLoginTitle(), loginConfig.getLoginHint(), loginConfig.getForgotPasswordUrl(),
                loginConfig.getRegisterUrl(), loginConfig.getTextLoginError(), loginConfig.getTestInterval(), loginConfig.getStyles());
    }

    @Override
    public void onResume() {
        super.onResume();
        //region set listener
        TrackingUtils.trackScreenView("LoginScreen");
        // Focus listeners on both fields feed the presenter's delayed check, which hides the
        // keyboard once neither field has focus.
        email.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
        closeArea.setOnClickListener(this);
        loginArea.setOnClickListener(this);
        loginErrorContainer.setOnClickListener(this);
        forgottenPasswordArea.setOnClickListener(this);
        registrationArea.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        //region remove listener
        email.setOnFocusChangeListener(null);
        password.setOnFocusChangeListener(null);
        closeArea.setOnClickListener(null);
        loginArea.setOnClickListener(null);
        loginErrorContainer.setOnClickListener(null);
        forgottenPasswordArea.setOnClickListener(null);
        registrationArea.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Detaching disposes any login request still running, so its result never reaches this
        // fragment once stopped.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(LoginViewModel viewModel) {
        // Each text setter falls back to a string resource when the configured value is null or
        // empty.
        setEmailHint(viewModel.loginHint);
        setTitle(viewModel.textLoginTitle);
        setLoginErrorText(viewModel.textLoginError);
        // The URLs are kept as view tags so onClick can pass them to the presenter inside a
        // Clickable, together with the view id.
        forgottenPasswordArea.setTag(viewModel.forgotPasswordUrl);
        registrationArea.setTag(viewModel.registerUrl);
        setStyles(viewModel.styles);
        setupRegArea();
    }

    /**
     * Uses the remote registration link title when it is present. If it is missing or empty, the
     * string resource is used instead. Any exception is printed and leaves the text unchanged.
     */
    private void setupRegArea() {
        try {
            String registrationLinkTitle = App.getFirebaseDataHolder().config.loginRegistrationLinkTitle;
            if (registrationLinkTitle == null || registrationLinkTitle.isEmpty()) {
                registrationLinkTitle = this.getString(R.string.registration_prompt_text);

                if (FlavorConfigurator.Companion.configuration().loginScreenUseAllCaps())
                    registrationArea.setAllCaps(false);
            }
            registrationArea.setText(registrationLinkTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openForgotPassword(@Nullable final String url) {
        // A null URL makes this a no-op, so tapping the link without a configured address does
        // nothing.
        if (url == null) {
            return;
        }
        final Bundle extras = new Bundle();
        extras.putString("title", FORGOT_PASSWORD_TITLE);
        extras.putString("url", url);
        final WebRessortFragment webFragment = new WebRessortFragment();
        webFragment.setArguments(extras);
        // The page opens as a WebRessortFragment, with the title and URL passed as arguments.
        naActivity().openFragmentBottomInBottomOut(webFragment);
    }

    @Override
    public void openRegistration(@Nullable final String url) {
        final Bundle extras = new Bundle();
        extras.putString("title", REGISTER_TITLE);
        extras.putString("url", url);
        final WebRessortFragment webFragment = new WebRessortFragment();
        webFragment.setArguments(extras);
        naActivity().openFragmentBottomInBottomOut(webFragment);
    }

    @Override
    public void removedFocusFromEmailAndPassword() {
        // Both fields go back to their unfocused background before the keyboard is hidden.
        changePasswordFieldBackground(false);
        changeEmailFieldBackground(false);

        FragmentActivity fragmentActivity = getActivity();
        // getActivity is null when the fragment is detached. This can happen because the presenter
        // calls back after a delay.
        if (fragmentActivity != null) {
            LayoutUtils.hideSoftKeyboard(fragmentActivity);
        }
    }

    @Override
    public void changeEmailFieldBackground(boolean hasFocus) {
        // The flavor supplies a pair of drawable ids: the first for the focused state and the
        // second for the unfocused one. A null pair means the flavor has no custom input style, so
        // the background is left as it is.
        Pair<Integer, Integer> drawableIds = FlavorConfigurator.Companion.configuration().loginScreenCustomInputStyleDrawables();
        if (drawableIds != null)
            emailInputLayout.setBackground(ContextCompat.getDrawable(requireContext(), hasFocus ? drawableIds.component1() : drawableIds.component2()));
    }

    @Override
    public void changePasswordFieldBackground(boolean hasFocus) {
        Pair<Integer, Integer> drawableIds = FlavorConfigurator.Companion.configuration().loginScreenCustomInputStyleDrawables();
        if (drawableIds != null)
            passwordInputLayout.setBackground(ContextCompat.getDrawable(requireContext(), hasFocus ? drawableIds.component1() : drawableIds.component2()));
    }

    @Override
    public void close() {
        // The keyboard is hidden first so it does not stay open over the previous screen after
        // goBack.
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
    public void processSuccessfulLogin(@NonNull final User user) {
        Timber.d("attemptLogin SuccessfulLogin %s", user);

        // requireActivity throws if the fragment is detached. The MainViewModel is scoped to the
        // activity, so other screens in the same activity share it.
        final FragmentActivity fragmentActivity = requireActivity();
        final MainViewModel mainViewModel = new ViewModelProvider(fragmentActivity).get(MainViewModel.class);
        // The user is stored before MainViewModel is flagged, so anything that reacts to the
        // refresh flag can already read the new user.
        App.getComponent().getDataModule().getUserRepository().setCurrentUser(user);

        mainViewModel.updateRefreshUserSettings(true);

        // Only a login started from the bookmark paywall posts the bookmark menu title, which
        // falls back to an empty string. Any other login skips this.
        if (getArguments() != null && getArguments().getBoolean(IS_FROM_BOOK_MARK_VIA_PAYWALL)) {
            String bookmarksMenuTitle = getArguments().getString(BOOKMARKS_MENU_TITLE, "");
            mainViewModel.getUserLoggedInViaBookMark().postValue(bookmarksMenuTitle);
        }

        // Every successful login ends by leaving this screen.
        close();
    }

    @Override
    public void showError(@Nullable final Throwable throwable) {
        Timber.d(throwable);
        // The throwable is only logged. The visible message is always the configured or default
        // login error text.
        final Animation animation = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_in);
        // The container is made visible before the slide-in starts, so the animation is drawn.
        loginErrorContainer.setVisibility(View.VISIBLE);
        loginErrorContainer.startAnimation(animation);
    }

    @Override
    public void hideError() {
        final Animation animation = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_out);
        loginErrorContainer.startAnimation(animation);
        loginErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(final View view) {
        // Every registered view sends its id and its tag. The tag holds a URL only for the
        // registration and forgot-password areas.
        presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        presenter.onFocusChanged(view.getId(), hasFocus);
    }

    private void setTitle(@Nullable final String title) {
        String titleText = title;
        // The null check runs on the copy and the emptiness check on the parameter. Both hold the
        // same value, so a null or empty title falls back to the default resource.
        if (null == titleText || title.isEmpty()) {
            titleText = getString(R.string.login_default_title);
        }
        loginTitle.setText(titleText);
    }

    private void setEmailHint(@Nullable final String emailHint) {
        String hintText = emailHint;
        if (null == hintText || emailHint.isEmpty()) {
            hintText = getString(R.string.email_hint_text);
        }
        emailInputLayout.setHint(hintText);
    }

    private void setLoginErrorText(@Nullable final String errorText) {
        String errorLoginText = errorText;
        if (null == errorLoginText || errorText.isEmpty()) {
            errorLoginText = getString(R.string.login_default_error_text);
        }
        loginError.setText(errorLoginText);
    }

    private void setStyles(final FirebaseStyleLoginView styles) {
        // styles is dereferenced without a check here, so draw relies on the configuration
        // providing a style object.
        loginRootView.setBackgroundColor(LayoutUtils.parseColor(styles.backgroundColor));
        ConfigUtils.setFirebaseItemStyle(loginTitle, styles.headline);
        setForgotPasswordButtonStyles(styles.forgotPasswordButton);
        setTextFieldStyles(styles.textField, styles.passwordSecureImageTintColor);
        // The error background is changed only when a color is configured. Otherwise the layout's
        // own background stays.
        if (styles.errorViewBackground != null)
            loginErrorContainer.setBackgroundColor(LayoutUtils.parseColor(styles.errorViewBackground));
        ConfigUtils.setFirebaseItemStyle(loginError, styles.errorViewMessage);
    }

    private void setForgotPasswordButtonStyles(FirebaseStyleLoginViewForgotPasswordButton forgotPasswordButton) {
        forgottenPasswordArea.setBackgroundColor(LayoutUtils.parseColor(forgotPasswordButton.backgroundColor));
        ConfigUtils.setFirebaseItemStyle(forgottenPasswordArea, forgotPasswordButton.title);
    }

    private void setTextFieldStyles(FirebaseStyleLoginViewTextField textField, String passwordSecureImageTintColor) {
        // A '#' is added when the stored color lacks one, for example "1A1A1A" becomes "#1A1A1A".
        // A value that already contains '#' is used as it is.
        String backgroundColor = textField.backgroundColor.contains("#") ? textField.backgroundColor : "#" + textField.backgroundColor;
        email.setBackgroundColor(LayoutUtils.parseColor(backgroundColor));
        password.setBackgroundColor(LayoutUtils.parseColor(backgroundColor));

        email.setHintTextColor(LayoutUtils.parseColor(textField.placeHolderText.color));
        ConfigUtils.setFirebaseItemStyle(email, textField.text);

        password.setHintTextColor(LayoutUtils.parseColor(textField.placeHolderText.color));
        ConfigUtils.setFirebaseItemStyle(password, textField.text);

        if (passwordSecureImageTintColor != null && !passwordSecureImageTintColor.isEmpty()) {
            @ColorInt int passwordSecureImageTintColorInt = LayoutUtils.parseColor(passwordSecureImageTintColor);

            // The same color is repeated for all four states, so the end icon tint stays the same
            // whether the field is enabled, disabled, unchecked or pressed.
            @ColorInt int[] colors = new int[]{
                    passwordSecureImageTintColorInt,
                    passwordSecureImageTintColorInt,
                    passwordSecureImageTintColorInt,
                    passwordSecureImageTintColorInt
            };
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_pressed}
            };
            ColorStateList myColorStateList = new ColorStateList(states, colors);
            // The tint is applied to the end icons of both the password and email layouts, and
            // only when a non-empty tint color is configured.
            passwordInputLayout.setEndIconTintList(myColorStateList);
            emailInputLayout.setEndIconTintList(myColorStateList);
        }
    }


}
