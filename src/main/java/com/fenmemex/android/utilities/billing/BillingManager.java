package com.fenmemex.android.utilities.billing;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

/**
 * The one premium in-app purchase, through Google Play Billing. The premium state is false until
 * the store reports an owned purchase of the premium product, either from the purchases it
 * returns once connected or from a completed purchase flow.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String PREMIUM_PRODUCT_ID = "premium";

    private static volatile boolean purchased = false;

    private final Activity activity;
    private final BillingClient billingClient;
    private BillingInterface purchaseCallback;

    public interface BillingInterface {
        void onPurchaseSuccess();

        void onPurchaseUnSuccessful(int errorCode);

        void notInitialized();
    }

    /**
     * Connects to the store at once; when the connection is set up the owned purchases are read.
     */
    public BillingManager(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // isReady() turns false; purchase() then reports notInitialized.
            }
        });
    }

    public static boolean isPurchased() {
        return purchased;
    }

    /**
     * Answers from the purchases the store returned since connecting, so it is false until then.
     */
    public boolean restorePurchased() {
        return purchased;
    }

    /**
     * Looks up the premium product and opens the store's purchase screen for it. The result
     * reaches the callback on the main thread.
     */
    public void purchase(BillingInterface billingInterface) {
        if (!billingClient.isReady()) {
            billingInterface.notInitialized();
            return;
        }
        purchaseCallback = billingInterface;
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PREMIUM_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) ->
                activity.runOnUiThread(() -> launchPurchaseFlow(billingResult, productDetailsList)));
    }

    private void launchPurchaseFlow(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            reportUnsuccessful(billingResult.getResponseCode());
            return;
        }
        if (productDetailsList.isEmpty()) {
            reportUnsuccessful(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetailsList.get(0))
                                .build()))
                .build();
        BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
        if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            reportUnsuccessful(launchResult.getResponseCode());
        }
    }

    /**
     * The store's answer to a purchase flow.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null
                && ownsPremium(purchases)) {
            purchased = true;
            acknowledge(purchases);
            if (purchaseCallback != null) {
                purchaseCallback.onPurchaseSuccess();
                purchaseCallback = null;
            }
            return;
        }
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Reread the owned purchases, so a later restorePurchased() finds it.
            queryPurchases();
        }
        reportUnsuccessful(responseCode);
    }

    /**
     * Billing 7 returns its results through listeners, never through activity results.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        purchaseCallback = null;
        billingClient.endConnection();
    }

    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchased = ownsPremium(purchases);
                acknowledge(purchases);
            }
        });
    }

    /**
     * True when the list holds a completed (not pending) purchase of the premium product.
     */
    private static boolean ownsPremium(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(PREMIUM_PRODUCT_ID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The store refunds a purchase that stays unacknowledged for three days.
     */
    private void acknowledge(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, billingResult -> {
                });
            }
        }
    }

    private void reportUnsuccessful(int responseCode) {
        if (purchaseCallback != null) {
            purchaseCallback.onPurchaseUnSuccessful(responseCode);
            purchaseCallback = null;
        }
    }
}
