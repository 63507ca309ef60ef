// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by a reachable registry; an ad service is not rebuilt).
// What the interstitial, rewarded and rewarded interstitial ads share: a load answers the ad for a non-empty
// unit id; a shown ad is dismissed when the user closes it.
package com.google.android.gms.ads;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private final ResponseInfo responseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {};

    protected static <AdT extends FullScreenAd> void load(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        MobileAds.post(() -> {
            if (adUnitId != null && !adUnitId.isEmpty()) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty"));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    // shows the ad; a rewarded one rewards the user before it is closed
    protected void present(OnUserEarnedRewardListener rewardListener) {
        MobileAds.post(() -> {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem("reward", 1));
            }
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
