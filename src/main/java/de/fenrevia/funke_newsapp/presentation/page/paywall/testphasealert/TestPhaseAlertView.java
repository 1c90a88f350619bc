/*
 * Contract a trial-alert screen fulfils for its presenter: render one view model, close itself,
 * and open the purchase screen.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall.testphasealert;

import de.fenrevia.funke_newsapp.presentation.model.testphase.alert.TestPhaseAlertViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

interface TestPhaseAlertView extends PresenterView {
	void draw(TestPhaseAlertViewModel testPhaseAlertViewModel);

    void close();

    void openShop();
}
