/*
 * Dialog fragment that shows a product's title, short description and full description, styled
 * from the remote paywall config. newInstance stores the three texts in the arguments, onCreate
 * hands them to a DetailedInfoPresenter, onCreateView caches the views and onViewCreated applies
 * styles. The presenter is attached in onStart, where it draws at once, and detached in onStop.
 * Click listeners exist only between onResume and onPause, and they forward clicks to the
 * presenter, which can call close to pop the back stack.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases.detailedinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePaywall;
import de.fenrevia.funke_newsapp.presentation.model.purchase.detailedinfo.DetailedInfoViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

public class DetailedInfoFragment extends DialogFragment implements View.OnClickListener, DetailedInfoView {
    public static final String TAG = "DetailedInfoFragment";
    private final static String TITLE = "title";
    private final static String DESCRIPTION = "description";
    private final static String FULL_DESCRIPTION = "fullDescription";

    private DetailedInfoPresenter presenter;
    private View rootView;
    private ImageView closeArea;
    private View detailedInfoCurtain;
    private TextView detailedInfoTitle, detailedInfoDecription, detailedInfoFullDecription;
    private LinearLayout detailedInfoContainer, detailedInfoFullDescriptionContainer;

    /**
     * The texts go into the argument Bundle rather than fields so they are still there when the
     * system recreates the fragment.
     */
    public static DetailedInfoFragment newInstance(String title, String fullText, String detailedText) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, fullText);
        args.putString(FULL_DESCRIPTION, detailedText);
        DetailedInfoFragment fragment = new DetailedInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment was made by newInstance; a missing key
        // yields a null text.
        presenter = new DetailedInfoPresenter(
                getArguments().getString(TITLE),
                getArguments().getString(DESCRIPTION),
                getArguments().getString(FULL_DESCRIPTION));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_detailed_info, container, false);

        closeArea = rootView.findViewById(R.id.detailed_info_close_area);
        detailedInfoCurtain = rootView.findViewById(R.id.detailed_info_curtain);
        detailedInfoTitle = rootView.findViewById(R.id.detailed_info_title);
        detailedInfoDecription = rootView.findViewById(R.id.detailed_info_short_description);
        detailedInfoFullDecription = rootView.findViewById(R.id.detailed_info_full_description);
        detailedInfoContainer = rootView.findViewById(R.id.detailed_info_container);
        detailedInfoFullDescriptionContainer = rootView.findViewById(R.id.detailed_info_full_description_container);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Styles are applied here because setStyles needs rootView and the text views cached in
        // onCreateView.
        ConfigurationManager.PaywallStylesConfig configuration = ConfigurationManager.createPaywallStylesConfig();
        setStyles(configuration);
    }

    private void setStyles(ConfigurationManager.PaywallStylesConfig configuration) {
        // Any exception while reading or applying a style is printed and skipped; styles set
        // before the failing line stay applied.
        try {
            FirebaseStylePaywall paywallStyles = configuration.getStyle();
            rootView.setBackgroundColor(LayoutUtils.parseColor(paywallStyles.backgroundColor));
            ConfigUtils.setFirebaseItemStyle(detailedInfoTitle, paywallStyles.infoOverlay.title);
            ConfigUtils.setFirebaseItemStyle(detailedInfoDecription, paywallStyles.infoOverlay.description);
            ConfigUtils.setFirebaseItemStyle(detailedInfoFullDecription, paywallStyles.infoOverlay.text);

            // init dynamic styles
            detailedInfoFullDescriptionContainer.setBackgroundColor(LayoutUtils.parseColor(paywallStyles.infoOverlay.backgroundColorBox2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the dialog records another screen view.
        TrackingUtils.trackScreenView("DetailedInfoScreen");

        closeArea.setOnClickListener(this);
        detailedInfoCurtain.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching in onStart means the views from onCreateView already exist when the presenter
        // draws right away.
        presenter.attach(this);
    }

    @Override
    public void onPause() {
        // Listeners are removed before super.onPause so no click reaches the presenter while the
        // fragment is not in the foreground.
        closeArea.setOnClickListener(null);
        detailedInfoCurtain.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // The view id decides the presenter's action; the tag is passed along but not read by
        // DetailedInfoPresenter.
        presenter.onClick(new Clickable(view.getId(), view.getTag()));

    }

    @Override
    public void close() {
        FragmentManager fm = getParentFragmentManager();
        if (null != fm) {
            // Pops the top back stack entry only when a DetailedInfoFragment is found under TAG;
            // if none is found, close does nothing.
            Fragment fragment = fm.findFragmentByTag(DetailedInfoFragment.TAG);
            if (fragment instanceof DetailedInfoFragment) {
                fm.popBackStack();
            }
        }
    }

    @Override
    public void draw(DetailedInfoViewModel detailedInfoViewModel) {
        detailedInfoTitle.setText(detailedInfoViewModel.title);
        detailedInfoDecription.setText(detailedInfoViewModel.description);
        detailedInfoFullDecription.setText(detailedInfoViewModel.fullDescription);
    }
}
