/*
 * Shows the screen that asks the user to update the app and sends them to the store. onCreateView
 * inflates the layout and creates the presenter; onStart attaches the fragment, which makes the
 * presenter build a view model and call draw at once, and onStop detaches it. The button listener
 * is set in onResume and removed in onPause, so clicks reach the presenter only while the fragment
 * is resumed, and the presenter answers the button click by calling openPlayStore.
 */
package de.fenrevia.funke_newsapp.presentation.page.updateapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleModelView;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.updateapp.UpdateAppViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

public class UpdateAppFragment extends BaseFragment implements UpdateAppView, View.OnClickListener {

    private UpdateAppPresenter presenter;

    private Button openPlayStoreButton;
    private TextView updateAppTitle;
    private TextView updateDescription;
    private View rootView;

    public static UpdateAppFragment newInstance() {
        return new UpdateAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_update_app, container, false);
        openPlayStoreButton = rootView.findViewById(R.id.update_app_button);
        updateAppTitle = rootView.findViewById(R.id.update_app_title);
        updateDescription = rootView.findViewById(R.id.update_app_description);
        // A new presenter is made each time the view is created, and it must exist before onStart
        // calls attach.
        presenter = new UpdateAppPresenter();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen is tracked again.
        TrackingUtils.trackScreenView("UpdateAppScreen");
        openPlayStoreButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // attach draws synchronously, so the views found in onCreateView must already be assigned.
        presenter.attach(this);
    }

    @Override
    public void onPause() {
        openPlayStoreButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(UpdateAppViewModel updateAppViewModel) {
        updateAppTitle.setText(updateAppViewModel.title);
        updateDescription.setText(updateAppViewModel.description);
        setStyles(updateAppViewModel.style);

        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        // The plain background colour is set only when the app's Firebase style lacks a
        // force-update gradient; if any link from the data holder down to the colors list is null,
        // the view model's background colour is used.
        if (firebaseDataHolder == null || firebaseDataHolder.style == null || firebaseDataHolder.style.forceUpdateView == null || firebaseDataHolder.style.forceUpdateView.backgroundGradient == null || firebaseDataHolder.style.forceUpdateView.backgroundGradient.colors == null) {
            rootView.setBackgroundColor(LayoutUtils.parseColor(updateAppViewModel.style.backgroundColor));
        }
    }

    @Override
    public void openPlayStore() {
        // getActivity returns null when the fragment is not attached, and then nothing is opened.
        Context context = getActivity();

        if (context != null) {
            String appPackageName = context.getPackageName();
            try {
                // Tries the market: scheme first; if no app handles it, the
                // ActivityNotFoundException leads to the web store page for the same package name.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passes only the view id and tag, so the presenter decides by id without holding views.
        Clickable clickable = new Clickable(v.getId(), v.getTag());
        presenter.onClick(clickable);
    }

    /**
     * Applies the headline style to the title and the text style to the description.
     */
    private void setStyles(FirebaseStyleModelView styleModelView) {
        ConfigUtils.setFirebaseItemStyle(updateAppTitle, styleModelView.headline);
        ConfigUtils.setFirebaseItemStyle(updateDescription, styleModelView.text);
    }
}
