// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by a reachable registry; an ad service is not rebuilt).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
