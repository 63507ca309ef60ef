// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry; a billing service is not rebuilt).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

// A purchase the store made: the user owns it until it is consumed.
public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String orderId = "GPA." + UUID.randomUUID();
    private final String purchaseToken = UUID.randomUUID().toString();
    private final String packageName;
    private final ProductDetails product;
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String packageName, ProductDetails product) {
        this.packageName = packageName;
        this.product = product;
    }

    String getProductType() { return product.getProductType(); }

    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    public List<String> getProducts() { return Collections.singletonList(product.getProductId()); }
    public long getPurchaseTime() { return purchaseTime; }
    /**
     * Always PURCHASED in this stub; the real library can also report PENDING or
     * UNSPECIFIED_STATE.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getDeveloperPayload() { return ""; }
    /**
     * Every subscription reports auto-renewing here, whereas the real value turns false once the
     * user cancels.
     */
    public boolean isAutoRenewing() { return BillingClient.ProductType.SUBS.equals(product.getProductType()); }
    // the stand-in has no Play signing key
    public String getSignature() { return ""; }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", product.getProductId()).put("purchaseTime", purchaseTime)
                    .put("purchaseState", getPurchaseState()).put("purchaseToken", purchaseToken)
                    .put("autoRenewing", isAutoRenewing()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
