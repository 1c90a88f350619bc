/*
 * Turns stored purchases into the shapes other code needs: a JSON summary of the first stored
 * purchase, and a map from each purchased sku to the profile title configured for it.
 */
package de.fenrevia.funke_newsapp.billing

import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import timber.log.Timber

object BillingHelper {
    fun getIapData(): String? {
        try {
            val purchaseList: MutableList<Purchase>? =
                ConfigurationManager.getInstance().userInAppPurchaseList
            // Only the first stored purchase and its first product are serialized. A missing or
            // empty list, or any exception, gives null.
            purchaseList?.firstOrNull()?.let { purchase ->
                val gson = Gson()
                return gson.toJson(
                    IasValue(
                        purchase.orderId, purchase.products[0], purchase.purchaseToken
                    )
                )
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    fun getPurchasesTitleName(purchaseList: List<Purchase>?): Map<String, String> {
        val dataHolder = App.getFirebaseDataHolder()
        val subscriptions: MutableMap<String, String> = HashMap()
        // Each sku that matches a configured purchaseId maps to that entry's titleForProfile, and
        // skus without a match are left out. A missing holder or list gives an empty map.
        if (dataHolder != null && purchaseList != null) {
            val configPurchaseInfoList = dataHolder.config.textInAppPurchaseInfoAndroid!!
            for (purchase in purchaseList) {
                for (configPurchaseInfo in configPurchaseInfoList) {
                    for (sku in purchase.skus) {
                        if (sku == configPurchaseInfo.purchaseId) {
                            subscriptions[sku] = configPurchaseInfo.titleForProfile!!
                        }
                    }
                }
            }
        }
        return subscriptions
    }
}
