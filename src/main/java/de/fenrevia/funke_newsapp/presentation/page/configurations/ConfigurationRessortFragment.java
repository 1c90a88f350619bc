/*
 * Shows a list of configuration choices, such as papers or sections, in a RecyclerView and hands
 * every click to a ConfigurationRessortPresenter. The presenter is built in onCreateView, attached
 * in onStart and detached in onStop. While attached, it calls back draw, drawMainViewModel and the
 * close methods. The "title" argument picks onboarding mode or normal paper-selection mode, which
 * changes button texts and close-button visibility. When a list holds one choice, that choice is
 * selected and confirmed automatically.
 */
package de.fenrevia.funke_newsapp.presentation.page.configurations;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel;
import de.fenrevia.funke_newsapp.presentation.page.tracking.TrackingFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.Arrays;

/**
 * Fragment-class that encapsulates the GUI for the OnboardingConfiguration Screen.
 */
public class ConfigurationRessortFragment extends BaseFragment implements ConfigurationRessortView, View.OnClickListener {
    /**
     * Key of the arguments-bundle string that picks the mode. The two constants below are the
     * values compared against it, and are also compared with ressort ids in drawMainViewModel.
     */
    public static final String PARENT_BUNDLE_TITLE = "title";
    public static final String PARENT_PAPER_SELECTION = "PaperSelection";
    public static final String PARENT_PAPER__SELECTION_ONBOARDING = "PaperOnboardingSelection";



    /**
     * Created in onCreateView. onClick checks it for null, but onStart, onStop and draw use it
     * directly.
     */
    private ConfigurationRessortPresenter presenter;
    private RecycleConfigurationAdapter mAdapter;
    private RecyclerView recyclerView;
    private Button confirm, cancel;
    private View closeButton;
    private View closeButtonMamo;
    private TextView title;
    /**
     * Overlay that stays visible while a single-choice list is auto-confirmed. It is hidden only
     * when draw decides the user must choose.
     */
    private View  vCover;

    /**
     * Expects the arguments bundle to carry a non-null title string, since it is read without a
     * null check.
     */
    private void handleConfirmCancelCloseButtons() {
        if(FlavorConfigurator.Companion.configuration().articleFontManageUseCustomCloseButton()){
            closeButtonMamo.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }else{
            closeButton.setVisibility(View.VISIBLE);
            closeButtonMamo.setVisibility(View.GONE);
        }

        // In onboarding, the close button is made INVISIBLE rather than GONE, so it can't be
        // tapped but still takes its layout space.
        if (getArguments().getString(PARENT_BUNDLE_TITLE).contentEquals(PARENT_PAPER__SELECTION_ONBOARDING)) {
            confirm.setText(getString(R.string.configuration_ressort_fragm_onboard_confirm));
            cancel.setText(getString(R.string.configuration_ressort_fragm_onboard_cancel));
            if(FlavorConfigurator.Companion.configuration().articleFontManageUseCustomCloseButton()){
                closeButtonMamo.setVisibility(View.INVISIBLE);
            }else{
                closeButton.setVisibility(View.INVISIBLE);
            }
        } else if (getArguments().getString(PARENT_BUNDLE_TITLE).contentEquals(PARENT_PAPER_SELECTION)) {
            // In normal paper selection, the cancel button is shown explicitly. Any other title
            // value leaves the texts and visibility from the layout.
            confirm.setText(getString(R.string.configuration_ressort_fragm_confirm));
            cancel.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerViewAndAdapter() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration(72);
        recyclerView.addItemDecoration(decoration);
        // Starts with null data. Rows appear only after the presenter calls draw, which passes the
        // model to setData. Passing this routes row taps to clickedModel.
        mAdapter = new RecycleConfigurationAdapter(getContext(), null, this);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayout = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayout != null) {
            // The negative offset places the first item 20 pixels above the top edge of the list.
            linearLayout.scrollToPositionWithOffset(0, -20);
        }
    }

    //region: onClickListener to mAdapter
    @Override
    public void clickedModel(ConfigurationRecyclerModel model) {
        // User taps pass true. The automatic single-choice selection in draw passes false.
        presenter.onClickWithBaseModel(model, true);
    }
    //endregion

