// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry; a billing service is not rebuilt).
// It answers as the Play Store would, on the main looper, from its catalog and the purchases the user owns.
// The user does not pay unless a test's own call (setPaying) says so.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    // The Play Store as one app sees it
    private static final class Store {
        final List<ProductDetails> catalog = new ArrayList<>();
        final List<Purchase> owned = new ArrayList<>();
        boolean paying = false;
    }

    private static final Map<Context, Store> stores = new WeakHashMap<>();

    private static Store store(Context context) {
        return stores.computeIfAbsent(context.getApplicationContext(), c -> new Store());
    }

    // Puts the app's products in the store's catalog
    public static void setCatalog(Context context, ProductDetails... products) {
        Collections.addAll(store(context).catalog, products);
    }

    // Makes the user pay for what the app asks (a test's own call)
    public static void setPaying(Context context, boolean paying) {
        store(context).paying = paying;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;
    private boolean ended = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            // This has no effect here, while the library uses it to enable pending purchases.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        answer(() -> {
            // a connection ended before it was set up gives no answer
            if (!ended) {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // This is a fixed answer: only subscriptions are supported. The library instead asks the
        // Play Store installed on the device.
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.productList) {
            for (ProductDetails product : store(context).catalog) {
                if (product.getProductId().equals(asked.productId) && product.getProductType().equals(asked.productType)) {
                    found.add(product);
                }
            }
        }
        answer(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens and the activity is ignored, unlike the library, which shows
        // Google Play's purchase flow over that activity. Only the first product is bought, and
        // the returned result is always OK.
        Store store = store(context);
        if (!store.paying) {
            answer(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            Purchase purchase = new Purchase(context.getPackageName(), params.productDetailsParamsList.get(0).productDetails);
            store.owned.add(purchase);
            answer(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : store(context).owned) {
            if (purchase.getProductType().equals(params.productType)) {
                owned.add(purchase);
            }
        }
        answer(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    private Purchase owned(String purchaseToken) {
        for (Purchase purchase : store(context).owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = owned(params.purchaseToken);
        store(context).owned.remove(purchase);
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        answer(() -> responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // This only checks ownership and changes no stored purchase. The library records the
        // acknowledgement with Google Play.
        int code = owned(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        answer(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }
}
