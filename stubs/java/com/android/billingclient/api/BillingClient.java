// Stand-in for the Play Billing library (not served by Maven Central): only the members the app calls.
// It sells nothing by itself: every query answers unpaid, and a launched flow completes only when a
// test calls completeLaunchedFlow(). Callbacks arrive on the main thread, as the library delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or a call to enablePendingPurchases, whereas the Play
         * Billing library rejects such a build with an IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingClient launchedFrom;
    private static BillingFlowParams launchedFlow;

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> purchases = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports OK and never calls onBillingServiceDisconnected, unlike the library,
        // whose connection can fail or drop.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        // Returns details for every requested product id, known or not.
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>(purchases);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Shows no purchase screen and only records the flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedFrom = this;
        launchedFlow = params;
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
                return;
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")));
    }

    /** For tests only: the buyer pays for the flow launched last, and its client's listener hears of it. */
    public static void completeLaunchedFlow() {
        BillingClient client = launchedFrom;
        BillingFlowParams flow = launchedFlow;
        launchedFrom = null;
        launchedFlow = null;
        if (client == null) {
            throw new IllegalStateException("no billing flow launched");
        }
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : flow.productDetailsParamsList) {
            Purchase purchase = new Purchase(item.productDetails.getProductId(), "token-" + (client.purchases.size() + 1));
            client.purchases.add(purchase);
            bought.add(purchase);
        }
        client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
    }
}
