/*
 * Shows the profile screen for users who are not logged in, with a headline, a badge, a
 * description, a benefits list and a login button, all texted and styled from configuration. The
 * presenter is created in onCreate and attached in onStart. Attaching builds a view model and
 * calls draw at once, and draw fills the widgets found in onCreateView, so those widgets must
 * exist before onStart. Login button taps are forwarded to the presenter as a Clickable, and the
 * presenter calls back openLoginFragment.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.notloggedin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinitionNotLoggedIn;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileNotLoggedInViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.login.LoginFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

/**
 * Fragment for MyProfileNotLoggedIn.
 */
public class MyProfileNotLoggedInFragment extends BaseFragment implements MyProfileNotLoggedInView, View.OnClickListener {

    public static final String TAG = "MyProfileNotLoggedInFragment";
    private MyProfileNotLoggedInPresenter presenter;

    /**
     * Assigned in onCreateView and used by draw; they stay null until the layout is inflated.
     */
    private TextView headline, badge, description, benefits;
    private Button loginButton;

    public static Fragment newInstance() {
        return new MyProfileNotLoggedInFragment();
    }

    public MyProfileNotLoggedInFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new MyProfileNotLoggedInPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_myprofile_not_logged_in, container, false);

        headline = view.findViewById(R.id.my_profile_not_logged_in_headline);
        badge = view.findViewById(R.id.my_profile_not_logged_in_badge);
        description = view.findViewById(R.id.my_profile_not_logged_in_description);
        benefits = view.findViewById(R.id.my_profile_not_logged_in_benefits);
        loginButton = view.findViewById(R.id.my_profile_not_logged_login_button);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        TrackingUtils.trackScreenView("MyProfileNotLoggedInScreen");

        // The listener is set only while the fragment is resumed and is removed again in onPause,
        // so taps are never forwarded while paused.
        loginButton.setOnClickListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
    }


    @Override
    public void onPause() {

        loginButton.setOnClickListener(null);

        super.onPause();
    }


    @Override
    public void onStop() {
        // The presenter's detach is empty, so its view reference stays set; the next onStart
        // attaches again and redraws the whole screen.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(MyProfileNotLoggedInViewModel viewModel) {
        // Styles are applied first and texts second. When the not-logged-in definition is null,
        // setConfigs skips every text, but the styles are still applied.
        setStyles(viewModel.configAndStyles);
        setConfigs(viewModel.configAndStyles.getFirebaseConfigUserAccountDefinitionNotLoggedIn());
    }

    @Override
    public void openLoginFragment() {
        //open Login
        LoginFragment loginFragment = new LoginFragment();
        // createExtras(false) becomes the login fragment's arguments, and showing it is left to
        // the host activity's bottom-in transition method.
        loginFragment.setArguments(LoginFragment.createExtras(false));
        this.naActivity().openFragmentBottomInBottomOut(loginFragment);
    }

    /**
     * Each text view gets its own item style from the not-logged-in style block, while the
     * button's style comes from the separate buttons block.
     */
    private void setStyles(ConfigurationManager.MyAccountNotLoggedInConfig myAccountNotLoggedInConfig) {

        ConfigUtils.setFirebaseItemStyle(headline, myAccountNotLoggedInConfig.getFirebaseStyleUserAccountNotLoggedIn().headline);
        ConfigUtils.setFirebaseItemStyle(badge, myAccountNotLoggedInConfig.getFirebaseStyleUserAccountNotLoggedIn()
                .firebaseStyleBadge.title);
        ConfigUtils.setFirebaseItemStyle(description, myAccountNotLoggedInConfig.getFirebaseStyleUserAccountNotLoggedIn().description);
        ConfigUtils.setFirebaseItemStyle(benefits, myAccountNotLoggedInConfig.getFirebaseStyleUserAccountNotLoggedIn().text);
        //The login button is a primary button
        ConfigUtils.setFirebaseItemStyle(loginButton, myAccountNotLoggedInConfig.getFirebaseStyleButtons().primaryButton);
    }

    private void setConfigs(FirebaseConfigUserAccountDefinitionNotLoggedIn firebaseConfigUserAccountDefinitionNotLoggedIn) {
        if (firebaseConfigUserAccountDefinitionNotLoggedIn != null) {
            // The benefit list becomes one text with each entry on its own line. If the definition
            // is null, this whole block is skipped and the layout's own texts remain.
            String  benefitText = presenter.getBenefitsAsString(firebaseConfigUserAccountDefinitionNotLoggedIn.benefits);
            benefits.setText(benefitText);
            headline.setText(firebaseConfigUserAccountDefinitionNotLoggedIn.headlineText);
            badge.setText(firebaseConfigUserAccountDefinitionNotLoggedIn.badgeText);
            description.setText(firebaseConfigUserAccountDefinitionNotLoggedIn.description);
            loginButton.setText(firebaseConfigUserAccountDefinitionNotLoggedIn.loginButtonText);
        }
    }

    @Override
    public void onClick(View v) {
        // The presenter dispatches on the view id, so only a click carrying the login button id
        // leads anywhere.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }
}