    @Override
    public void close() {
        // getActivity is null once the fragment is detached, so closing is skipped then. Otherwise
        // the activity's back handling removes this screen.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void closeAndMaybeRefreshWebview(String requestToSwitchTo) {
        // Broadcast limited to this app's package, carrying the requested id under "id". The
        // screen closes right after sending.
        Intent intent = new Intent("actionChangeCurrentUrl").setPackage(App.getApplication().getPackageName());
        intent.putExtra("id", requestToSwitchTo);
        App.getApplication().sendBroadcast(intent);
        close();
    }

    @Override
    public void closeAndResume() {
        // Same effect as resumeOnboarding, which just calls close.
        resumeOnboarding();
    }

    @Override
    public void draw(ConfigurationRessortViewModel model, int openPosition) {
        // Title and data are set before scrolling and styling, so openPosition refers to the new
        // list.
        setTitle(model);

        mAdapter.setData(model);
        recyclerView.scrollToPosition(openPosition);

        if (model.styleSelectionView != null) {
            setStyles(model);
        }

        // With one choice, it is picked automatically. The exception is when the presenter wants
        // the data screen during onboarding and a TrackingFragment is already on top: then the
        // cover is removed and nothing is confirmed.
        if (model.cells.size() == 1) {
            if (presenter.shouldShowDatascreenDuringOnboarding()) {
                if (getActivity() != null) {
                    if (naActivity().getTopFragment() instanceof TrackingFragment) {
                        vCover.setVisibility(View.GONE);
                        return;
                    }
                }
            }
            // Only one option available: select it and confirm automatically
            BaseFragment.Companion.getUiHandler().post(() -> {
                // Posted to the UI handler, so selection and a simulated confirm click run after
                // draw returns. The Clickable built here carries R.id.config_confirm and tag -1.
                presenter.onClickWithBaseModel(model.cells.get(0), false);
                presenter.onClick(new Clickable(R.id.config_confirm, -1));
            });
        } else {
            // Covers both zero and several choices: the user sees the list and picks.
            vCover.setVisibility(View.GONE);
        }
    }

    /**
     * Called only when styleSelectionView is set, yet it also reads styleButtons.primaryButton, so
     * both must be present. The corner radius is in pixels.
     */
    private void setStyles(ConfigurationRessortViewModel model) {
        ConfigUtils.setFirebaseItemStyle(title, model.styleSelectionView.description);
        ConfigUtils.setFirebaseItemStyle(confirm, model.styleButtons.primaryButton);
        if (FlavorConfigurator.Companion.configuration().configurationResortUseCustomStyleForConfirmAndCancel()) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(12);
            shape.setColor(LayoutUtils.parseColor(model.styleButtons.primaryButton.backgroundColor));
            confirm.setBackground(shape);
            cancel.setTextColor(Color.parseColor("#0014C3"));
            cancel.setTypeface(Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_regular.ttf"));
        }
    }

    /**
     * If multiple-choice text still contains the NUMBER_OF_CHOICES placeholder, the title is left
     * as it was.
     */
    private void setTitle(ConfigurationRessortViewModel model) {
        if (model.isMultipleChoiceEnabled) {
            if (!model.multipleChoiceText.contains("NUMBER_OF_CHOICES")) {
                title.setText(model.multipleChoiceText);
            }
        } else {
            title.setText(model.mainScreenTitle);
        }
    }

