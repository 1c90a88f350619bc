/*
 * Final fields hold the purchase screen's texts and products. The constructor stores each argument
 * as given, so the product list is the caller's own list, not a copy.
 */
package de.fenrevia.funke_newsapp.presentation.model.purchase;

import de.fenrevia.funke_newsapp.data.app.model.purchase.PurchaseItem;

import java.util.List;

/**
 * Title, footer and purchasable products of the purchase screen.
 */
public class PurchaseViewModel {
    public final String title;
    public final String footer;
    public final List<PurchaseItem> purchaseItems;

    public PurchaseViewModel(String title, String footer, List<PurchaseItem> purchaseItems) {
        this.title = title;
        this.footer = footer;
        this.purchaseItems = purchaseItems;
    }
}
