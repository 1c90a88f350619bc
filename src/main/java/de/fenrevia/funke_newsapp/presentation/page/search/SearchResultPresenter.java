/*
 * Presents search results: load hands the search term to SearchHelper with handleRessort as
 * callback, which flattens the article cards of all returned ressorts into cell models, puts a
 * summary model in front, wraps the list in a RessortModel and draws it on the attached view. The
 * constructor subscribes once to three MainViewModel LiveData streams tied to the lifecycle owner:
 * a finished refresh hides the refresh indicator, and a selection or reload of the matching
 * ressort id starts a new search. These observers call the view directly, so attach must have run
 * before any of them fires.
 */
package de.fenrevia.funke_newsapp.presentation.page.search;

import androidx.lifecycle.LifecycleOwner;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.SearchResultModel;
import de.fenrevia.funke_newsapp.util.bottomsheet.SearchHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.LinkedList;

import timber.log.Timber;

public class SearchResultPresenter implements Presenter<SearchResultView> {
    protected SearchResultView view;
    private CompositeDisposable compositeDisposable;
    private String resortTitle;
    private String searchTerm;

    private final LifecycleOwner lifecycleOwner;
    private final MainViewModel mainViewModel;

    /**
     * One list instance, cleared and refilled on every result rather than replaced, so anything
     * holding it sees its contents change.
     */
    public final ArrayList<BaseModel> lastSearchBaseModels = new ArrayList<>();

    /**
     * resortId is kept as resortTitle and is only compared against ids arriving from the LiveData
     * streams.
     */
    SearchResultPresenter(LifecycleOwner lifecycleOwner,
                          final MainViewModel mainViewModel,
                          String resortId,
                          String searchTerm) {
        this.lifecycleOwner = lifecycleOwner;
        this.mainViewModel = mainViewModel;
        this.resortTitle = resortId;
        this.searchTerm = searchTerm;

        loadMainViewModel();
    }

    /**
     * Clears the shown results by drawing an empty model through handleRessort(null); it starts no
     * new search, so a caller wanting fresh results must call reload.
     */
    void updateSearchCriteria(String resortId, String searchTerm) {
        this.resortTitle = resortId;
        this.searchTerm = searchTerm;

        handleRessort(null);
    }

    protected void load() {
        SearchHelper.INSTANCE.search(searchTerm, this::handleRessort);
    }

    /**
     * A null result leaves the list empty with no summary model, so the view is drawn with nothing
     * in it.
     */
    private void handleRessort(final RootRessort ressort) {
        lastSearchBaseModels.clear();
        if(ressort != null) {
            // The position runs across all ressorts, not per ressort: two ressorts with 3 and 2
            // cards give cells 0 to 4.
            int position = 0;
            for (final Ressort ressort_ : ressort.ressorts) {
                if (ressort_ != null) {
                    if (ressort_.articleCards != null && !ressort_.articleCards.isEmpty()) {
                        for (ArticleCard articleCard : ressort_.articleCards) {
                            CellModel cellModel = new CellModel(articleCard);
                            cellModel.setPosition(position);

                            lastSearchBaseModels.add(cellModel);

                            position++;
                        }
                    }
                }
            }

            // Inserted after the loop so the count covers only cells; the size is read before the
            // insert, giving 5 in the example above, and each cell then sits one index after its
            // stored position.
            lastSearchBaseModels.add(0, new SearchResultModel(searchTerm, lastSearchBaseModels.size()));
        }

        final RessortModel RessortModel = new RessortModel(lastSearchBaseModels);

        // Without an attached view the model is built but not drawn.
        if (this.view != null) {
            this.view.draw(RessortModel);
        }
    }

    private void loadMainViewModel() {
        mainViewModel.getRefreshPageActionLiveData().observe(lifecycleOwner, val -> {
            // Only the value "DONE" hides the indicator; any other value is ignored.
            if (val.equals("DONE")) {
                view.drawRefreshLayout(false);
            }
        });

        this.mainViewModel.getUserRessortSelectionActionLiveData()
                .observe(
                        this.lifecycleOwner,
                        data -> {
                            // This match ignores case, while the reload stream below requires an
                            // exact match.
                            if (data.getRessortId().equalsIgnoreCase(this.resortTitle)) {
                                Timber.d("mainViewModel.userRessortSelectionAction.observe " + data.getRessortId() + ":" + this.resortTitle);
                                view.drawRefreshLayout(true);
                                reload();
                            }
                        });

        mainViewModel.getReloadRessortActionLiveData().observe(lifecycleOwner, ressortId -> {
            if(this.resortTitle.equals(ressortId)) {
                Timber.d("%s - reloadRessortAction() %s", "RessortFragment", this.resortTitle);
                view.drawRefreshLayout(true);
                reload();
            }
        });
    }

    /**
     * Shows the refresh indicator when a view is attached, then starts a search; the indicator is
     * expected to be hidden by the "DONE" refresh value.
     */
    void reload() {
        if (view != null) {
            view.drawRefreshLayout(true);
        }

        load();
    }

    @Override
    public void attach(SearchResultView view) {
        this.view = view;
        if (this.compositeDisposable != null)
            this.compositeDisposable.dispose();
        this.compositeDisposable = new CompositeDisposable();
        reload();
    }


    @Override
    public void detach() {
        if (this.compositeDisposable != null) {
            this.compositeDisposable.dispose();
            this.compositeDisposable = null;
        }
    }


    @Override
    public void onClick(Clickable clickable) {
        // The tag is cast to Integer, so every clickable passed here must carry an Integer tag; it
        // is forwarded as the article position together with an empty ressort list.
        final int articlePosition = (Integer) clickable.tag;
        view.openArticle(searchTerm, articlePosition, new LinkedList<>());
    }
}
