/*
 * Builds the teaser list for a news section screen and publishes it as a RessortModel through
 * ressortModelLiveData. A caller sets the section with setConfig and the selected sub-section with
 * setStructure, which triggers reload. load and loadFromCloud fetch Ressort lists from the
 * RessortUseCase on the IO scheduler and pair them with the Firebase data in a
 * TemporaryRessortDataHolder. They then pass the holder to handleRessort on the main scheduler.
 * handleRessort turns each section into header, article, divider and footer cells, may sort them,
 * and posts the model. All subscriptions share compositeDisposable, which setConfig, setStructure
 * and onCleared dispose.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigAdScheme;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigRessortBlockAdScheme;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigRessortSettings;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortParent;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortUseCase;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortComparator;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockFooterCell;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockHeaderCell;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortCellDivider;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.Util;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import timber.log.Timber;

public class RessortViewModel extends ViewModel {

    private static final String MULTIPLE_RESORTS_SELECTION_TITLE = "Ihre Auswahl";
    /**
     * An id containing this comma marks a combined selection of several sections; handleRessort
     * uses it to decide whether to sort and which leading cell to keep.
     */
    public static final String MULTIPLE_RESORTS_SEPARATOR = ",";

    /**
     * When true and Firebase labels are active, doHandleRessort rewrites card labels in place.
     */
    private boolean overrideLabel = false;
    public MutableLiveData<RessortModel> ressortModelLiveData = new MutableLiveData();
    private String ressortTitle;
    private String ressortId;
    /**
     * Gates header and footer cells and picks which sorting branch handleRessort takes.
     */
    private boolean showHeadersFooters = false;
    /**
     * Makes footers depend on isAllowedToShowFooter instead of always being added, and allows
     * sorting inside each block in doHandleRessort.
     */
    private boolean showRessortsForStartPage = false;

    /**
     * Copied from the first returned Ressort on every handleRessort run.
     */
    public boolean isPaywallDisabled;

    private ThreadingModule threadingModule;
    private RessortUseCase ressortUseCase;

    /**
     * Null until setConfig, setStructure or loadFromCloud creates it; load does not create it, so
     * one of those must run first.
     */
    CompositeDisposable compositeDisposable;
    /**
     * Source for getCurrentSubId; while null, no sub-section counts as selected.
     */
    private Structure structure;

    public RessortViewModel() {
        super();
    }

    /**
     * Reports the section id to the app monitor, then loads from any data source.
     */
    public void reload() {
        App.getApplication().appMonitor.onResortCreated(ressortId);
        load();
    }

    public void reloadFromCloud(boolean addBannerAdSection) {
        loadFromCloud( addBannerAdSection);
    }

    /**
     * Requests the selected child's id when a sub-section is selected, otherwise ressortId. The
     * map runs on the IO scheduler and handleRessort on the main one; errors are only logged, so
     * the previous model stays visible.
     */
    protected void load() {
        StructureRessortChild ressortChild = getCurrentSubId();
        if (ressortChild == null) {
            compositeDisposable.add(getRessortUseCase().getResorts(DataSourceStrategy.ANY, ressortId, false)
                    .map(resorts -> new TemporaryRessortDataHolder(resorts, App.getFirebaseDataHolder(), ressortId))
                    .subscribeOn(getThreadingModule().getIoScheduler())
                    .observeOn(getThreadingModule().getMainScheduler())
                    .subscribe(ressortDataHolder -> {
                                handleRessort(ressortDataHolder);
                            },
                            throwable -> Timber.e(throwable)));
        } else {
            compositeDisposable.add(getRessortUseCase().getResorts(DataSourceStrategy.ANY, ressortChild.id, false)
                    .map(resorts -> new TemporaryRessortDataHolder(resorts, App.getFirebaseDataHolder(), ressortChild.id))
                    .subscribeOn(getThreadingModule().getIoScheduler())
                    .observeOn(getThreadingModule().getMainScheduler())
                    .subscribe(ressortDataHolder -> {
                                handleRessort(ressortDataHolder);
                            },
                            throwable -> Timber.e(throwable)));
        }
    }

    /**
     * Same flow as load, but it creates the disposable container if missing, forces CLOUD_ONLY and
     * forwards the banner flag to the use case.
     */
    private void loadFromCloud(boolean addBannerAdSection) {
        if (compositeDisposable == null) {
            this.compositeDisposable = new CompositeDisposable();
        }
        StructureRessortChild ressortChild = getCurrentSubId();
        if (ressortChild == null) {
            compositeDisposable.add(getRessortUseCase().getResorts(DataSourceStrategy.CLOUD_ONLY, ressortId, addBannerAdSection)
                    .map(resorts -> new TemporaryRessortDataHolder(resorts, App.getFirebaseDataHolder(), ressortId))
                    .subscribeOn(getThreadingModule().getIoScheduler())
                    .observeOn(getThreadingModule().getMainScheduler())
                    .subscribe(ressortDataHolder -> {
                                handleRessort(ressortDataHolder);
                            },
                            throwable -> handleError(throwable)));
        } else {
            compositeDisposable.add(getRessortUseCase().getResorts(DataSourceStrategy.CLOUD_ONLY, ressortChild.id, addBannerAdSection)
                    .map(resorts -> new TemporaryRessortDataHolder(resorts, App.getFirebaseDataHolder(), ressortChild.id))
                    .subscribeOn(getThreadingModule().getIoScheduler())
                    .observeOn(getThreadingModule().getMainScheduler())
                    .subscribe(ressortDataHolder -> {
                                handleRessort(ressortDataHolder);
                            },
                            throwable -> handleError(throwable)));
        }
    }

    private void handleError(Throwable throwable) {
        Timber.e(throwable);
    }

    /**
     * Fetched lazily from the app component on first use and cached afterwards.
     */
    private RessortUseCase getRessortUseCase() {
        if (ressortUseCase == null) {
            ressortUseCase = App.getComponent().getDataModule().getRessortUseCase();
        }
        return ressortUseCase;
    }

    private ThreadingModule getThreadingModule() {
        if (threadingModule == null) {
            threadingModule = App.getComponent().getThreadingModule();
        }
        return threadingModule;
    }

    /**
     * Disposing stops pending loads from calling handleRessort after the ViewModel is gone; the
     * field is nulled so a later loadFromCloud builds a new container.
     */
    @Override
    protected void onCleared() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        Timber.d("onCleared %s", this);
        super.onCleared();
    }

    public String getRessortTitle() {
        return ressortTitle;
    }

    public String getRessortId() {
        return ressortId;
    }

    /**
     * Builds one flat cell list from all returned sections. Example: three sections with block
     * mode and headers and footers on, not start page. Section 1 gets no header, sections 2 and 3
     * get one unless Firebase hides them, and each section ends with a footer.
     */
    private void handleRessort(TemporaryRessortDataHolder holder) {

        isPaywallDisabled = holder.ressorts.get(0).paywallGloballyDisabled;
        FirebaseDataHolder firebaseDataHolder = holder.firebaseDataHolder;
        ArrayList<BaseModel> baseModels = new ArrayList<>();
        List<Ressort> ressortList = holder.ressorts;
        // An empty result posts nothing, so observers keep the last model.
        if (ressortList == null || ressortList.isEmpty()) {
            return;
        }

        ArrayList<Integer> extraIndexes = new ArrayList<>();
        List<FirebaseConfigRessortBlockAdScheme> resortBlockSchemes = holder.firebaseDataHolder.config.ressortBlockAdScheme;
        List<FirebaseConfigAdScheme> startPageSchemes = holder.firebaseDataHolder.config.startpageAdScheme;
        List<FirebaseConfigAdScheme> regularSchemes = holder.firebaseDataHolder.config.adScheme;
        boolean multipleResorts = Util.isRessortsBlockEnabled();

        boolean isFirstResort = true;
        boolean hasSubRessort = false;
        int resortSectionIndex = 0;
        boolean firstResortHasSingleCard = false;
        for (Ressort ressort : ressortList) {

            // Set only while looking at section 0 and never reset, so
            // checkIfAllowedToShowMoreButton can also suppress the footer of section 1.
            if(resortSectionIndex == 0 && ressort.articleCards.size() == 1){
                firstResortHasSingleCard = true;
            }
            boolean allowedToShowFooter = checkIfAllowedToShowMoreButton(resortSectionIndex, firstResortHasSingleCard);

            if (isAllowedToShowHeader(ressort, isFirstResort, firebaseDataHolder) && ressort.title != null && !ressort.title.isEmpty()) {
                baseModels.add(new ResortBlockHeaderCell(ressort.title));
            }

            // add real articles
            StructureRessortChild ressortChild = getCurrentSubId();
            // A selected child whose id holds several comma-separated ids switches on the sorting
            // step after the loop.
            if (ressortChild != null && ressortChild.id.contains(MULTIPLE_RESORTS_SEPARATOR)) {
                hasSubRessort = true;
            }
            // A fresh list per section keeps doHandleRessort's optional sort inside that section.
            ArrayList<BaseModel> tmpModels = doHandleRessort(ressort, firebaseDataHolder, new ArrayList<>(), isFirstResort, ressortChild);
            if (multipleResorts) {
                if (showRessortsForStartPage) {
                    if( resortBlockSchemes != null){
                        resortBlockSchemes.size();
                    }
                } else {
                    if( regularSchemes != null){
                        regularSchemes.size();
                    }
                }
            } else if (isFirstResort) {
                if (showRessortsForStartPage) {
                    if( startPageSchemes != null){
                        startPageSchemes.size();
                    }
                } else {
                    if( regularSchemes != null){
                        regularSchemes.size();
                    }
                }
            }

            baseModels.addAll(tmpModels);

            // Footers only appear in block mode with headers and footers enabled; on the start
            // page the per-section rules decide, elsewhere every section gets one.
            if (multipleResorts && showHeadersFooters) {
                if( showRessortsForStartPage) {
                    if( isAllowedToShowFooter(allowedToShowFooter, ressort.id, ressort.title, firebaseDataHolder)) {
                        baseModels.add(new ResortBlockFooterCell(ressort));
                    }
                }
                else {
                    baseModels.add(new ResortBlockFooterCell(ressort));
                }
            }

            resortSectionIndex++;
            isFirstResort = false;

        }

        // Without headers and footers, a combined selection keeps only CellModels that carry a
        // card, sorts them, and puts the first cell back in front if its id holds a comma. That
        // cell is the child cell doHandleRessort adds. Any exception falls back to the unsorted
        // list.
        ArrayList<BaseModel> listWithExtras = baseModels;
        if (!showHeadersFooters && hasSubRessort) {
            try {
                ArrayList<BaseModel> list = new ArrayList<>();
                listWithExtras = new ArrayList<>();
                for (BaseModel baseModel : baseModels) {
                    if (baseModel instanceof CellModel) {
                        if (((CellModel) baseModel).getCard() != null) {
                            list.add(baseModel);
                        }
                    }
                }
                Collections.sort(list, new RessortComparator());
                if (baseModels.size() > 0) {
                    if (((CellModel) baseModels.get(0)).getCellId().contains(MULTIPLE_RESORTS_SEPARATOR)) {
                        list.add(0, baseModels.get(0));
                    }
                }
                for (Integer position : extraIndexes) {
                    BaseModel baseModel = baseModels.get(position);
                    list.add(position, baseModel);
                }
                listWithExtras = list;
            } catch (Exception exception) {
                exception.printStackTrace();
                listWithExtras = baseModels;
            }
        } else if (hasSubRessort) {
            try {
                Collections.sort(listWithExtras, new RessortComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RessortModel ressortModel = null;
        // In block mode the model carries the first section's id and the flag true; otherwise
        // ressortId fills both id slots. The ivw value always comes from the first section.
        if (multipleResorts) {
            Ressort mainRessort = ressortList.get(0);
            ressortModel = new RessortModel(ressortId, mainRessort.id, mainRessort.ivw, listWithExtras, true);
        } else {
            ressortModel = new RessortModel(ressortId, ressortId, ressortList.get(0).ivw, listWithExtras, false);
        }
        // postValue hands the model to observers on the main thread.
        ressortModelLiveData.postValue(ressortModel);
    }

    /**
     * Only applies when the flavor treats the first block item as a welcome article. Example: if
     * section 0 has one card, sections 0 and 1 get false and section 2 true. If section 0 has
     * three cards, only section 0 gets false.
     */
    private boolean checkIfAllowedToShowMoreButton(int resortIndex, boolean firstResortHasSingleCard) {
        boolean allowedToShowFooter = true;
        if( FlavorConfigurator.Companion.configuration().resortBlockFirstItemIsWelcomeArticle()){
            if (resortIndex == 0) {
                allowedToShowFooter = false;    // the welcome article gets no footer view
            }
            else if(firstResortHasSingleCard && resortIndex == 1){
                allowedToShowFooter = false;    // the block below a single welcome article gets no footer view either
            }
        }
        return allowedToShowFooter;
    }

    /**
     * Appends the cells of one section to baseModels and returns that list; a null section or null
     * card list returns it unchanged.
     */
    private ArrayList<BaseModel> doHandleRessort(Ressort ressort, FirebaseDataHolder firebaseDataHolder, ArrayList<BaseModel> baseModels, boolean forFirstRessort, StructureRessortChild ressortChild) {

        if (ressort != null && ressort.articleCards != null) {
            // The selected child's cell goes only before the first section's cards, so combined
            // views show it once at the top.
            if( ressortChild != null){
                CellModel childCellModel = new CellModel(ressortChild.id, ressortChild.title, null, 3, ArticleMeta.NORMAL,
                        ExtraTypes.NO, false, null, null, "", CellModel.LABELSTYLE.DEFAULT);
                childCellModel.setRessortId(ressortId);
                if( forFirstRessort){
                    baseModels.add(childCellModel);
                }
            }

            baseModels.addAll(getArticleCardsFrom(ressort));

            // Sorting within a block needs the start page, block mode and the flavor switch all at
            // once.
            if(showRessortsForStartPage && Util.isRessortsBlockEnabled() && FlavorConfigurator.Companion.configuration().allowSortingWithinResortBlocks()) {
                Collections.sort(baseModels, new RessortComparator());
            }

            // Mutates the ArticleCard objects after their cells were built. Example: in section
            // "Sport", a card with an empty label gets "Sport". If the marks list is non-empty and
            // holds no case-insensitive match for "Sport", the label becomes "".
            if (overrideLabel && firebaseDataHolder.config.isLabelActive) {
                for (ArticleCard card : ressort.articleCards) {
                    if (card.label == null || card.label.isEmpty()) {
                        card.label = ressort.title;
                    }
                }
                List<String> mainRessortList = firebaseDataHolder.config.startRessortMarksList;
                if (mainRessortList != null && mainRessortList.size() > 0) {
                    for (ArticleCard card : ressort.articleCards) {
                        if (!listContainsString(mainRessortList, card.label)) {
                            card.label = "";
                        }
                    }

                }
            }
        }

        return baseModels;
    }

    /**
     * A header needs block mode, a non-first section and headers enabled. After that, a non-empty
     * Firebase hide list containing the section id, in any letter case, removes it.
     */
    private boolean isAllowedToShowHeader(Ressort ressort, boolean forFirstRessort, FirebaseDataHolder firebaseDataHolder) {
        boolean allowedToShowHeader = Util.isRessortsBlockEnabled() && !forFirstRessort && showHeadersFooters;
        if (allowedToShowHeader) {
            FirebaseConfigRessortSettings settings = firebaseDataHolder.config.ressortBlocksSettings;
            if (settings != null && settings.getHideHeaderForRessortIds() != null) {
                List<String> ressortIds = settings.getRessortListWhereHeaderHidden();
                if (ressortIds != null && ressortIds.size() > 0) {
                    allowedToShowHeader = !listContainsString(ressortIds, ressort.id);
                }
            }
        }
        return allowedToShowHeader;
    }

    /**
     * An empty title never gets a footer. For the configured start section title with a non-null
     * flag, that flag is ANDed with the index rule. For other sections the index rule is discarded
     * and only the Firebase hide list decides.
     */
    private boolean isAllowedToShowFooter(boolean allowedToShowFooter, String ressortId, String title, FirebaseDataHolder firebaseDataHolder) {

        if( title.isEmpty()) return false;

        Pair<String, Boolean> startPair = Util.getStartRessortTitleAndFooterEnabled();
        if( startPair.getFirst() != null && (startPair.getFirst().equals(title)) && startPair.getSecond() != null){
            allowedToShowFooter = startPair.getSecond() && allowedToShowFooter;
        }
        else {
            allowedToShowFooter = true;
            FirebaseConfigRessortSettings firebaseResortSettings = firebaseDataHolder.config.ressortBlocksSettings;
            if (firebaseResortSettings != null && firebaseResortSettings.getHideFooterForRessortIds() != null) {
                List<String> ressortIds = firebaseResortSettings.getRessortListWhereFooterHidden();
                if (ressortIds != null && ressortIds.size() > 0) {
                    allowedToShowFooter = !listContainsString(ressortIds, ressortId);
                }
            }
        }
        return allowedToShowFooter;
    }

    /**
     * Case-insensitive match; a null id yields false because equalsIgnoreCase returns false for
     * null.
     */
    private boolean listContainsString(List<String> resortList, String resortId) {
        for (String id : resortList) {
            if (id.equalsIgnoreCase(resortId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps cards by viewType: 12 becomes a header, 14 a divider, 13 a numbered cell, and anything
     * else a plain cell. Numbers count on across the whole section. Example: types 13, 13, 1, 13
     * give numbers 1, 2 and 3, and footer buttons only on the 2nd and 4th cards, the last of each
     * run.
     */
    private List<BaseModel> getArticleCardsFrom(Ressort ressort) {

        List<BaseModel> models = new ArrayList<>();
        int itemIndex = 1;

        for (int index = 0; index < ressort.articleCards.size(); index++) {
            ArticleCard card = ressort.articleCards.get(index);
            if (card.viewType == 12) {
                // ressort block header
                models.add(new ResortBlockHeaderCell(card.title));
            } else if (card.viewType == 14) {
                // divider
                models.add(new ResortCellDivider());
            } else if( card.viewType == 13){
                // numbered cell; only the last one of a consecutive run shows the footer button
                boolean hideFooterButton = (ressort.articleCards.size() > index+1) && ressort.articleCards.get(index+1).viewType == 13;
                models.add(new CellModel(card, itemIndex, !hideFooterButton));
                itemIndex++;
            } else {
                models.add(new CellModel(card));
            }
        }


        return models;
    }

    /**
     * Scans parents and their children in order and returns the title of the first selected child.
     */
    private String getCurrentSubRessort() {
        if( structure != null){
            for (StructureRessortParent parent : structure.ressorts) {
                for (StructureRessortChild child : parent.childRessorts) {
                    if (child.selected) {
                        return child.title;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the same first selected child. A selected child with a null title makes the gate
     * fail, so it counts as no selection.
     */
    public StructureRessortChild getCurrentSubId() {
        if( getCurrentSubRessort() != null) {
            for (StructureRessortParent parent : structure.ressorts) {
                for (StructureRessortChild child : parent.childRessorts) {
                    if (child.selected) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Cancels pending loads and stores the new settings without loading; a later reload or
     * setStructure fetches with them.
     */
    public void setConfig(String ressortTitle, String ressortId, boolean overrideLabel, boolean showHeadersFooters, boolean showRessortsForStartPage) {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        this.compositeDisposable = new CompositeDisposable();

        this.ressortTitle = ressortTitle;
        this.ressortId = ressortId;
        this.overrideLabel = overrideLabel;
        this.showHeadersFooters = showHeadersFooters;
        this.showRessortsForStartPage = showRessortsForStartPage;
    }

    /**
     * The structure is stored before reload so that load already sees the new selection. The use
     * case gets it only after the fetch is subscribed.
     */
    public void setStructure(Structure structure) {
        this.structure = structure;
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        this.compositeDisposable = new CompositeDisposable();
        reload();
        App.getComponent().getDataModule().getRessortUseCase().setStructure(structure);
    }

    /**
     * Carries one fetch result and the Firebase data read at map time from the IO thread to
     * handleRessort.
     */
    public static class TemporaryRessortDataHolder {
        public List<Ressort> ressorts;
        public FirebaseDataHolder firebaseDataHolder;
        public String requestRessortId;

        public TemporaryRessortDataHolder(List<Ressort> ressorts, FirebaseDataHolder firebaseDataHolder, String requestRessortId) {
            this.ressorts = ressorts;
            this.firebaseDataHolder = firebaseDataHolder;
            this.requestRessortId = requestRessortId;
        }
    }
}
