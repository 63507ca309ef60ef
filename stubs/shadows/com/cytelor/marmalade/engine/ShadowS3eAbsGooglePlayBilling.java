// The engine's native side (see NativeCalls): records the s3eAbsGooglePlayBilling callbacks.
package com.cytelor.marmalade.engine;

import com.cytelor.marmalade.s3eAbsGooglePlayBilling.s3eAbsGooglePlayBilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies instead of s3eAbsGooglePlayBilling's own, so a call only leaves
 * its name and arguments in NativeCalls.
 */
@Implements(s3eAbsGooglePlayBilling.class)
public class ShadowS3eAbsGooglePlayBilling {
    @Implementation
    protected static void native_LIST_PRODUCTS_CALLBACK(int response, String msg, s3eAbsGooglePlayBilling.S3eBillingItemInfo[] details) { NativeCalls.record("native_LIST_PRODUCTS_CALLBACK", response, msg, details); }

    @Implementation
    protected static void native_PURCHASE_CALLBACK(int response, String msg, s3eAbsGooglePlayBilling.S3eBillingPurchase purchase) { NativeCalls.record("native_PURCHASE_CALLBACK", response, msg, purchase); }

    @Implementation
    protected static void native_RESTORE_CALLBACK(int response, String msg, s3eAbsGooglePlayBilling.S3eBillingPurchase[] purchases) { NativeCalls.record("native_RESTORE_CALLBACK", response, msg, purchases); }

    @Implementation
    protected static void native_CONSUME_CALLBACK(String itemToken, int response, String msg) { NativeCalls.record("native_CONSUME_CALLBACK", itemToken, response, msg); }

    @Implementation
    protected static void native_SETUP_FINISHED_CALLBACK(int response, String msg) { NativeCalls.record("native_SETUP_FINISHED_CALLBACK", response, msg); }

    @Implementation
    protected static void native_SERVICE_DISCONNECTED_CALLBACK() { NativeCalls.record("native_SERVICE_DISCONNECTED_CALLBACK"); }
}
