/*
 * A presenter fills the dialog's three texts through draw and dismisses it through close.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases.detailedinfo;

import de.fenrevia.funke_newsapp.presentation.model.purchase.detailedinfo.DetailedInfoViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface DetailedInfoView extends PresenterView {

    void close();

    void draw(DetailedInfoViewModel detailedInfoViewModel);
}