    /**
     * Merges the stored selection into the adapter's rows. Multi-value ressorts (not paper
     * selection, value count at least 2) only add selections from the comma list, then clear ids
     * found in the removed values. Example: value "a,b" with removed "c" selects a and b,
     * deselects c, and drops c from removed values. Without a comma, the list stays empty, so
     * every removed id is deselected. Any other case selects exactly the row matching the value,
     * for example "x", and clears all others.
     */
    @Override
    public void drawMainViewModel(MainViewModel.UserRessortSelectionData userRessortSelectionData) {
        for (final ConfigurationRecyclerModel model : mAdapter.getmList()) {
            if (!userRessortSelectionData.getRessortId().equals(PARENT_PAPER_SELECTION) && !userRessortSelectionData.getRessortId().equals(PARENT_PAPER__SELECTION_ONBOARDING) && userRessortSelectionData.getValueCount() >= 2) {
                String[] vale = new String[]{};
                if (userRessortSelectionData.getValue().contains(",")) {
                    vale = userRessortSelectionData.getValue().split(",");
                    for (String s : vale) {
                        if (model.getId().contentEquals(s)) {
                            model.setUserSelection(true);
                        }
                    }
                } else {
                    if (model.getId().contentEquals(userRessortSelectionData.getValue())) {
                        model.setUserSelection(true);
                    }
                }
                if (userRessortSelectionData.getRemovedValues().contains(model.getId())) {
                    if (!Arrays.asList(vale).contains(model.getId())) {
                        model.setUserSelection(false);
                    }
                    userRessortSelectionData.removeFromRemovedValues(model.getId());
                }
            } else {
                model.setUserSelection(model.getId().contentEquals(userRessortSelectionData.getValue()));
            }
        }
        // A full refresh, because any number of rows may have changed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True only when arguments exist and the title equals the onboarding value. Throws if
     * arguments exist without a title.
     */
    public boolean isPartOfOnboarding() {
        return (getArguments() != null && getArguments().getString(PARENT_BUNDLE_TITLE).contentEquals(PARENT_PAPER__SELECTION_ONBOARDING));
    }

    /**
     * Packs the view id and tag into a Clickable. Clicks that come before the presenter exists are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onClick(new Clickable(v.getId(), v.getTag()));
        }
    }

    // region OVERRIDES
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up first because the two init helpers below use these fields.
        View view = inflater.inflate(R.layout.configuration_ressort_fragment, container, false);
        recyclerView = view.findViewById(R.id.configuration_list);
        confirm = view.findViewById(R.id.config_confirm);
        cancel = view.findViewById(R.id.config_cancel);
        closeButton = view.findViewById(R.id.closeButton);
        closeButtonMamo = view.findViewById(R.id.closeButtonMamo);
        title = view.findViewById(R.id.title);
        vCover = view.findViewById(R.id.vCover);

        // Initialization
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        // Falls back to an empty string when no arguments were passed.
        String parentConfigurationId = getArguments() != null ? getArguments().getString(PARENT_BUNDLE_TITLE) : "";
        DataModule dataModule = App.getComponent().getDataModule();
        // ViewModels are scoped to the activity and shared with its other fragments. The
        // onboarding mode id is mapped to PARENT_PAPER_SELECTION, so the presenter loads the same
        // paper configuration in both modes.
        presenter = new ConfigurationRessortPresenter(getViewLifecycleOwner(), provider.get(MainViewModel.class),
                provider.get(RessortPagerViewModel.class), parentConfigurationId.contentEquals(PARENT_PAPER__SELECTION_ONBOARDING) ? PARENT_PAPER_SELECTION : getArguments().getString(PARENT_BUNDLE_TITLE), ConfigurationManager.getInstance(),
                dataModule.getSharedPreferencesModule(), dataModule.getTrackingRepository());

        // The adapter must exist before the presenter's first draw, which happens only after
        // attach in onStart.
        initRecyclerViewAndAdapter();
        handleConfirmCancelCloseButtons();

        if(FlavorConfigurator.Companion.configuration().configurationResortUserAllCapsTitle()){
            title.setAllCaps(false);
        }
        return view;
    }

    @Override
    public void onLocalEditionChanged() {
        if (getActivity() != null) {
            // Tells the shared MainViewModel whether the edition change happened during
            // onboarding. postValue hands the value to the main thread.
            new ViewModelProvider(requireActivity()).get(MainViewModel.class).onLocalEditionChange.postValue(isPartOfOnboarding());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, not just on first display.
        TrackingUtils.trackScreenView("ConfigurationRessortScreen");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached before listeners are set, so clicks always find an attached presenter.
        presenter.attach(this);
        confirm.setOnClickListener(this);
        if(FlavorConfigurator.Companion.configuration().configurationResortUseCustomBackButton()){
            closeButtonMamo.setOnClickListener(this);
        }else{
            closeButton.setOnClickListener(this);
        }
        cancel.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        // Listeners are removed before detaching, mirroring onStart, so no click reaches a
        // detached presenter.
        if(FlavorConfigurator.Companion.configuration().configurationResortUseCustomBackButton()) {
            closeButtonMamo.setOnClickListener(null);
        }else{
            closeButton.setOnClickListener(null);
        }
        confirm.setOnClickListener(null);
        cancel.setOnClickListener(null);
        presenter.detach();
        super.onStop();
    }

    @Override
    public void resumeOnboarding() {
        // Ends onboarding for this screen by closing it, the same as close.
        this.close();
    }

    //endregion:
}
