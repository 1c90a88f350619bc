/*
 * Callbacks a search result presenter drives: draw renders a built model, drawRefreshLayout
 * toggles the refresh indicator, and openArticle opens the article at a position within the
 * results.
 */
package de.fenrevia.funke_newsapp.presentation.page.search;

import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

import java.util.List;

public interface SearchResultView extends PresenterView {
    void draw(RessortModel RessortModel);

    void drawRefreshLayout(boolean enabled);

    void openArticle(String searchTerm, int articlePosition, List<Ressort> allRessorts);
}
