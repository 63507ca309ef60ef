// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry; a billing service is not rebuilt).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
