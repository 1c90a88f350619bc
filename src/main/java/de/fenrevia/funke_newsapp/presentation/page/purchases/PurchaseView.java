/*
 * Contract the purchase screen implements for PurchasePresenter: closing, drawing the loaded
 * products, starting a purchase, opening a link and showing a product's detailed info text.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases;

import de.fenrevia.funke_newsapp.data.app.model.purchase.PurchaseItem;
import de.fenrevia.funke_newsapp.presentation.model.purchase.PurchaseViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

interface PurchaseView extends PresenterView {
    void close();

    void draw(PurchaseViewModel articleViewModel);

    void launchPurchaseProcess(PurchaseItem item);

    void openLink(String url);

    void displayDetailedInfoText(String title, String fullText, String detailedText);
}
