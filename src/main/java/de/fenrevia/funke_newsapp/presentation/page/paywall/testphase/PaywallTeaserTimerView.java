/*
 * Two calls for a presenter: draw the paywall model and open the purchase screen.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall.testphase;

import de.fenrevia.funke_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface PaywallTeaserTimerView extends PresenterView {

    void draw(PaywallViewModel viewModel);

    void openPurchaseFragment();
}
