/*
 * Drives the push-channel selection screen as a passive view that inflates the layout, builds a
 * NotificationPresenter and forwards button clicks to it, while the presenter calls back into
 * draw, initUI, itemAtPositionChanged, confirm and close. The presenter is attached in onStart and
 * detached in onStop, and the click listeners are set in onResume and cleared in onPause, so
 * clicks reach the presenter only while the screen is resumed. Whether the screen is the
 * onboarding step comes from the "title" argument and decides where doConfirm navigates. Each
 * resume also checks whether the OS allows notifications and, if not, hides the channel list
 * behind a configurable hint that opens the app's notification settings.
 */
package de.fenrevia.funke_newsapp.presentation.page.notification;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.PushUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

/**
 * Serves as the NotificationView for the presenter and as the single click listener for the
 * confirm, skip and close buttons.
 */
public class NotificationFragment
        extends BaseFragment
        implements NotificationView, View.OnClickListener {

    /**
     * Created in onCreateView, so it exists before onStart attaches it.
     */
    private NotificationPresenter presenter;
    /**
     * Built lazily by initList on the first draw call.
     */
    private NotificationAdapter adapter;

    private Button confirmArea;
    private Button skipArea;
    private RecyclerView recyclerView;
    private TextView description;
    private View closeButton;
    private ProgressBar progressBar;
    private TextView tvPushNotificationsDisabledTitle;
    private TextView tvPushNotificationsDisabledSubtitle;

    /**
     * Outside onboarding this goes back one step. During onboarding it pops the back stack to
     * MainFragment whatever cleverPushConsentPolicy returns, because both onboarding branches make
     * the same call.
     */
    private void doConfirm() {
        if (presenter.isOnboarding()
                && FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy() == 1) {
            naActivity().popToFragment(MainFragment.class.getName());
        } else if (!presenter.isOnboarding()) {
            naActivity().goBack();
        } else {
            naActivity().popToFragment(MainFragment.class.getName());
        }
    }

    private void hideProgresBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs only from draw, and only while the RecyclerView has no adapter, so repeated draws reuse
     * one adapter.
     */
    private void initList() {
        FragmentActivity activity = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter(presenter, getContext());

        recyclerView.setAdapter(adapter);
    }

    private void setData(final NotificationViewModel viewModel) {
        adapter.setData(viewModel, presenter);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
     * setCornerRadius takes pixels, so 12 is not scaled by screen density.
     */
    private void setStyles(final NotificationViewModel viewModel) {
        ConfigUtils.setFirebaseItemStyle(description, viewModel.styleSelectionView.description);
        ConfigUtils.setFirebaseItemStyle(confirmArea, viewModel.styleButtons.primaryButton);
        ConfigUtils.setFirebaseItemStyle(skipArea, viewModel.styleButtons.secondaryButton);

        if (FlavorConfigurator.Companion.configuration().notificationFragmentCustomizeBackground()) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(12);
            shape.setColor(Color.parseColor(viewModel.styleButtons.primaryButton.backgroundColor));
            confirmArea.setBackground(shape);
        }
    }

    /**
     * The hint is used only when both title and subtitle are configured and non-empty. Otherwise
     * both texts are hidden and the list's visibility is left as it was. Any exception here, such
     * as a missing style entry, is printed and swallowed, leaving the views partly updated.
     */
    private void setupNotificationsAvailabilityMessaging() {
        try {
            FirebaseConfigCleverPush firebaseCleverPushSettings = App.getFirebaseDataHolder().config.firebaseCleverPushSettings;
            if (firebaseCleverPushSettings != null && firebaseCleverPushSettings.pushDisabledTitle != null && !firebaseCleverPushSettings.pushDisabledTitle.isEmpty() && firebaseCleverPushSettings.pushDisabledSubtitle != null && !firebaseCleverPushSettings.pushDisabledSubtitle.isEmpty()) {
                tvPushNotificationsDisabledTitle.setText(firebaseCleverPushSettings.pushDisabledTitle);
                tvPushNotificationsDisabledSubtitle.setText(firebaseCleverPushSettings.pushDisabledSubtitle);

                boolean isNotificationEnabledInOS = areNotificationsEnabled();
                // When the OS blocks notifications, the channel list is pointless, so it is hidden
                // and the subtitle becomes a link to the settings screen.
                if (!isNotificationEnabledInOS) {
                    recyclerView.setVisibility(View.GONE);
                    tvPushNotificationsDisabledSubtitle.setOnClickListener((view) -> {
                        // FLAG_ACTIVITY_NEW_TASK opens the system notification settings for this
                        // package in its own task.
                        startActivity(new Intent(
                                Settings
                                        .ACTION_APP_NOTIFICATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(
                                        Settings.EXTRA_APP_PACKAGE,
                                        App.getApplication().getPackageName()));
                    });
                } else {
                    // Because this runs on every resume, coming back from settings with
                    // notifications allowed restores the list and removes the stale link.
                    recyclerView.setVisibility(View.VISIBLE);
                    tvPushNotificationsDisabledTitle.setText("");
                    tvPushNotificationsDisabledSubtitle.setText("");
                    tvPushNotificationsDisabledSubtitle.setOnClickListener(null);
                }

                // The hint's visibility is the inverse of the OS state: enabled gives GONE and
                // disabled gives VISIBLE.
                int visibility = isNotificationEnabledInOS ? View.GONE : View.VISIBLE;
                tvPushNotificationsDisabledTitle.setVisibility(visibility);
                tvPushNotificationsDisabledSubtitle.setVisibility(visibility);
                // Asks the container to remeasure now that both texts may have changed size and
                // visibility.
                tvPushNotificationsDisabledTitle.getParent().requestLayout();
                FirebaseStyle firebaseStyle = App.getFirebaseDataHolder().style;
                ConfigUtils.setFirebaseItemStyle(tvPushNotificationsDisabledTitle, firebaseStyle.selectionView.entry.selected.title);
                ConfigUtils.setFirebaseItemStyle(tvPushNotificationsDisabledSubtitle, firebaseStyle.selectionView.description);
            } else {
                tvPushNotificationsDisabledTitle.setVisibility(View.GONE);
                tvPushNotificationsDisabledSubtitle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fragment with no activity attached counts as having notifications disabled.
     */
    public boolean areNotificationsEnabled() {
        if (getActivity() == null)
            return false;

        return PushUtils.INSTANCE.areNotificationsEnabledInOS(getActivity());
    }

    /**
     * Close and confirm both navigate through doConfirm, so the presenter's two exits lead to the
     * same place.
     */
    @Override
    public void close() {
        doConfirm();
    }

    @Override
    public void confirm() {
        doConfirm();
    }

    @Override
    public void draw(final NotificationViewModel viewModel) {
        description.setText(viewModel.title);
        if (recyclerView.getAdapter() == null) {
            initList();
        }
        setStyles(viewModel);
        setData(viewModel);
    }

    @Override
    public void initUI(boolean isCleverPushSubscriptionUx) {
        closeButton.setVisibility(View.GONE);
        if (isCleverPushSubscriptionUx) {
            String confirmationText = getResources().getString(
                    FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy() == 1 ?
                            R.string.allow_push_text_onboarding_and_continue :
                            R.string.allow_push_text_onboarding);
            String skipText = getResources().getString(R.string.cancel_push_text);
            confirmArea.setText(confirmationText);
            skipArea.setText(skipText);
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            String confirmationText = getResources().getString(R.string.allow_push_text);
            confirmArea.setText(confirmationText);
            boolean supportsCancelButton = getResources().getBoolean(R.bool.supportsCancelButtonOnPushScreen);
            skipArea.setVisibility(supportsCancelButton ? View.VISIBLE : View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void itemAtPositionChanged(final int position, final boolean checked) {
        adapter.refreshItemAt(position, checked);
    }

    @Override
    public void onClick(final View view) {
        this.presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, (false));
        skipArea = view.findViewById(R.id.config_cancel);
        confirmArea = view.findViewById(R.id.config_confirm);
        description = view.findViewById(R.id.description);
        recyclerView = view.findViewById(R.id.configuration_list);
        closeButton = view.findViewById(R.id.closeButton);
        tvPushNotificationsDisabledTitle = view.findViewById(R.id.tvPushNotificationsDisabledTitle);
        tvPushNotificationsDisabledSubtitle = view.findViewById(R.id.tvPushNotificationsDisabledSubtitle);
        progressBar = view.findViewById(R.id.progressbar);

        LayoutUtils.setProgressColor(progressBar);
        hideProgresBar();

        // Scoped to the activity, so the subscribed-channel count the presenter posts is shared
        // with other screens of the same activity.
        PushInboxViewModel pushInboxViewModel = new ViewModelProvider(this.requireActivity()).get(PushInboxViewModel.class);

        DataModule dataModule = App.getComponent()
                .getDataModule();

        // The onboarding flag is true only when the arguments hold a "title" equal to
        // "PaperOnboardingSelection". Missing arguments or a missing title give false.
        presenter = new NotificationPresenter(dataModule, dataModule.getSharedPreferencesModule(),
                getArguments() != null && getArguments().getString("title", "").equals("PaperOnboardingSelection"),
                pushInboxViewModel
        );

        // From Android 13 on, posting notifications needs a runtime permission. The result
        // callback is empty, and the on-screen hint is refreshed by the next onResume instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                }).launch(POST_NOTIFICATIONS);
            }
        }

        return view;
    }

    @Override
    public void onDataModuleInitialized(boolean success) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onDataModuleInitializedEvent(success, presenter.isOnboarding());
        }
    }

    @Override
    public void onPause() {
        confirmArea.setOnClickListener(null);
        skipArea.setOnClickListener(null);
        closeButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("NotificationScreen");
        confirmArea.setOnClickListener(this);
        skipArea.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        setupNotificationsAvailabilityMessaging();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.presenter.attach(this);
    }

    @Override
    public void onStop() {
        this.presenter.detach();
        super.onStop();
    }
}
