/*
 * Declares what RessortPresenter needs from the screen: progress and refresh state, drawing a
 * RessortModel, the titles, bundle id and flags that feed the view model config, the ressort mark,
 * adapter cell config, remote style, and a callback for font size change broadcasts.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressort;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleRessortView;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

public interface RessortView extends PresenterView {

    void draw(RessortModel data);
    void showProgress();

    void hideProgress();

    void drawRefreshLayout(boolean fullRefresh);

    String getBundleTitle();

    String getRessortTitle();

    String getRessortBundleId();

    void setRessortMark(boolean isVisible);

    boolean getRessortHeaderFooterVisibility();

    boolean areRessortsForStartPage();

    void onArticleFontSizeChange();

    void setConfigOnAdapter(ConfigurationManager.RessortCellConfig cellConfig);

    void onRessortConfigAvailable(FirebaseStyleRessortView ressortView);
}
