/*
 * Loads the app structure together with Firebase data, builds the top-menu entries for the first
 * tab, and publishes both through LiveData. attach and attachAndLoadFromCacheFirst fetch
 * dependencies from the application component and then call load with a data source strategy. load
 * zips the two sources, works on the IO scheduler and hands the result to handleStructure on the
 * main scheduler. Subressort selections kept in shared preferences are read, seeded from each
 * ressort's default child, and pruned against the structure's children. The first tab is kept in a
 * static field shared by every instance, and detach disposes the running subscriptions.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.ApplicationComponent;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.funke_newsapp.data.app.model.structure.Tab;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.data.app.repository.structure.StructureUseCase;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortType;
import de.fenrevia.funke_newsapp.util.FunkeUtils;
import de.fenrevia.funke_newsapp.util.LogUtils;
import de.fenrevia.funke_newsapp.util.Util;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * ViewModel for the App content holding the ressorts as tabs
 * and providing and holding the AppStructure
 */
public class RessortPagerViewModel extends ViewModel {

    /**
     * Set after each successful load; postValue lets it be written from any thread, and observers
     * receive it on the main thread.
     */
    public MutableLiveData<Structure> currentAppStructureLiveData = new MutableLiveData<>();
    /**
     * One entry per ressort in the first tab's top menu, in structure order, each carrying its
     * resolved URL.
     */
    public MutableLiveData<List<RessortItemViewModel>> topMenuLiveData = new MutableLiveData<>();

    /**
     * Keyed by ressort title; getIvwId returns null for a title with no entry.
     */
    public Map<String, String> ressortIvwMap = new HashMap<>();

    private StructureUseCase structureUseCase;
    private CompositeDisposable compositeDisposable;
    private ThreadingModule threadingModule;
    private FirebaseRepository firebaseRepository;
    /**
     * Static, so it is shared across all instances; handleStructure overwrites it with the first
     * tab of the latest structure, and maybeResetLocalEditionSelections iterates its top menu.
     */
    public static Tab activeBottomNavigationTab;

    private SharedPreferencesModule sharedPreferencesModule;

    /**
     * Run when a structure arrives with a null menu, which handleStructure treats as maintenance
     * mode; the default does nothing until a caller replaces it.
     */
    public Runnable maintenanceOnRunnable = () -> {
    };

    /**
     * Must run before reload, which does nothing while structureUseCase is null; this path always
     * asks for fresh data with CLOUD_ONLY.
     */
    public void attach() {
        LogUtils.logLive("Attaching RessortPagerViewModel");
        compositeDisposable = new CompositeDisposable();
        threadingModule = App.getComponent().getThreadingModule();
        structureUseCase = App.getComponent().getDataModule().getStructureUseCase();
        sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
        load(DataSourceStrategy.CLOUD_ONLY);
    }

    public String getIvwId(String title) {
        return ressortIvwMap.get(title);
    }

    /**
     * Same setup as attach, but the ANY strategy lets the use case answer from whichever source it
     * chooses, including a cache.
     */
    public void attachAndLoadFromCacheFirst() {
        compositeDisposable = new CompositeDisposable();
        threadingModule = App.getComponent().getThreadingModule();
        structureUseCase = App.getComponent().getDataModule().getStructureUseCase();
        sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
        load(DataSourceStrategy.ANY);
    }

    /**
     * The null check covers a detach that comes before any attach; load replaces a disposed
     * composite, so a later load still works.
     */
    public void detach() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @Override
    protected void onCleared() {
        Timber.d("onCleared %s", this);
        detach();
        super.onCleared();
    }

