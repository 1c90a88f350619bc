/*
 * Pairs a billing-library SkuDetails with an extra text string; both are final and stored exactly
 * as passed, nulls included.
 */
package de.fenrevia.funke_newsapp.data.app.model.purchase;

import com.android.billingclient.api.SkuDetails;

public class PurchaseItem {
    public final String purchaseItemDetailedInfo;
    public final SkuDetails skuDetails;

    public PurchaseItem(String purchaseItemDetailedInfo, SkuDetails skuDetails) {
        this.purchaseItemDetailedInfo = purchaseItemDetailedInfo;
        this.skuDetails = skuDetails;
    }
}
