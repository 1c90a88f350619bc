/*
 * Keeps the app's record of the user's Play subscriptions in step with the Play Billing library
 * and runs the purchase flow. Building a controller creates the shared BillingClient with itself
 * as listener. launchPurchaseQuery then connects, and onBillingSetupFinished loads owned
 * subscriptions, acknowledges new ones and stores the purchased list, the title map and the
 * has-purchase flag in ConfigurationManager. initiateSinglePurchase looks up a product and passes
 * it to initiatePurchase on the main thread. Results come back through onPurchasesUpdated into
 * handlePurchase, which acknowledges, stores the purchases again and broadcasts success.
 */
package de.fenrevia.funke_newsapp.billing

import android.content.Context
import android.content.Intent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.extensions.getActivity
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.util.CookieHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class BillingController : BillingClientStateListener, PurchasesUpdatedListener {

    private val configurationManager: ConfigurationManager = ConfigurationManager.getInstance()

    init {
        // Every new instance replaces the companion's client, so a controller must be built before
        // anything reads billingClient, and the last one built receives purchase updates.
        billingClient = BillingClient.newBuilder(App.getApplication().applicationContext)
            .enablePendingPurchases().setListener(this).build()
    }

    fun launchPurchaseQuery() {
        billingClient.startConnection(this)
    }

    fun initiateSinglePurchase(productId: String, context: Context) {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // The request goes on only for an OK response with at least one result; otherwise it ends
        // without any callback. The first entry is used because only one product id was requested.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                val productDetails = productDetailsList[0]
                if (productDetails != null) {
                    // Launching the billing flow needs the activity, so the callback's work is
                    // moved to Dispatchers.Main.
                    CoroutineScope(Job()).launch(Dispatchers.Main) {
                        initiatePurchase(productDetails, context)
                    }
                }
            }
        }
    }

    private fun acknowledgePurchases(purchases: List<Purchase>) {
        if (purchases.isNotEmpty()) {
            for (purchase in purchases) {
                if (!purchase.isAcknowledged) {
                    // Passing false means acknowledging old purchases at startup never sends the
                    // success broadcast.
                    handlePurchase(purchase, false)
                }
            }
        }
    }

    private fun handlePurchase(purchase: Purchase, refreshContentAfterPurchase: Boolean) {
        // Each non-empty sku is tracked before the state is checked, so pending purchases are
        // tracked too.
        for (sku in purchase.skus) {
            if (sku.isNotEmpty()) {
                App.getComponent().dataModule.trackingRepository.trackInAppPurchase(sku)
            }
        }
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { }

                val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()

                // Reloads all owned subscriptions to refresh the stored list and titles. The flag
                // is set to true without checking the returned list, since only a purchased item
                // reaches this branch.
                billingClient.queryPurchasesAsync(queryPurchasesParams)
                { billingResult, mutableList ->
                    configurationManager.setUserInAppPurchasesList(
                        mutableList,
                        BillingHelper.getPurchasesTitleName(mutableList)
                    )
                    configurationManager.setUserHasInAppPurchase(true)
                    if (refreshContentAfterPurchase) {
                        App.getApplication().applicationContext.sendBroadcast(
                            Intent("purchase_success_received")
                        )
                    }
                    CookieHelper.getInstance().addIapCookie()
                }
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            Timber.d("PURCHASE STATE IS PENDING.")
        }
    }

    internal fun initiatePurchase(productDetails: ProductDetails, context: Context) {
        // Uses the first offer's token; if there are no offers or no subscription offer details,
        // the purchase is logged and skipped.
        val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
        if (offerToken == null) {
            Timber.e("No offer token available for subscription")
            return
        }

        val productDetailsParams = listOf(
            ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParams)
            .build()
        // If the context resolves to no activity, billingResult stays null, which also fails the
        // OK check below and logs a null debug message.
        val billingResult = context.getActivity()?.let {
            billingClient.launchBillingFlow(
                it,
                billingFlowParams
            )
        }
        if (billingResult?.responseCode != BillingResponseCode.OK) {
            Timber.e("Failed to launch billing flow: ${billingResult?.debugMessage}")
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingResponseCode.OK) {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

            // Purchases are acknowledged first, and then only PURCHASED ones are stored. With
            // three purchases, one of them PENDING, two are saved and the flag is true. With none,
            // the list is empty and the flag is false. The cookie is added in both cases.
            billingClient.queryPurchasesAsync(queryPurchasesParams)
            { billingResult, purchases ->
                acknowledgePurchases(purchases)
                val completedPurchases = purchases.filter {
                    it.purchaseState == Purchase.PurchaseState.PURCHASED
                }
                configurationManager.setUserInAppPurchasesList(
                    completedPurchases,
                    BillingHelper.getPurchasesTitleName(completedPurchases)
                )
                val hasInAppPurchase = completedPurchases.isNotEmpty()
                configurationManager.setUserHasInAppPurchase(hasInAppPurchase)
                CookieHelper.getInstance().addIapCookie()
            }
        } else {
            // A failed setup clears the stored list and titles and marks the user as having no
            // purchase.
            Timber.e("onBilling Setup Finished %s", billingResult.debugMessage)
            configurationManager.setUserInAppPurchasesList(null, null)
            configurationManager.setUserHasInAppPurchase(false)
        }
    }

    override fun onBillingServiceDisconnected() {}

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Failed or cancelled flows and null lists are ignored; each delivered purchase is handled
        // with refresh enabled.
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase, true)
            }
        }
    }

    companion object {
        /**
         * Set in init; reading it before any controller exists throws
         * UninitializedPropertyAccessException.
         */
        lateinit var billingClient: BillingClient
    }
}