    private void load(DataSourceStrategy dataSourceStrategy) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a new one is
        // needed after detach or the new load would be cancelled immediately.
        if (compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        // zipWith waits for both the structure and the Firebase holder and pairs them in an
        // IntermediateDataHolder; if either source fails, only loadingFailed runs. Subscription is
        // kept in the composite so detach can cancel it.
        compositeDisposable.add(structureUseCase.fetchStructure(dataSourceStrategy).zipWith(getFirebaseRepository().getFirebaseDataHolder(), IntermediateDataHolder::new)
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())
                .subscribe(this::handleStructure,
                        this::loadingFailed));
    }

    /**
     * Looked up lazily on the first load and reused afterwards.
     */
    private FirebaseRepository getFirebaseRepository() {
        if (firebaseRepository == null) {
            firebaseRepository = App.getComponent().getDataModule().getFirebaseRepository();
        }
        return firebaseRepository;
    }

    /**
     * Returns false when the structure or its menu is null and true otherwise; the subscriber
     * discards this value.
     */
    private boolean handleStructure(IntermediateDataHolder intermediateDataHolder) {
        // The monitor is notified before any checks, so even an empty result counts as loaded.
        App.getApplication().appMonitor.appFullyLoaded();
        App.getApplication().appMonitor.onboardingCompleted();
        if (intermediateDataHolder.structure == null) {
            return false;
        }
        if (intermediateDataHolder.structure.menu == null) {
            maintenanceOnRunnable.run();
            return false;
        }

        final Structure structure;
        final Tab tmpActiveBottomNavigationTab;
        if (intermediateDataHolder.structure != null) {
            structure = intermediateDataHolder.structure;
            // Only the first tab is used, so tabs must hold at least one entry or get(0) throws.
            tmpActiveBottomNavigationTab = intermediateDataHolder.structure.tabs.get(0);
        } else {
            structure = null;
            tmpActiveBottomNavigationTab = null;
        }
        activeBottomNavigationTab = tmpActiveBottomNavigationTab;

        Structure appStructureToSend = structure;

        Tab activeBottomNavigationTabToCheck = activeBottomNavigationTab;
        if (activeBottomNavigationTabToCheck != null) {
            List<StructureRessort> ressorts = activeBottomNavigationTabToCheck.getTopmenu();
            List<RessortItemViewModel> topMenuItems = new ArrayList<>();
            // URL per ressort is chosen in this order: an id already saved in preferences, the
            // default child, the first child, then the ressort's own id. Example: nothing saved,
            // children A (not default) and B (default) gives B's URL and stores B under the key.
            for (StructureRessort ressort : ressorts) {
                String ressortIdKey = Util.getRessortIdKey(ressort.id);
                String finalUrl;
                String searchedUrl = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously(ressortIdKey, null);
                if (searchedUrl != null) {
                    finalUrl = FunkeUtils.Companion.getFinalUrl(searchedUrl, "html");
                } else if (ressort.children != null && !ressort.children.isEmpty()) {
                    finalUrl = "";
                    // The loop does not break, so if several children are flagged default, each is
                    // written in turn and the last one decides the URL.
                    for (StructureRessortChild child : ressort.children) {
                        if (child.isDefault) {
                            finalUrl = FunkeUtils.Companion.getFinalUrl(child.id, "html");
                            App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously(ressortIdKey, child.id);
                        }
                    }
                    // No child was flagged default, so the first child is used and remembered.
                    if (finalUrl.isEmpty()) {
                        String subRessortId = ressort.children.get(0).id;
                        finalUrl = FunkeUtils.Companion.getFinalUrl(subRessortId, "html");
                        App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously(ressortIdKey, subRessortId);
                    }
                } else {
                    finalUrl = FunkeUtils.Companion.getFinalUrl(ressort.id, "html");
                }
                RessortItemViewModel model = new RessortItemViewModel(ressort.title,
                        ressort.id,
                        RessortType.Web,
                        finalUrl,
                        ressort.children != null && !ressort.children.isEmpty());
                topMenuItems.add(model);
            }
            // An empty menu is reported to analytics, but the empty list is still posted.
            if (topMenuItems.isEmpty()) {
                logStructureError("no_ressort_items");
            }
            // Stored ids are cleaned before observers receive the new menu and structure.
            cleanSavedSubressortIds(appStructureToSend);
            topMenuLiveData.postValue(topMenuItems);
            currentAppStructureLiveData.postValue(appStructureToSend);

            maybeResetLocalEditionSelections(appStructureToSend);
        }

        return true;
    }

    /**
     * Ensures a saved selection exists for each top-menu ressort with children. Without a user
     * selection, the default child overwrites it. Otherwise, ids not among the children are
     * dropped. Example: saved "a,x,b" with children a, b, c becomes "a,b"; saved "x" becomes
     * empty, and the default child is then written.
     */
    private void maybeResetLocalEditionSelections(Structure appStructureToSend) {
        if (appStructureToSend != null) {
            SharedPreferencesModule sp;
            sp = App.getComponent().getDataModule().getSharedPreferencesModule();

            for (StructureRessort ressort : activeBottomNavigationTab.getTopmenu()) {
                if (ressort.children != null && !ressort.children.isEmpty()) {
                    // This key is built from the lowercased ressort id.
                    String ressortIdKey = Util.getRessortIdKey(ressort.id.toLowerCase());

                    // Reads through the field set during attach, unlike the surrounding calls,
                    // which use the local sp.
                    if (!sharedPreferencesModule.getBooleanSynchronously("ressortSelectedByUserAction", false)) {
                        setDefaultRessort(sp, ressort, ressortIdKey);
                    } else {
                        String savedSubRessorts = sp.getStringSynchronously(ressortIdKey);
                        if (savedSubRessorts != null
                                && !savedSubRessorts.isEmpty()
                                && !savedSubRessorts.equalsIgnoreCase("shared.preferences.keyNotFound")) {
                            // The stored value is a comma-separated list of child ids.
                            String ppressIdList[] = savedSubRessorts.split(",");
                            List<String> ressortIdsRemovedFromStructure = new LinkedList<>();
                            List<String> validRessortIds = new LinkedList<>(Arrays.asList(ppressIdList));
                            for (String validRessortId : validRessortIds) {
                                // Ends true only when some child id matches case-insensitively,
                                // because the inner loop breaks on the first match.
                                boolean wentOn = true;
                                for (StructureRessortChild structureRessortChild : ressort.children) {
                                    if (!structureRessortChild.id.equalsIgnoreCase(validRessortId)) {
                                        wentOn = false;
                                    } else {
                                        wentOn = true;
                                        break;
                                    }
                                }
                                if (!wentOn) {
                                    ressortIdsRemovedFromStructure.add(validRessortId);
                                }
                            }
                            // Removal happens after the scan because changing validRessortIds
                            // while iterating it would throw ConcurrentModificationException.
                            for (String notFoundRessortId : ressortIdsRemovedFromStructure) {
                                validRessortIds.remove(notFoundRessortId);
                            }

                            // Rejoins the remaining ids with single commas and no leading or
                            // trailing separator.
                            StringBuilder updateRessortIdsList = new StringBuilder();
                            for (String validRessortId : validRessortIds) {
                                if (updateRessortIdsList.toString().isEmpty()) {
                                    updateRessortIdsList.append(validRessortId);
                                } else {
                                    updateRessortIdsList.append(",");
                                    updateRessortIdsList.append(validRessortId);
                                }
                            }
                            sp.putStringSynchronously(ressortIdKey, updateRessortIdsList.toString());
                        }

                        // Read again so that a list emptied by the pruning above falls back to the
                        // default child.
                        savedSubRessorts = sp.getStringSynchronously(ressortIdKey);
                        if (savedSubRessorts == null
                                || savedSubRessorts.isEmpty()
                                || savedSubRessorts.equalsIgnoreCase("shared.preferences.keyNotFound")) {
                            setDefaultRessort(sp, ressort, ressortIdKey);
                        }
                    }

                }
            }
        }
    }

    /**
     * When no child is flagged default, nothing is written and the previous value stays; with
     * several defaults, the last one wins.
     */
    private void setDefaultRessort(SharedPreferencesModule sp, StructureRessort ressort, String ressortIdKey) {
        for (StructureRessortChild child : ressort.children) {
            if (child.isDefault && !child.id.equalsIgnoreCase("shared.preferences.keyNotFound")) {
                sp.putStringSynchronously(ressortIdKey, child.id);
            }
        }
    }

    /**
     * The item models are built only to collect the titles; each stored value is then cleaned
     * under a key derived from the lowercased title.
     */
    private void cleanSavedSubressortIds(Structure appStructure) {
        List<RessortItemViewModel> topMenuItems = new ArrayList<>();
        for (StructureRessort ressort : appStructure.tabs.get(0).getTopmenu()) {
            RessortItemViewModel model = new RessortItemViewModel(ressort.title,
                    ressort.id,
                    RessortType.Web,
                    ressort.url,
                    ressort.children != null && !ressort.children.isEmpty());
            topMenuItems.add(model);
        }
        for (RessortItemViewModel tab : topMenuItems) {
            filterNotFoundIdsAndSave(Util.getRessortIdKey(tab.ressortTitle.toLowerCase()));
        }
    }

    /**
     * Removes the marker text from a stored comma list and tidies the separators. Example:
     * "marker,a,b" becomes ",a,b", then "a,b"; "a,marker" becomes "a,", then "a". If nothing
     * remains after removal, nothing is written and the untouched value is returned.
     */
    private String filterNotFoundIdsAndSave(String ressortIdKey) {
        String savedSubRessorts =
                sharedPreferencesModule.getStringSynchronously(ressortIdKey);
        if (savedSubRessorts.contains("shared.preferences.keyNotFound")
        ) {
            String withoutNotFound = savedSubRessorts.replace("shared.preferences.keyNotFound", "");
            if (!withoutNotFound.isEmpty()) {
                savedSubRessorts = withoutNotFound.replace(",,", ",");
                // The first and last characters are checked separately so a marker removed at
                // either end leaves no dangling comma.
                if (Character.toString(savedSubRessorts.charAt(0)).equals(",")) {
                    savedSubRessorts = savedSubRessorts.substring(1);
                }
                if (Character.toString(savedSubRessorts.charAt(savedSubRessorts.length() - 1)).equals(",")) {
                    savedSubRessorts = savedSubRessorts.substring(0, savedSubRessorts.length() - 1);
                }
                sharedPreferencesModule.putStringSynchronously(ressortIdKey, savedSubRessorts);
            }
        }
        return savedSubRessorts;
    }

    /**
     * send error to firebase
     */
    private void logStructureError(String message) {
        try {
            // Any Throwable from getting the instance or logging is caught and printed, so
            // handleStructure carries on.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.getApplication().getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("issueDetails", message);
            mFirebaseAnalytics.logEvent("StructureInvalid", bundle);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Failures from either zipped source end here; they are logged only, and neither LiveData
     * changes.
     */
    private void loadingFailed(Throwable throwable) {
        Timber.e(throwable);
        LogUtils.logLive("loading RessortPagerViewModel failed");
    }

    /**
     * Does nothing until attach or preload has set structureUseCase.
     */
    public void reload() {
        if (structureUseCase != null) {
            load(DataSourceStrategy.CLOUD_ONLY);
        }
    }

    /**
     * Because of Maybe.create, no work starts until the result is subscribed. It fetches only the
     * structure, without Firebase data, cleans stored subressort ids and then emits true. Any
     * failure reaches the caller as a generic Throwable rather than the original error.
     */
    public Maybe<Boolean> preload() {
        return Maybe.create(emitter -> {
            Log.e("RessortPagerViewModel", "preload called");
            ApplicationComponent appComponent = App.getComponent();
            this.structureUseCase = appComponent.getDataModule().getStructureUseCase();
            this.threadingModule = appComponent.getThreadingModule();
            // If either dependency is missing, the Maybe fails with the same generic error as a
            // fetch failure.
            if (structureUseCase != null && threadingModule != null) {
                structureUseCase.fetchStructure(DataSourceStrategy.CLOUD_ONLY)
                        .doOnSuccess(structure -> {
                            Log.e("RessortPagerViewModel", "preload onSuccess called");
                            // cleanSavedSubressortIds reads the top menu of the first tab of the
                            // structure passed here.
                            cleanSavedSubressortIds(structure);
                            emitter.onSuccess(true);
                            emitter.onComplete();
                        })
                        .doOnError((throwable) -> {
                            Log.e("RessortPagerViewModel", "preload onError called");

                            emitter.onError(new Throwable("Error while pre-loading structure"));
                            emitter.onComplete();
                        })
                        .subscribeOn(threadingModule.getIoScheduler())
                        .observeOn(threadingModule.getMainScheduler())
                        .subscribe(result -> {
                        }, throwable -> Timber.e(throwable));
            } else {
                emitter.onError(new Throwable("Error while pre-loading structure"));
                emitter.onComplete();
            }
        });
    }

    /**
     * Convenience class to allow transportation of two results obtained in parallel
     */
    static class IntermediateDataHolder {
        private final Structure structure;
        private final FirebaseDataHolder firebaseDataHolder;

        public IntermediateDataHolder(Structure structure, FirebaseDataHolder firebaseDataHolder) {
            this.structure = structure;
            this.firebaseDataHolder = firebaseDataHolder;
        }
    }
}
