/*
 * Shows a full-screen no-connection message with a retry button. Its texts and colours come from
 * the Firebase data holder, with an optional flavor-specific button style on top. All rendering
 * happens once in onCreateView; the presenter's attach only calls the empty draw. A retry tap,
 * listened for only between onResume and onPause, goes through the presenter back to
 * reloadMainScreen. That method does nothing while the network is unavailable; otherwise it
 * restarts the activity or asks MainActivity to show the main fragment, depending on a fragment
 * argument.
 */
package de.fenrevia.funke_newsapp.presentation.page.noconnection;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigurationNoConnection;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleNoConnectionView;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.NetUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

/**
 * Fragment for rendering no connection errors.
 */
public class NoConnectionFragment extends Fragment implements View.OnClickListener, NoConnectionView {
    /**
     * Argument key under which getCaller reads back the caller string.
     */
    public static final String CALLER = "caller";


    private NoConnectionPresenter presenter;
    private Button errorButton;

    FirebaseConfigurationNoConnection viewConfig;
    FirebaseStyleNoConnectionView viewStyle;

    public static NoConnectionFragment newInstance() {
        return new NoConnectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new NoConnectionPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_no_connection, container, false);

        TextView errorMessage = view.findViewById(R.id.error_message);
        errorButton = view.findViewById(R.id.error_button);
        View rootContainerView = view.findViewById(R.id.rootContainerView);


        this.viewConfig = App.getFirebaseDataHolder().config.noConnectionSetting;
        this.viewStyle = App.getFirebaseDataHolder().style.noConnectionView;

        // Config and style are applied separately, each only when present, so a missing block
        // leaves the layout's own texts or styling in place.
        if (this.viewConfig != null) {
            errorMessage.setText(viewConfig.description);
            errorButton.setText(viewConfig.retryButtonText);
        }
        if (this.viewStyle != null) {
            ConfigUtils.setFirebaseItemStyle(errorMessage, viewStyle.description);
            rootContainerView.setBackgroundColor(LayoutUtils.parseColor(viewStyle.backgroundColor));
            ConfigUtils.setFirebaseItemStyle(errorButton, App.getFirebaseDataHolder().style.buttons.primaryButton);
        }

        // This runs after the Firebase styling, so for flavors that enable it, the text colour and
        // typeface set here replace any set above.
        if (FlavorConfigurator.Companion.configuration().noConnectionScreenUseCustomStyle()) {
            errorButton.setTextColor(getResources().getColor(R.color.no_connection_error_button_text_color));
            errorButton.setTypeface(LayoutUtils.getTypeface("MoristonPersonal-SemiBold", getContext()));
        }

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingUtils.trackScreenView("NoConnectionScreen");

        errorButton.setOnClickListener(this);
    }


    @Override
    public void onPause() {

        errorButton.setOnClickListener(null);

        super.onPause();
    }


    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }


    @Override
    public void draw() {

    }

    @Override
    public void onClick(View v) {
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }

    @Override
    public void reloadMainScreen() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Without a network the tap is ignored and this screen stays. The host activity must
            // be a MainActivity, since getActivity is cast to it.
            if (NetUtils.isNetworkAvailable(mainActivity)) {
                Bundle extra = getArguments();
                // A missing key and a false value both take the normal route back to the main
                // fragment; only a true should_restart_app triggers a restart.
                if (extra != null && extra.containsKey("should_restart_app") &&
                        extra.getBoolean("should_restart_app")) {
                    restartApp();
                } else {
                    mainActivity.openMainFragmentFromNoConnectionFragment();
                }
            }
        }
    }

    private void restartApp() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // The activity's current intent is read before the activity is finished and is then
            // started again. The app therefore relaunches with that same intent after the
            // application component has been removed.
            App.removeApplicationComponentForAppRestart();
            Intent launchIntent = mainActivity.getIntent();
            getActivity().finish();
            startActivity(launchIntent);
        }
    }

    public String getCaller() {
        // Returns null when the fragment has no arguments or when nothing is stored under CALLER.
        return getArguments() != null ? getArguments().getString(NoConnectionFragment.CALLER) : null;
    }
}
