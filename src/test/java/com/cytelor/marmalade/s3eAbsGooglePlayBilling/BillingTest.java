/*
 * Drives the Google Play billing extension against a BillingClient catalog of one in-app product
 * and one subscription, and checks what reaches the engine's native callbacks. Most calls finish
 * on the main looper, so each step is followed by idle before its callback is read. lastArgument
 * picks one argument of the latest call of a callback. startStore connects and loads product
 * details, and buy has the user pay so that the purchase flow returns a purchase.
 */
package com.cytelor.marmalade.s3eAbsGooglePlayBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazoninapp.AppTestBase;
import com.amazoninapp.MainActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.cytelor.marmalade.engine.NativeCalls;
import com.cytelor.marmalade.s3eAbsGooglePlayBilling.s3eAbsGooglePlayBilling.S3eBillingItemInfo;
import com.cytelor.marmalade.s3eAbsGooglePlayBilling.s3eAbsGooglePlayBilling.S3eBillingPurchase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BillingTest extends AppTestBase {
    private MainActivity activity;
    private s3eAbsGooglePlayBilling billing;

    @Before
    public void startApp() {
        activity = start();
        billing = s3eAbsGooglePlayBilling.m_Activity;
        // Prices are in micros: 990000 is 0.99 USD and 4990000 is 4.99 EUR, listed later as $0.99
        // and €4.99.
        BillingClient.setCatalog(activity, ProductDetails.inApp("gems", "Gems", "A bag of gems", 990000, "USD"),
                ProductDetails.subscription("vip", "VIP", "Monthly VIP", "vip-monthly", 4990000, "EUR"));
    }

    private void startStore() {
        // 0 means the connection was accepted; a null key returns 1 instead, as the first test
        // shows.
        assertEquals(0, billing.s3eAbsGooglePlayBillingStart("base64-key"));
        idle();
        billing.s3eAbsGooglePlayBillingRequestProductInformation(new String[] {"gems"}, new String[] {"vip"});
        idle();
    }

    private static Object lastArgument(String callback, int index) {
        List<NativeCalls.Call> made = NativeCalls.named(callback);
        // Index counts from 0 over the native call's arguments; this throws an index error if the
        // callback was never called.
        return made.get(made.size() - 1).args[index];
    }

    // the user pays for it: the purchase that came back
    private S3eBillingPurchase buy(String product, boolean subscription) {
        // Without this flag the flow ends as cancelled by the user.
        BillingClient.setPaying(activity, true);
        billing.s3eAbsGooglePlayBillingRequestPurchase(product, subscription, "");
        idle();
        // Argument 2 of the purchase callback is the purchase, null when the flow fails.
        return (S3eBillingPurchase) lastArgument("native_PURCHASE_CALLBACK", 2);
    }

    @Test
    public void startConnectsToTheStoreAndStopDisconnects() {
        // A null key is refused with 1, no setup callback is sent and IsSupported keeps reporting
        // 1; 0 from both marks a working connection.
        assertEquals(1, billing.s3eAbsGooglePlayBillingStart(null));
        idle();
        assertEquals(List.of(), calls("native_SETUP_FINISHED_CALLBACK"));
        assertEquals(1, billing.s3eAbsGooglePlayBillingIsSupported());

        assertEquals(0, billing.s3eAbsGooglePlayBillingStart("base64-key"));
        idle();
        assertEquals(List.of("native_SETUP_FINISHED_CALLBACK(0, Setup successful.)"), calls("native_SETUP_FINISHED_CALLBACK"));
        assertEquals(0, billing.s3eAbsGooglePlayBillingIsSupported());

        // Stopping drops the connection, so IsSupported returns to 1.
        billing.s3eAbsGooglePlayBillingStop();
        assertEquals(1, billing.s3eAbsGooglePlayBillingIsSupported());
    }

    @Test
    public void productInformationListsInAppProductsAndSubscriptions() {
        billing.s3eAbsGooglePlayBillingRequestProductInformation(new String[] {"gems"}, null);
        // Asking before any connection fails at once with code 3, with no idle needed.
        assertEquals(3, lastArgument("native_LIST_PRODUCTS_CALLBACK", 0));

        startStore();
        assertEquals(0, lastArgument("native_LIST_PRODUCTS_CALLBACK", 0));
        List<String> items = new ArrayList<>();
        for (S3eBillingItemInfo item : (S3eBillingItemInfo[]) lastArgument("native_LIST_PRODUCTS_CALLBACK", 2)) {
            items.add(String.join(" ", item.m_ProductID, item.m_Type, item.m_Title, item.m_Price, item.m_PriceAmountMicros, item.m_PriceCurrencyCode));
        }
        // Subscriptions come first in the list, then in-app products; the type is subs or inapp.
        assertEquals(List.of("vip subs VIP €4.99 4990000 EUR", "gems inapp Gems $0.99 990000 USD"), items);
    }

    @Test
    public void aPurchaseIsCancelledUnlessTheUserPays() {
        startStore();
        billing.s3eAbsGooglePlayBillingRequestPurchase("gems", false, "");
        idle();
        // Code 1 with a null purchase when the user does not pay.
        assertEquals(List.of("native_PURCHASE_CALLBACK(1, user cancelled the purchase flow - skipping, null)"), calls("native_PURCHASE_CALLBACK"));

        S3eBillingPurchase purchase = buy("gems", false);
        assertEquals(0, lastArgument("native_PURCHASE_CALLBACK", 0));
        assertEquals("gems", purchase.m_ProductId);
        assertEquals(activity.getPackageName(), purchase.m_PackageID);
        assertEquals(1, purchase.m_PurchaseState);
        assertTrue(purchase.m_OrderID.startsWith("GPA."));
        assertTrue(purchase.m_JSON.contains("\"purchaseToken\":\"" + purchase.m_PurchaseToken + "\""));

        // An id missing from the loaded details fails synchronously with code 3 and this message.
        billing.s3eAbsGooglePlayBillingRequestPurchase("coins", false, "");
        assertEquals(3, lastArgument("native_PURCHASE_CALLBACK", 0));
        assertEquals("Product not found in allProductDetailsList", lastArgument("native_PURCHASE_CALLBACK", 1));
    }

    private List<String> restoredProducts() {
        billing.s3eAbsGooglePlayBillingRestoreTransactions();
        idle();
        assertEquals(0, lastArgument("native_RESTORE_CALLBACK", 0));
        List<String> products = new ArrayList<>();
        for (S3eBillingPurchase purchase : (S3eBillingPurchase[]) lastArgument("native_RESTORE_CALLBACK", 2)) {
            // AutoRenewing is 0 for the in-app product and 1 for the subscription.
            products.add(purchase.m_ProductId + " " + purchase.m_AutoRenewing);
        }
        return products;
    }

    @Test
    public void restoreReturnsThePaidProductsAndSubscriptions() {
        startStore();
        buy("gems", false);
        buy("vip", true);
        assertEquals(List.of("gems 0", "vip 1"), restoredProducts());
    }

    @Test
    public void consumingAndAcknowledgingQueueBehindTheRequestInProgress() {
        startStore();
        String first = buy("gems", false).m_PurchaseToken;
        String second = buy("gems", false).m_PurchaseToken;
        String subscription = buy("vip", true).m_PurchaseToken;

        // The second consume queues behind the first: after one main-looper task only the first
        // has called back, and idle delivers the second.
        billing.s3eAbsGooglePlayBillingConsumeItem(first, true);
        billing.s3eAbsGooglePlayBillingConsumeItem(second, true);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(List.of("native_CONSUME_CALLBACK(" + first + ", 0, )"), calls("native_CONSUME_CALLBACK"));
        idle();
        assertEquals(List.of("native_CONSUME_CALLBACK(" + first + ", 0, )", "native_CONSUME_CALLBACK(" + second + ", 0, )"),
                calls("native_CONSUME_CALLBACK"));
        // Consumed in-app purchases leave the restore list.
        assertEquals(List.of("vip 1"), restoredProducts());

        NativeCalls.clear();
        // false on the subscription succeeds with 0 but keeps it restorable; an unknown token
        // returns 8.
        billing.s3eAbsGooglePlayBillingConsumeItem(subscription, false);
        billing.s3eAbsGooglePlayBillingConsumeItem("unknown-token", false);
        idle();
        assertEquals(List.of("native_CONSUME_CALLBACK(" + subscription + ", 0, )", "native_CONSUME_CALLBACK(unknown-token, 8, )"),
                calls("native_CONSUME_CALLBACK"));
        assertEquals(List.of("vip 1"), restoredProducts());

        billing.s3eAbsGooglePlayBillingConsumeItem("unknown-token", true);
        idle();
        // With true the unknown token fails the same way; it is the third consume callback since
        // the clear.
        assertEquals("native_CONSUME_CALLBACK(unknown-token, 8, )", calls("native_CONSUME_CALLBACK").get(2));
    }
}
