/*
 * Drives a selection overlay where the user picks local editions or the child ressorts of one
 * top-menu ressort, chosen by parentId. attach loads Firebase config and style, then the list is
 * redrawn whenever the app structure or a posted ressort selection arrives through the two
 * observed LiveData streams, and detach removes both observers. Saved choices sit in shared
 * preferences under a key derived from parentId, as comma-joined ids, and a stored value equal to
 * the KeyNotFound sentinel is read as nothing saved. Row clicks change selectedViewModel only in
 * memory, and the confirm button persists it, posts it to MainViewModel and mirrors it into the
 * region settings keys.
 */
package de.fenrevia.funke_newsapp.presentation.page.configurations;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleButtons;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.lib.Tuple;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel.UserRessortSelectionData;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigurationRessortPresenter implements Presenter<ConfigurationRessortView> {
    /**
     * Token inside multipleChoiceText that is replaced by the allowed number of choices, e.g.
     * "Pick NUMBER_OF_CHOICES" becomes "Pick 1".
     */
    static final String NUMBER_OF_CHOICES_PLACEHOLDER = "NUMBER_OF_CHOICES";
    /**
     * Sentinel compared against stored strings: a stored value equal to it means no saved choice,
     * and the save paths never write a selection whose value equals it.
     */
    private static final String KeyNotFound = "shared.preferences.keyNotFound";
    /**
     * Joins several selected ids in one stored string, so "a,b" reads back as the two ids "a" and
     * "b".
     */
    private static final String ChoiceSeparator = ",";
    private final ConfigurationManager configmodel;
    private FirebaseConfigCleverPush firebaseCleverPushSettings;
    private FirebaseStyleSelectionView styleSelectionView;
    private FirebaseStyleButtons styleButtons;
    private String multipleChoiceText;
    private String myRegionId = null;
    private String myRegionIdPrefix = null;
    private String mainScreenTitle = null;
    @NonNull
    private final LifecycleOwner lifecycleOwner;
    @NonNull
    private final MainViewModel mainViewModel;
    @NonNull
    private final RessortPagerViewModel pagerViewModel;
    @NonNull
    private final String parentId;
    private ConfigurationRessortView view;
    @NonNull
    private final SharedPreferencesModule sharedPreferencesModule;
    @NonNull
    private final TrackingRepository trackingRepository;
    /**
     * Pending selection that is not yet saved. Default rows set it while the list is drawn,
     * prefillSelectedViewModel rebuilds it from preferences, and row clicks edit it.
     */
    private MainViewModel.UserRessortSelectionData selectedViewModel;
    private List<FirebaseConfigLocalEdition> localEditions;
    /**
     * Set by saveModel when the posted selection carries meta, so the next emission of the
     * observed selection LiveData reloads the pager once instead of redrawing this list.
     */
    private boolean shouldReloadPager = false;
    /**
     * Preference key for this parent's saved ids, built from the lower-cased parentId, so
     * "PaperSelection" and "paperselection" map to the same key.
     */
    private final String key;
    /**
     * Upper bound on how many ids a row click may add to selectedViewModel.
     */
    private int maxChoices = 1;
    private boolean multipleRessortSelectionEnabled = false;
    private boolean multipleChoicesEnabled = false;

    ConfigurationRessortPresenter(
        @NonNull final LifecycleOwner lifecycleOwner,
        @NonNull final MainViewModel mainViewModel,
        @NonNull final RessortPagerViewModel pagerViewModel,
        @Nullable final String parentId,
        final ConfigurationManager configmodel,
        @NonNull final SharedPreferencesModule sharedPreferencesModule,
        @NonNull final TrackingRepository trackingRepository) {

        this.lifecycleOwner = lifecycleOwner;
        this.mainViewModel = mainViewModel;
        this.pagerViewModel = pagerViewModel;
        this.parentId = parentId;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.trackingRepository = trackingRepository;
        this.key = Util.getRessortIdKey(parentId.toLowerCase());
        this.configmodel = configmodel;
    }

    /**
     * Builds one row per local edition and returns the rows together with the index of the last
     * selected row, or 0 if no row is selected. With nothing saved, each default edition is
     * selected and becomes selectedViewModel with its meta. With saved ids, matching rows are
     * selected, but only a matching default edition replaces selectedViewModel. Where several rows
     * qualify, the last one wins.
     */
    private Tuple<List<ConfigurationRecyclerModel>, Integer> gatherLocalEditions(final @NonNull List<FirebaseConfigLocalEdition> firebaseLocalEditions) {
        List<ConfigurationRecyclerModel> recyclerModels = new ArrayList<>();
        List<String> savedIds = loadModel();

        int i = 0;
        int selectedChoiceIndex = 0;
        for (FirebaseConfigLocalEdition firebaseLocalEdition : firebaseLocalEditions) {
            ConfigurationRecyclerModel model = new ConfigurationRecyclerModel(firebaseLocalEdition.name, firebaseLocalEdition.id);

            model.setMeta(firebaseLocalEdition);

            for (String id : savedIds) {
                // Nothing is saved yet, so the edition's own default flag decides whether the row
                // starts selected.
                if (id.contentEquals(KeyNotFound)) {
                    model.setUserSelection(firebaseLocalEdition.isDefault);
                    if (firebaseLocalEdition.isDefault)
                    {
                        List id_list = new ArrayList<String>();
                        id_list.add(firebaseLocalEdition.id);
                        selectedViewModel = new UserRessortSelectionData(parentId, id_list);

                        selectedViewModel.setMeta(firebaseLocalEdition);
                    }
                } else if (id.contentEquals(model.getId())) {
                    model.setUserSelection(true);

                    if (firebaseLocalEdition.isDefault)
                    {
                        List id_list = new ArrayList<String>();
                        id_list.add(firebaseLocalEdition.id);
                        selectedViewModel = new UserRessortSelectionData(parentId, id_list);
                        selectedViewModel.setMeta(firebaseLocalEdition);
                    }
                }
            }

            recyclerModels.add(model);

            if (model.isUserSelection()) {
                selectedChoiceIndex = i;
            }

            ++i;
        }

        return new Tuple<>(recyclerModels, selectedChoiceIndex);
    }

    /**
     * Stable partition that puts selected rows first and the rest after, each group in its
     * original order, e.g. [A, B*, C, D*] gives [B, D, A, C].
     */
    private List<ConfigurationRecyclerModel> getSortedModelList(List<ConfigurationRecyclerModel> modelList) {
        //move all selected ressorts to the front of the list
        final List<ConfigurationRecyclerModel> sortedList = new ArrayList<>();
        final List<ConfigurationRecyclerModel> tempList = new ArrayList<>(modelList);

        for (ConfigurationRecyclerModel ressort : modelList) {
            if (ressort.isUserSelection()) {
                sortedList.add(ressort);
                tempList.remove(ressort);
            }
        }
        sortedList.addAll(tempList);

        return sortedList;
    }

    private void load() {
        showNormalData();
    }

    /**
     * Splits the stored string on the separator, and a single id gives a one-element list. An
     * unsaved key is expected to come back as the KeyNotFound sentinel, which callers then find as
     * the only entry.
     */
    private List<String> loadModel() {
        List<String> savedIds = new ArrayList<>();
        if (sharedPreferencesModule != null) {
            String temp = sharedPreferencesModule.getStringSynchronously(key);
            if (temp.contains(ChoiceSeparator))
                savedIds = Arrays.asList(temp.split(ChoiceSeparator));
            else savedIds.add(temp);
        }
        return savedIds;
    }

    /**
     * Runs for each close button. If no current local edition id is stored yet and editions are
     * loaded, each default edition is made current, stored and reported to the view, so with
     * several defaults the last one stays. The overlay closes and resumes in every case.
     */
    private void maybeSaveDefaultLocalEdition() {
        String CURRENT_LOCAL_EDITION = "CURRENT_LOCAL_EDITION_ID";
        String selectedEdition = sharedPreferencesModule.getStringSynchronously( CURRENT_LOCAL_EDITION );
        if( selectedEdition.equals(KeyNotFound) && localEditions != null ) {

            for (FirebaseConfigLocalEdition le: localEditions ) {
                if (le.isDefault) {
                    configmodel.setCurrentLocalEdition(le);
                    sharedPreferencesModule.putStringSynchronously(CURRENT_LOCAL_EDITION, le.id);
                    view.onLocalEditionChanged();
                }
            }
        }
        view.closeAndResume();
    }

    /**
     * Mirrors a confirmed selection into the paper selection preference, but only when parentId
     * equals myRegionId ignoring case and a selection exists. The region prefix is removed
     * everywhere in the value, so prefix "p-" turns "p-x,p-y" into "x,y".
     */
    private void maybeSaveToGeneralRegionSettings() {
        boolean hasSelection = selectedViewModel != null;
        String savedId = parentId != null ? parentId.toLowerCase() : "";
        if (myRegionId != null && !myRegionId.isEmpty() &&  myRegionId.toLowerCase().equals(savedId) && hasSelection ) {
            String regionIdString = "de.ressort.selection" + "PaperSelection".toLowerCase();
            String selection;
            if (myRegionIdPrefix != null && !myRegionIdPrefix.isEmpty()) {
                selection = selectedViewModel.getValue().replace(myRegionIdPrefix, "");
            }
            else {
                selection = selectedViewModel.getValue();
            }
            if (! selection.equalsIgnoreCase(KeyNotFound)) {
                sharedPreferencesModule.putStringSynchronously( regionIdString, selection);
            }
        }

    }

    /**
     * Observer for selections posted by saveModel. After a save whose selection carried meta, the
     * pager reloads once and the flag resets; any other emission only redraws the list.
     */
    private void onLocalEditionSelected( UserRessortSelectionData selection ) {
        if( shouldReloadPager ) {
            pagerViewModel.reload();
            shouldReloadPager = false;
        } else {
            load();
        }
    }

    private Structure structure;

    /**
     * Stores the structure and applies the selection limits before redrawing, since non-paper
     * lists cannot be drawn until a structure is present.
     */
    private void onStructureLoaded( Structure structure ) {
        this.structure = structure;
        this.setStructureSelectionLimits();
        load();
    }

    /**
     * Rebuilds selectedViewModel from the stored ids when a click comes before drawing has set
     * one, and leaves it null when nothing is stored. The rebuilt selection gets no name or meta
     * here.
     */
    private void prefillSelectedViewModel(){

        final String savedIds;
        savedIds = sharedPreferencesModule.getStringSynchronously(key);
        if( savedIds.equals(KeyNotFound))  {
            return;
        }

        List<String> id_list = new ArrayList<String>();

        if( savedIds.contains(ChoiceSeparator) )
            id_list = Arrays.asList( savedIds.split( ChoiceSeparator) );
        else id_list.add(savedIds);

        selectedViewModel = new UserRessortSelectionData(parentId, id_list);
    }

    /**
     * Stores the comma-joined value, posts a copy to MainViewModel, and for local-edition meta
     * also makes that edition current. Afterwards it closes or resumes onboarding as type asks.
     * With no selection it still closes or resumes, but a sentinel value returns before either
     * step.
     */
    private void saveModel(final PostOperationType type, final boolean userAction) {

        if (selectedViewModel != null) {

            final String value = selectedViewModel.getValue();
            if( value.equalsIgnoreCase(KeyNotFound) ) return;

            sharedPreferencesModule.putStringSynchronously(key, value);

            // The user-action flag is written only when onClick passes true, which happens only
            // for confirms on non-paper parents.
            if (userAction) {
                sharedPreferencesModule.putBooleanSynchronously("ressortSelectedByUserAction", true);
            }
            List id_list = new ArrayList<String>();

            if( selectedViewModel.getValue().contains(ChoiceSeparator) )
                id_list = Arrays.asList( selectedViewModel.getValue().split( ChoiceSeparator) );
            else id_list.add(selectedViewModel.getValue());

            if( "PaperSelection".contentEquals(parentId)) {
                Util.resetSubressortsIdsFromSharedPreference();
            }

            // The posted copy carries its own id list and the same meta, and posting it reaches
            // onLocalEditionSelected through the observer registered in attach.
            UserRessortSelectionData info = new UserRessortSelectionData(parentId, id_list);
            info.setMeta(selectedViewModel.getMeta());
            shouldReloadPager = info.getMeta() == null ? false : true;
            mainViewModel.userRessortSelectionActionLiveData.postValue(info);

            if (selectedViewModel.getMeta() instanceof FirebaseConfigLocalEdition) {
               FirebaseConfigLocalEdition fcfg = (FirebaseConfigLocalEdition)selectedViewModel.getMeta();
               configmodel.setCurrentLocalEdition(fcfg);
               sharedPreferencesModule.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", fcfg.id );
               view.onLocalEditionChanged(); }
        }


        if( type == PostOperationType.CLOSE) {
            view.closeAndMaybeRefreshWebview(parentId);
        } else if (type == PostOperationType.RESUME_ONBOARDING) {
            view.resumeOnboarding();
        }
    }

    /**
     * Writes the selection under "de.ressort.selection" plus the lower-cased myRegionId, with the
     * region prefix placed in front, e.g. prefix "p-" and value "x" store "p-x". This is the
     * reverse of the stripping done in maybeSaveToGeneralRegionSettings.
     */
    private void saveToMyRegionId() {
        boolean hasSelection = myRegionId != null && !myRegionId.isEmpty() && selectedViewModel != null;
        if (hasSelection) {
            String regionIdString = "de.ressort.selection" + myRegionId.toLowerCase();
            String selection;
            if (myRegionIdPrefix != null && !myRegionIdPrefix.isEmpty()) {
                selection = myRegionIdPrefix + selectedViewModel.getValue();
            }
            else {
                selection = selectedViewModel.getValue();
            }
            if (!selection.equalsIgnoreCase(KeyNotFound)) {
                sharedPreferencesModule.putStringSynchronously( regionIdString, selection);
            }
        }
    }

    /**
     * Copies the config and style values first so that the draw inside load already uses them.
     */
    private void setConfigDataAndLoad(FirebaseDataHolder configurationRessortFirebaseModel) {
        multipleChoiceText = configurationRessortFirebaseModel.config.multipleChoiceText;
        styleSelectionView = configurationRessortFirebaseModel.style.selectionView;
        multipleRessortSelectionEnabled = configurationRessortFirebaseModel.config.multipleRessortSelectionEnabled;
        styleButtons = configurationRessortFirebaseModel.style.buttons;
        myRegionId = configurationRessortFirebaseModel.config.myRegionId;
        myRegionIdPrefix = configurationRessortFirebaseModel.config.myRegionRessortPrefix;
        mainScreenTitle = configurationRessortFirebaseModel.config.textSelectEdition;
        firebaseCleverPushSettings = configurationRessortFirebaseModel.config.firebaseCleverPushSettings;
        load();
    }

    /**
     * Applies only with a loaded structure and multi-selection enabled: if parentId names a
     * top-menu ressort of the active tab, one choice is allowed and "1" goes into the choice text
     * placeholder.
     */
    private void setStructureSelectionLimits() {
        if(structure == null) return;

        if( ! multipleRessortSelectionEnabled ) return;

        for (StructureRessort ressort : RessortPagerViewModel.activeBottomNavigationTab.getTopmenu()  ) {
            if( ressort.id.equals(parentId)) {
                maxChoices = 1;
                multipleChoiceText = multipleChoiceText.replace(NUMBER_OF_CHOICES_PLACEHOLDER, Integer.toString(1));
                multipleChoicesEnabled = false;
            }
        }
    }

    /**
     * Uses one of two row sources. "PaperSelection" takes the Firebase local editions and draws
     * them with the index of the selected edition. Other parents take the children of the matching
     * top-menu ressort of the active tab, put the selected rows first and draw them with index 0.
     */
    private void showNormalData() {
        List<ConfigurationRecyclerModel> modelList;

        if( "PaperSelection".contentEquals(parentId) )
        {
            final List<FirebaseConfigLocalEdition> localEditions = App.getFirebaseDataHolder().config.localEditions;
            // With no editions there is nothing to choose, so the overlay closes and resumes
            // instead of drawing an empty list.
            if( localEditions.size() < 1 ) {
                view.closeAndResume();
                return;
            }
            this.localEditions = localEditions;
            Tuple<List<ConfigurationRecyclerModel>, Integer> result = gatherLocalEditions( localEditions );
            if (view != null) {
                view.draw(new ConfigurationRessortViewModel(result.x, styleSelectionView, styleButtons, multipleChoiceText, multipleChoicesEnabled,mainScreenTitle), result.y);
            }
            return;
        }
        
        if( structure == null) return;

        final List<String> savedIds = loadModel();
        modelList = new ArrayList<>();
        for (StructureRessort ressort : RessortPagerViewModel.activeBottomNavigationTab.getTopmenu()  ) {
            if( ressort.id.contentEquals(parentId)) {
                for (StructureRessortChild child : ressort.children) {
                    final ConfigurationRecyclerModel model = new ConfigurationRecyclerModel(child.title, child.id);
                    for (String id : savedIds) {

                        // As for local editions, default children are selected only when nothing
                        // is saved. Saved matches are marked but do not set selectedViewModel
                        // here.
                        if (id.contentEquals(KeyNotFound)) {
                            model.setUserSelection(child.isDefault);
                            if (child.isDefault)
                            {
                                List id_list = new ArrayList<String>();
                                id_list.add(child.id);
                                selectedViewModel = new UserRessortSelectionData(parentId, id_list);

                                selectedViewModel.setMeta(child);
                            }
                        } else if (model.getId().contentEquals(id)) {
                            model.setUserSelection(true);
                        }
                    }
                    modelList.add(model);
                }
            }
        }
        final List<ConfigurationRecyclerModel> sortedList = getSortedModelList(modelList);
        if (view != null) {
            view.draw(new ConfigurationRessortViewModel(sortedList, styleSelectionView, styleButtons, multipleChoiceText, multipleChoicesEnabled,mainScreenTitle), 0);

        }
    }

    /**
     * Logs the region name only when a selection with a name exists, and prefillSelectedViewModel
     * sets no name.
     */
    private void trackRegionSelection() {
        if (selectedViewModel != null) {
            String region = selectedViewModel.getName();
            if (region != null) {
                Bundle bundle = new Bundle();
                bundle.putString("region", region);
                trackingRepository.trackEvent("ConfigurationRessortScreen", "region_auswahl", bundle);
            }
        }
    }

    @Override
    public void attach(@NonNull ConfigurationRessortView view) {
        // The view must be set before the first load, because showNormalData may call
        // closeAndResume on it without a null check.
        this.view = view;

        setConfigDataAndLoad(App.getFirebaseDataHolder());
        // Both observers are tied to lifecycleOwner and are removed again in detach.
        mainViewModel.userRessortSelectionActionLiveData.observe(lifecycleOwner, (selection) -> onLocalEditionSelected(selection));
        pagerViewModel.currentAppStructureLiveData.observe(lifecycleOwner, (structure) -> onStructureLoaded(structure));
        trackingRepository.trackRessort("Regionenauswahl_Overlay");
    }

    @Override
    public void detach() {
        mainViewModel.userRessortSelectionActionLiveData.removeObservers(lifecycleOwner);
        pagerViewModel.currentAppStructureLiveData.removeObservers(lifecycleOwner);
    }

    @Override
    public void onClick(Clickable clickable) {
        switch (clickable.id) {
            case R.id.closeButtonMamo:
            case R.id.closeButton:
            case R.id.config_cancel: {
                maybeSaveDefaultLocalEdition();
                break;
            }
            case R.id.config_confirm: {
                // Preferences are read before saveModel writes. If they still hold only the
                // sentinel, this is the first choice and onboarding resumes; otherwise the overlay
                // closes. Paper confirms are not flagged as a user action, and afterwards they are
                // tracked and mirrored under the myRegion key.
                if( "PaperSelection".contentEquals(parentId)) {

                    List<String> allLocalEditionIds = loadModel();
                    if(allLocalEditionIds.size() == 1 && allLocalEditionIds.get(0).contentEquals(KeyNotFound)) {
                        saveModel(PostOperationType.RESUME_ONBOARDING, false);
                    } else {
                        saveModel(PostOperationType.CLOSE, false);
                    }
                    trackRegionSelection();
                    saveToMyRegionId();
                }
                else {
                    // Other parents are flagged as a user action and are mirrored into the paper
                    // selection key only when the parent is the myRegion ressort.
                    saveModel(PostOperationType.CLOSE, true);
                    maybeSaveToGeneralRegionSettings();
                }
                break;
            }
            default: {
                // Row clicks carry their row model in the tag, and the view receives it.
                ConfigurationRecyclerModel clickableRessortModel = (ConfigurationRecyclerModel) clickable.tag;
                view.clickedModel(clickableRessortModel);
            }
        }
    }

    /**
     * Applies the toggle rules to the pending selection and redraws it.
     */
    void onClickWithBaseModel(ConfigurationRecyclerModel model, boolean readdData) {
        if (selectedViewModel == null) { prefillSelectedViewModel(); }
        // When nothing is stored yet and no default row set selectedViewModel, it starts as an
        // empty selection.
        if (selectedViewModel == null) { selectedViewModel = new UserRessortSelectionData(parentId, new ArrayList<String>()); }

        // With maxChoices 1 and selection {a}, clicking a keeps {a}, because removal needs more
        // than one id. Clicking b replaces the selection with {b}, because adding needs the count
        // to be below maxChoices.
        if (selectedViewModel.getValueCount() > 1 && selectedViewModel.includesValue(model.getId())) {
            selectedViewModel.removeValue(model.getId());
        }  else if (!selectedViewModel.includesValue(model.getId()) && selectedViewModel.getValueCount() < maxChoices) {
            selectedViewModel.addValue(model.getId() );
            selectedViewModel.setName(model.getTitle());
            selectedViewModel.setMeta(model.getMeta());
        }  else if  (parentId.equals("PaperSelection")
                || parentId.equals("PaperOnboardingSelection")
                || selectedViewModel.getValueCount() < 2  ) {

            selectedViewModel.clearValues();
            selectedViewModel.addValue( model.getId() );
            selectedViewModel.setName(model.getTitle());
            selectedViewModel.setMeta(model.getMeta());
        }
        if (view != null) {
            view.drawMainViewModel(selectedViewModel);
        }
    }

    public boolean shouldShowDatascreenDuringOnboarding() { return FlavorConfigurator.Companion.configuration().shouldShowDataScreenDuringOnboarding(); }

    /**
     * Step saveModel takes after persisting: close the overlay, or resume onboarding.
     */
    enum PostOperationType {
        CLOSE,
        RESUME_ONBOARDING
    }
}
