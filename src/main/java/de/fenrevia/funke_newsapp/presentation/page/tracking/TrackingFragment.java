/*
 * Shows the tracking consent screen and turns the user's choices into stored consent. A
 * TrackingPresenter is created in onCreate and attached in onStart; attaching loads the sections
 * and systems and hands them back through setData to the TrackingAdapter, and onStop detaches it
 * again. Every switch change comes back to onCheckedChanged and goes straight to the presenter.
 * Two argument flags pick the mode: either onboarding flag shows save and accept-all buttons and
 * hides the close button, while plain use shows only the close button. A footer text of the form
 * prefix [label](target) becomes a styled link that opens the target.
 */
package de.fenrevia.funke_newsapp.presentation.page.tracking;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleCleverpushTerms;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePaywall;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.lib.ui.CustomTypefaceSpan;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TextViewUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

import timber.log.Timber;

public class TrackingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, TrackingView, View.OnClickListener {

    /**
     * Argument flag for onboarding; saving then starts tracking setup unless the flavor uses a
     * consent manager, and unwinds to MainFragment.
     */
    public static final String KEY_IS_ONBOARDING = "is_onboarding";
    private boolean isOnboarding = false;
    /**
     * Argument flag for the tracking-only onboarding step; saving just goes back one screen.
     */
    public static final String KEY_IS_ONBOARDING_TRACKING_ONLY = "is_onboarding_tracking_only";
    private boolean isOnboardingTrackingOnly = false;
    private View rootView;
    private FrameLayout trackingContainer;
    private TextView title;
    private TextView description;

    private TextView more_infos1;
    private View closeButton;
    private TrackingAdapter adapter;
    private TrackingPresenter presenter;

    /**
     * Footer link target taken from the round brackets of the footer text; it stays null when the
     * footer does not match, and a link tap then does nothing.
     */
    private String link;

