/*
 * Presents one ressort's teaser list. On attach it applies the remote style, registers a font size
 * broadcast receiver and calls load, which sets the ressort mark, configures the adapter and view
 * model, requests a reload and registers LiveData observers. Each new RessortModel from the view
 * model is stored and then handed to the view for drawing, and createRessortsList repackages its
 * article cards as one Ressort. Region selections and reload actions from MainViewModel that match
 * this ressort recompute the mark and reload. detach removes the observers and the receiver, using
 * the owner that attach stored.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressort;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.LifecycleOwner;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.util.LogUtils;
import de.fenrevia.funke_newsapp.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class RessortPresenter implements Presenter<RessortView> {

    private LifecycleOwner lifecycleOwner;

    private RessortView view;

    private final MainViewModel mainViewModel;
    private final RessortViewModel ressortViewModel;
    private final SharedPreferencesModule sharedPreferencesModule;
    /**
     * Preferences key holding the comma-separated region selection; it is derived from the
     * lowercased ressort id, or is a fixed default key when the id is null.
     */
    private final String key;
    private final String ressortId;
    private final boolean isRessortOpenedSeparately;

    /**
     * Latest models from the view model; null until the first model arrives, and
     * createRessortsList reads it.
     */
    private ArrayList<BaseModel> baseModels;
    private LinkedList<Integer> adPositions = new LinkedList<>();
    private ArrayList<Integer> deletedAds = new ArrayList<>();
    private BroadcastReceiver fontChangeBroadcastReceiver;

    RessortPresenter(MainViewModel mainViewModel, RessortViewModel ressortViewModel,
                     SharedPreferencesModule sharedPreferencesModule,
                     String ressortId, boolean isRessortOpenedSeparately) {
        this.mainViewModel = mainViewModel;
        this.ressortViewModel = ressortViewModel;
        this.sharedPreferencesModule = sharedPreferencesModule;
        if (ressortId != null) {
            key = Util.getRessortIdKey(ressortId.toLowerCase());
        }
        else {
            key = "de.ressort.selection";
        }
        this.ressortId = ressortId;
        this.isRessortOpenedSeparately = isRessortOpenedSeparately;
    }

    private void calculateAdPositionsForRessortBlock(RessortModel model) {
        LinkedList<Integer> adPositions = new LinkedList<>();
        for (BaseModel baseModel: model.baseModels) {
            if (baseModel instanceof CellModel) {
                CellModel item = (CellModel) baseModel;
            }
        }
        this.adPositions = adPositions;
    }

    /**
     * For the "start" ressort only the remote showRessortMarksOnStartRessort flag counts, and it
     * is false when unset or when there is no data holder. For other ressorts that flag set to
     * true wins, and the ressort matching the configured start ressort id gets false. Remaining
     * cases follow isLabelActive, and ressorts for which Util.mayShowRessortMark holds also need
     * more than one region: with labels active, regionSize 1 gives false and 2 gives true.
     */
    private boolean calculateRessortMarkVisibility(int regionSize) {
        FirebaseDataHolder dataHolder = App.getFirebaseDataHolder();
        if (ressortId != null && ressortId.equalsIgnoreCase("start")) {
            if (dataHolder != null && dataHolder.config.showRessortMarksOnStartRessort != null) {
                return dataHolder.config.showRessortMarksOnStartRessort;
            }
            else {
                return false;
            }
        }
        else if (ressortId != null && dataHolder != null) {
            String startRessortId = dataHolder.config.startRessortId;

            if (dataHolder.config.showRessortMarksOnStartRessort != null && dataHolder.config.showRessortMarksOnStartRessort) {
                return true;
            }
            else if (!(startRessortId == null || startRessortId.isEmpty()) && ressortId.equalsIgnoreCase(startRessortId)) {
                return false;
            }
        }
        if (ressortId != null && Util.mayShowRessortMark(ressortId)) {
            return App.getFirebaseDataHolder().config.isLabelActive && regionSize > 1;
        }
        else {
            return App.getFirebaseDataHolder().config.isLabelActive;
        }
    }

    private int calculatePositionOffset(int position) {
        int offset = position - deletedAds.size();
        return offset;
    }

    /**
     * Splits the stored selection at commas, so "a,b" gives two entries and a string without a
     * comma gives one; with no preferences module the list is empty.
     */
    private List<String> getUserSelectedRegion() {
        List<String> selectedValues = new ArrayList<>();
        if (sharedPreferencesModule != null) {
            String selectionInString = sharedPreferencesModule.getStringSynchronously(key);
            if (selectionInString.contains(",")) {
                selectedValues = Arrays.asList(selectionInString.split(","));
            } else {
                selectedValues.add(selectionInString);
            }
        }
        return selectedValues;
    }

    private void registerBroadcastReceivers() {
        fontChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                view.onArticleFontSizeChange();
            }
        };
        // From Android 13 the overload with RECEIVER_NOT_EXPORTED is used so other apps cannot
        // send this action; older versions lack that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver lives on the application context, so it outlasts the view and must be
            // removed through unregisterBroadcastReceivers.
            App.getApplication().registerReceiver(fontChangeBroadcastReceiver, new IntentFilter("pp_article_change_font_size"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            App.getApplication().registerReceiver(fontChangeBroadcastReceiver, new IntentFilter("pp_article_change_font_size"));
        }
    }

    private void setData (RessortModel ressortModel) {
        // The cast throws ClassCastException if the model's list is not an ArrayList.
        baseModels = (ArrayList<BaseModel>) ressortModel.baseModels;

        calculateAdPositionsForRessortBlock(ressortModel);

        // A fresh empty list means calculatePositionOffset returns the position unchanged for the
        // new model.
        deletedAds = new ArrayList<>();
    }

    /**
     * Combines this ressort id and the mark flag with the view's bundle title, header/footer
     * visibility and start page flag.
     */
    private void setViewModelConfig(boolean showRessortMark) {
        ressortViewModel.setConfig(view.getBundleTitle(), ressortId, showRessortMark,
                view.getRessortHeaderFooterVisibility(), view.areRessortsForStartPage());
    }

    private void unregisterBroadcastReceivers() {
        if (fontChangeBroadcastReceiver != null) {
            // Failures, for example unregistering a receiver that is not registered, are only
            // printed; the field is cleared only on success.
            try {
                App.getApplication().unregisterReceiver(fontChangeBroadcastReceiver);
                fontChangeBroadcastReceiver = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void attach(RessortView view) {
        this.view = view;
        // The view must also be a LifecycleOwner or this cast throws; the owner scopes every
        // observer added in initLiveDataObservers.
        this.lifecycleOwner = (LifecycleOwner) view;

        view.onRessortConfigAvailable(App.getFirebaseDataHolder().style.ressortView);

        // Unregistering first keeps a repeated attach from leaving two receivers registered.
        unregisterBroadcastReceivers();

        registerBroadcastReceivers();

        load(true);
    }

    /**
     * Works only after setData has stored a model; non-cell models and cells without a card are
     * skipped, and the list always holds exactly one Ressort.
     */
    public List<Ressort> createRessortsList() {
        List<Ressort> ressortsList = new LinkedList<>();
        LinkedList<ArticleCard> articleCards = new LinkedList<>();
        String title = view.getRessortTitle();
        String bundleTitle = view.getRessortBundleId();

        Ressort ressort = new Ressort(bundleTitle, title, "", "", articleCards, null);
        for (BaseModel model : baseModels) {
            if (model instanceof CellModel) {
                ArticleCard card = ((CellModel) model).getCard();
                if (card != null) {
                    articleCards.add(((CellModel) model).getCard());
                }
            }
        }
        ressortsList.add(ressort);
        return ressortsList;
    }

    @Override
    public void detach() {
        // Removes the observers of the four LiveData streams that initLiveDataObservers registers.
        mainViewModel.getRefreshPageActionLiveData().removeObservers(lifecycleOwner);
        mainViewModel.getUserRessortSelectionActionLiveData().removeObservers(lifecycleOwner);
        ressortViewModel.ressortModelLiveData.removeObservers(lifecycleOwner);
        mainViewModel.getReloadRessortActionLiveData().removeObservers(lifecycleOwner);
        // Unregister the broadcast receiver
        unregisterBroadcastReceivers();
    }

    @Override
    public void onClick(Clickable clickable) {
    }

    public boolean hasLifecycleOwner() {
        // True once attach has stored a view; detach does not clear either field.
        return view != null && lifecycleOwner != null;
    }

    public void initLiveDataObservers() {
        // The title is read once, so later reload actions are matched against the title as it was
        // when the observers were registered.
        String title = view.getRessortTitle();
        mainViewModel.getRefreshPageActionLiveData().observe(lifecycleOwner, s -> {
            // Only "DONE" ends the refresh indicator; other values are ignored.
            if(s.equals("DONE")) {
                view.drawRefreshLayout(false);
            }
        });
        mainViewModel.getUserRessortSelectionActionLiveData().observe(lifecycleOwner, userRessortSelectionData -> {
            // only react to selections made for this exact ressort
            if (ressortId != null && userRessortSelectionData.getRessortId().toLowerCase().equals(ressortId.toLowerCase())) {
                Timber.d("mainViewModel.userRessortSelectionAction.observe " + userRessortSelectionData.getRessortId() + ":" + title);
                // The selection's value count serves as the region size, e.g. two selected regions
                // let a mark-eligible ressort show marks when labels are active.
                boolean b = calculateRessortMarkVisibility(userRessortSelectionData.getValueCount());
                view.setRessortMark(b);
                // The view always gets the computed flag, but the view model gets it only when
                // Util.mayShowRessortMark allows it for this id.
                setViewModelConfig(Util.mayShowRessortMark(ressortId) ? b : false);
                view.drawRefreshLayout(true);
                ressortViewModel.reload();
            }
        });
        ressortViewModel.ressortModelLiveData.observe(lifecycleOwner, model -> {
            // Null models are skipped; setData runs before draw so baseModels matches what is
            // drawn.
            if (model != null) {
                setData(model);
                view.draw(model);
            }
        });
        mainViewModel.getReloadRessortActionLiveData().observe(lifecycleOwner, s -> {
            // Exact, case-sensitive match against the ressort title.
            if (title.equals(s)) {
                view.drawRefreshLayout(true);
                ressortViewModel.reload();
            }
        });
    }

    /**
     * fromCache only decides whether the progress indicator shows; the view model gets
     * reloadFromCloud(false) either way.
     */
    void load(boolean fromCache) {
        if (fromCache) {
            view.showProgress();
        }
        boolean b = calculateRessortMarkVisibility(getUserSelectedRegion().size());
        view.setRessortMark(b);
        LogUtils.logLive("attaching RessortPresenter");
        view.setConfigOnAdapter(ConfigurationManager.getRessortCellConfig());
        // Here eligibility is checked with the view's bundle id, whereas the selection observer
        // uses ressortId.
        setViewModelConfig(Util.mayShowRessortMark(view.getRessortBundleId()) ? b : false);
        view.drawRefreshLayout(true);
        ressortViewModel.reloadFromCloud(false);
        // Observers are added after the reload request; LiveData gives a newly active observer the
        // latest value, so a model posted in between still arrives.
        initLiveDataObservers();
    }

    void reloadFromCloud() {
        // Passes true, where load passes false.
        ressortViewModel.reloadFromCloud(true);
    }
}
