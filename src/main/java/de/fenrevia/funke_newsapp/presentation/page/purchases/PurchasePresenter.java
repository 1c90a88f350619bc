/*
 * Loads in-app products and subscriptions from the billing client, merges them into one model for
 * the purchase screen and routes that screen's clicks. attach stores the view, creates a fresh
 * CompositeDisposable and starts loading. The two SKU queries run as Observables that zip
 * combines; the combined result is moved to the main scheduler and handed to view.draw. A click
 * closes the screen, starts a purchase through the view, opens a footer link, or builds product
 * info text from remote config with the prices filled in. detach disposes every pending
 * subscription, so later query results no longer reach the view.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.billing.BillingController;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigPurchaseInfo;
import de.fenrevia.funke_newsapp.data.app.model.purchase.PurchaseItem;
import de.fenrevia.funke_newsapp.presentation.model.purchase.PurchaseViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

class PurchasePresenter implements Presenter<PurchaseView> {
    /**
     * Read once from BillingController's static field at construction; this presenter neither
     * connects nor releases it.
     */
    private final BillingClient billingClient;
    private final ThreadingModule threadingModule;
    private PurchaseView view;

    /**
     * Recreated on every attach because a disposed CompositeDisposable also disposes anything
     * added to it later, so reusing the old one after detach would drop the next load.
     */
    private CompositeDisposable compositeDisposable;

    PurchasePresenter(ThreadingModule threadingModule) {
        this.threadingModule = threadingModule;
        this.billingClient = BillingController.billingClient;
    }

    @Override
    public void attach(PurchaseView view) {
        this.view = view;
        compositeDisposable = new CompositeDisposable();
        load();
    }

    @Override
    public void detach() {
        compositeDisposable.dispose();
    }

    @Override
    public void onClick(Clickable clickable) {
        // Requires attach to have run, since every branch uses view; ids not listed here are
        // ignored.
        switch (clickable.id) {
            case R.id.purchase_item_close_area:
                view.close();
                break;
            case R.id.list_item_purchase_button:
                PurchaseItem purchase = (PurchaseItem) clickable.tag;
                view.launchPurchaseProcess(purchase);
                break;
            case R.id.purchases_footer1:
            case R.id.purchases_footer3:
            case R.id.purchases_footer4:
                // Each footer view's tag must hold the URL as a String, or this cast fails.
                view.openLink((String) clickable.tag);
                break;
            case R.id.list_item_purchase_info_button:
                PurchaseItem purchaseItem = (PurchaseItem) clickable.tag;
                // Both config texts may contain {introPrice} and {normalPrice}, and String.replace
                // swaps every occurrence, so "{introPrice} first month, then {normalPrice}" with
                // prices "$0.99" and "$9.99" becomes "$0.99 first month, then $9.99".
                String fullText = App.getFirebaseDataHolder().config.productDescription;
                String detailedText = App.getFirebaseDataHolder().config.detailedProductInfo;
                // Neither price may be null, because String.replace rejects a null replacement.
                String introductoryPrice = purchaseItem.skuDetails.getIntroductoryPrice();
                String price = purchaseItem.skuDetails.getPrice();

                fullText = fullText.replace("{introPrice}", introductoryPrice).replace("{normalPrice}", price);
                detailedText = detailedText.replace("{introPrice}", introductoryPrice).replace("{normalPrice}", price);
                view.displayDetailedInfoText(purchaseItem.skuDetails.getTitle(), fullText, detailedText);
        }
    }

    private void load() {
        ConfigurationManager.PurchaseConfig data = ConfigurationManager.createPurchaseConfig();
        loadProducts(data);
    }

    /**
     * Linear scan that returns the text of the first entry whose purchaseId equals productId, or
     * an empty string when nothing matches or the list is empty.
     */
    private String getDetailedInfo(String productId, List<FirebaseConfigPurchaseInfo> infoList) {
        for (FirebaseConfigPurchaseInfo item : infoList) {
            if (productId.equals(item.purchaseId))
                return item.text;
        }
        return "";
    }

    private void loadProducts(ConfigurationManager.PurchaseConfig data) {
        compositeDisposable.add(
                Observable.zip(
                        loadConsumablesOrSubscriptions(data, BillingClient.SkuType.INAPP),
                        loadConsumablesOrSubscriptions(data, BillingClient.SkuType.SUBS),
                        (inAppModel, subsModel) -> {
                            // append subscriptions in the order of the configured IDs
                            List<PurchaseItem> model = new ArrayList<>();
                            // Follows the configured ID order, not the store's: with IDs [b, a]
                            // and store results [a, b] the list becomes [b, a]. Results whose SKU
                            // is not configured are left out, and an ID listed twice adds its item
                            // twice.
                            for (int i = 0; i < data.getSubscriptionIDsAndroid().size(); i++) {
                                String purchaseId = data.getSubscriptionIDsAndroid().get(i);

                                for (PurchaseItem item : subsModel.purchaseItems) {
                                    if (item.skuDetails.getSku().equals(purchaseId)) {
                                        model.add(item);
                                    }
                                }
                            }

                            // Subscriptions go after the in-app items, and the in-app model is
                            // returned, so its paywall title and footer are the ones drawn.
                            inAppModel.purchaseItems.addAll(model);

                            return inAppModel;
                        })
                        .subscribeOn(threadingModule.getIoScheduler())
                        .observeOn(threadingModule.getMainScheduler())
                        .subscribe(
                                purchaseModel -> view.draw(purchaseModel),
                                throwable -> Timber.e(throwable)
                        )
        );
    }

    private Observable<PurchaseViewModel> loadConsumablesOrSubscriptions(ConfigurationManager.PurchaseConfig data, String itemType) {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        // Both calls pass the same configured ID list and differ only in SKU type, so each query
        // answers for those IDs under that type.
        skuDetailsParamsBuilder.setSkusList(data.getSubscriptionIDsAndroid()).setType(itemType);

        return Observable.create(subscribe ->
                billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                        (billingResult, skuDetailsList) -> {
                            // Only an OK response emits; any other code leaves this Observable
                            // without a value or completion, and the zip above then never emits.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                ArrayList<PurchaseItem> purchaseProductsItems = new ArrayList<>();
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // Each SkuDetails is paired with its configured info text,
                                    // which is empty when none is configured.
                                    String detailedInfo = getDetailedInfo(skuDetails.getSku(), data.getTextInAppPurchaseInfo());
                                    purchaseProductsItems.add(new PurchaseItem(
                                            detailedInfo,
                                            skuDetails
                                    ));

                                }
                                // Exactly one model per query, followed by completion, matching
                                // the single value zip takes from each source.
                                subscribe.onNext(new PurchaseViewModel(
                                        data.getTextPurchasePaywallTitle(),
                                        data.getTextPurchasePaywallFooter(),
                                        purchaseProductsItems
                                ));
                                subscribe.onComplete();
                            }
                        }
                )
        );
    }

    void purchaseProduct(Activity activity, PurchaseItem item) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(item.skuDetails)
                .build();

        // The purchase result itself is not read here; only ITEM_ALREADY_OWNED is answered, with a
        // short toast, and other response codes are left unhandled in this method.
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(App.getApplication().getApplicationContext(), "Sie besitzen das Produkt", Toast.LENGTH_SHORT).show();
        }
    }
}