    /**
     * Runs the delayed accept-all save on the main thread; its callbacks are cleared in
     * onDestroyView, so the save never runs after the view is gone.
     */
    private final Handler saveHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the footer text: startText in regular weight, followed by linkText in bold,
     * underlined and, when the style data allows, in the configured link color. Both fonts are
     * loaded from assets on every call. Span ends are the string lengths, so an empty string
     * yields an empty span.
     */
    private CharSequence getLinkStyle(TextView textView, String startText, String linkText) {
        Typeface typefaceRegular = Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_regular.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_bold.ttf");

        int startLength = startText.length();
        int linkLength = linkText.length();

        Spannable startSpan = new SpannableStringBuilder(startText);
        startSpan.setSpan(new CustomTypefaceSpan("", typefaceRegular, 1f / 12f), 0, startLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable linkSpan = new SpannableStringBuilder(linkText);
        linkSpan.setSpan(new CustomTypefaceSpan("", typefaceBold, 1f / 12f), 0, linkLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkSpan.setSpan(new UnderlineSpan(), 0, linkLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        try {
            final FirebaseStylePaywall paywallStyle = App.getFirebaseDataHolder().style.paywall;
            // Prefers the paywall's privacyLink style and falls back to its infoText style when
            // privacyLink is null.
            final FirebaseStyleItem privacyLink = paywallStyle.privacyLink != null ? paywallStyle.privacyLink : paywallStyle.infoText;
            linkSpan.setSpan(new ForegroundColorSpan(LayoutUtils.parseColor(privacyLink.linkColor)), 0, linkLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The size is set in sp on the view itself, not through a span.
        textView.setTextSize(12f);
        return TextUtils.concat(startSpan, linkSpan);
    }

    /**
     * Called by the save button and by the delayed accept-all save. With neither onboarding flag
     * set it does nothing; if both were set, only the onboarding branch runs.
     */
    private void onSaveSelected() {
        if (isOnboarding) {
            if (!FlavorConfigurator.Companion.configuration().useConsentManager()) {
                App.getApplication().initTracking(getContext());
            }
            naActivity().popToFragment(MainFragment.class.getName());
        } else if (isOnboardingTrackingOnly) {
            naActivity().goBack();
        }
    }

    /**
     * Applies the configured texts and styles to the title, description and footer; it runs from
     * onViewCreated, after onCreateView has looked up the views.
     */
    private void setUpViews(ConfigurationManager.TrackingConfig trackingConfig) {

        rootView.setBackgroundColor(LayoutUtils.parseColor(trackingConfig.getStyleModelView().backgroundColor));

        title.setText(trackingConfig.getTextTrackingTitle());
        FirebaseStyleItem headlineStyleModelView = trackingConfig.getStyleModelView().headline;
        FirebaseStyleItem selectionViewDescription = App.getFirebaseDataHolder().style.selectionView.description;

        Bundle arguments = getArguments();
        // This local shadows the field but reads the same argument, so it holds the same value the
        // field got in onCreateView.
        final boolean isOnboarding = arguments != null && arguments.getBoolean(KEY_IS_ONBOARDING, false);

        // During onboarding the title uses the selection view's description style unless the
        // flavor asks for the default style; otherwise it uses the headline style.
        FirebaseStyleItem titleStyle = isOnboarding && !FlavorConfigurator.Companion.configuration().trackingScreenUseDefaultTitleStyle()
                ? selectionViewDescription
                : headlineStyleModelView;

        ConfigUtils.setFirebaseItemStyle(title, titleStyle);
        this.description.setText(trackingConfig.getTextTrackingDesciption());
        ConfigUtils.setFirebaseItemStyle(this.description, trackingConfig.getStyleModelView().text);

        // Group 1 is the text before the first '[', group 2 the text inside the brackets, and
        // group 3 the text inside the next round brackets. For example, 'Read our
        // [policy](target)' gives 'Read our ', 'policy' and 'target'. When nothing matches, the
        // footer view keeps its inflated text.
        Pattern pattern = Pattern.compile("([^\\[]*)\\[([^\\]]*)\\][^(]*\\(([^)]*)\\)");
        Matcher matcher = pattern.matcher(trackingConfig.getTextTrackingFooter());
        if (matcher.find()) {
            String linkString = matcher.group(2);
            String infoString = matcher.group(1);
            link = matcher.group(3);

            if (infoString != null && linkString != null) {

                // This local Pair shadows the link field, so the click code reaches the URL
                // through TrackingFragment.this.link. The click tags more_infos1 with the URL and
                // forwards to onClick, so it is handled the same way as a direct tap on that view.
                Pair<String, View.OnClickListener> link = TextViewUtils.Companion.getLinkPair(linkString, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingFragment.this.more_infos1.setTag(TrackingFragment.this.link);
                        TrackingFragment.this.onClick(TrackingFragment.this.more_infos1);
                        Timber.d("Link clicked %s", TrackingFragment.this.link);
                    }
                });

                more_infos1.setText(getLinkStyle(more_infos1, infoString, linkString));
                TextViewUtils.Companion.makeLinks(more_infos1, link);
            }
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        String platformId = (String) buttonView.getTag();

        if (platformId != null && !platformId.isEmpty()) {
            presenter.setTrackingEnabled(platformId, isChecked);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.more_infos1) {
            if (link != null) {
                if (FlavorConfigurator.Companion.configuration().openPrivacyLinkInternally()) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("title", "Datenschutz");
                    bundle.putString("url", link);
                    final WebsiteFragment privacyFragment = new WebsiteFragment();
                    privacyFragment.setArguments(bundle);
                    naActivity().openFragmentBottomInBottomOut(privacyFragment);
                } else {
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                }
            }
        } else {
            naActivity().goBack();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before onCreateView, so every later view callback
        // can use it.
        presenter = new TrackingPresenter(App.getComponent().getDataModule().getTrackingRepository());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tracking, container, false);

        trackingContainer = rootView.findViewById(R.id.tracking_container);
        title = rootView.findViewById(R.id.title);
        closeButton = rootView.findViewById(R.id.closeButton);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclelist);
        more_infos1 = rootView.findViewById(R.id.more_infos1);
        description = rootView.findViewById(R.id.description);
        Button btnSave = rootView.findViewById(R.id.btnSave);
        Button btnAddAllAndSave = rootView.findViewById(R.id.btnAddAllAndSave);
        View vTopBar = rootView.findViewById(R.id.vTopBar);

        final FirebaseStyle style = App.getFirebaseDataHolder().style;

        Bundle arguments = getArguments();
        // Without arguments both flags stay false, which gives the plain mode with only the close
        // button.
        isOnboarding = arguments != null && arguments.getBoolean(KEY_IS_ONBOARDING, false);
        isOnboardingTrackingOnly = arguments != null && arguments.getBoolean(KEY_IS_ONBOARDING_TRACKING_ONLY, false);


        if (isOnboarding || isOnboardingTrackingOnly) {
            final FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            final FirebaseStyleCleverpushTerms cleverpushTermsStyle = style.cleverpushTermsStyle;
            btnSave.setVisibility(View.VISIBLE);
            btnAddAllAndSave.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);

            btnAddAllAndSave.setBackgroundColor(LayoutUtils.parseColor(style.tabbar.selectedTintColor));
            ConfigUtils.setFirebaseItemStyle(btnSave, cleverpushTermsStyle.secondaryButton);
            ConfigUtils.setFirebaseItemStyle(btnAddAllAndSave, style.buttons.primaryButton);

            btnSave.setText(firebaseDataHolder.config.firebaseCleverPushSettings.cleverPushTermsSecondaryButtonTitle);
            btnAddAllAndSave.setText(firebaseDataHolder.config.firebaseCleverPushSettings.cleverPushTermsButtonTitle);

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveSelected();
                }
            });

            btnAddAllAndSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled at once so repeated taps cannot queue several saves; it is not
                    // enabled again here, because the save navigates away in both onboarding
                    // modes.
                    view.setEnabled(false);

                    // Turns on every id in the presenter's fixed platform list, whether or not it
                    // appears in the configured sections, then reloads so the switches show the
                    // new states before the save.
                    ArrayList<String> availableTrackingPlatforms = presenter.getTrackingPlatforms();
                    for (String platform : availableTrackingPlatforms) {
                        presenter.setTrackingEnabled(platform, true);
                    }
                    presenter.load();

                    // save after a short delay
                    saveHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 500 ms later on the main thread. It is cancelled when the
                            // view is destroyed.
                            onSaveSelected();
                        }
                    }, 500);
                }
            });

            vTopBar.setBackgroundColor(Color.WHITE);
        } else {
            btnSave.setVisibility(View.GONE);
            btnAddAllAndSave.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }


        // Adds 4 px of extra spacing between title lines and keeps the line-height multiplier at
        // 1.
        title.setLineSpacing(4f, 1f);

        // The fragment itself is the shared checked-change listener for all rows.
        adapter = new TrackingAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);



        // Under consent policy 1, opening this screen marks the consent as seen; the write is
        // synchronous, so the flag is stored before the view is returned.
        if (FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy() == 1) {
            App.getComponent().getDataModule().getSharedPreferencesModule()
                    .putBooleanSynchronously("key_cleverpush_consent_seen", true);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        // The close listener is only set while the fragment is resumed, so taps during transitions
        // do nothing.
        closeButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("TrackingScreen");
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching triggers load, which fills the adapter created in onCreateView; load needs an
        // attached view, so calls to it belong between onStart and onStop.
        presenter.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The configuration is built each time the view is created, so a recreated view gets the
        // current texts.
        ConfigurationManager.TrackingConfig trackingConfig = ConfigurationManager.createTrackingConfig();
        setUpViews(trackingConfig);
    }

    @Override
    public void onDestroyView() {
        saveHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void setData(List<Object> data) {
        // Receives the flat header-and-item list that the presenter builds in load.
        adapter.setData(data);
    }

}
