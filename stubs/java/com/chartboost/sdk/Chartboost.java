// Stand-in for the Chartboost SDK (com.chartboost.sdk, not served by a reachable registry; an ad service is not rebuilt).
// Caches and shows each location's ad, answering through the delegate on the main looper; a shown ad stays up
// until the back button closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public enum CBPIDataUseConsent {
        UNKNOWN,
        NO_BEHAVIORAL,
        YES_BEHAVIORAL
    }

    // the reward a completed rewarded video gives
    private static final int REWARD = 1;

    private enum Kind {
        INTERSTITIAL {
            boolean shouldRequest(ChartboostDelegate d, String l) { return d.shouldRequestInterstitial(l); }
            boolean shouldDisplay(ChartboostDelegate d, String l) { return d.shouldDisplayInterstitial(l); }
            void didCache(ChartboostDelegate d, String l) { d.didCacheInterstitial(l); }
            void didFailToLoad(ChartboostDelegate d, String l, CBError.CBImpressionError e) { d.didFailToLoadInterstitial(l, e); }
            void didDisplay(ChartboostDelegate d, String l) { d.didDisplayInterstitial(l); }
            void didClose(ChartboostDelegate d, String l) { d.didDismissInterstitial(l); d.didCloseInterstitial(l); }
        },
        MORE_APPS {
            boolean shouldRequest(ChartboostDelegate d, String l) { return d.shouldRequestMoreApps(l); }
            boolean shouldDisplay(ChartboostDelegate d, String l) { return d.shouldDisplayMoreApps(l); }
            void didCache(ChartboostDelegate d, String l) { d.didCacheMoreApps(l); }
            void didFailToLoad(ChartboostDelegate d, String l, CBError.CBImpressionError e) { d.didFailToLoadMoreApps(l, e); }
            void didDisplay(ChartboostDelegate d, String l) { d.didDisplayMoreApps(l); }
            void didClose(ChartboostDelegate d, String l) { d.didDismissMoreApps(l); d.didCloseMoreApps(l); }
        },
        REWARDED_VIDEO {
            boolean shouldRequest(ChartboostDelegate d, String l) { return true; }
            boolean shouldDisplay(ChartboostDelegate d, String l) { return d.shouldDisplayRewardedVideo(l); }
            void didCache(ChartboostDelegate d, String l) { d.didCacheRewardedVideo(l); }
            void didFailToLoad(ChartboostDelegate d, String l, CBError.CBImpressionError e) { d.didFailToLoadRewardedVideo(l, e); }
            // A shown rewarded video completes at once with a reward of 1, unlike the real SDK,
            // which reports completion only after the user has watched the video.
            void didDisplay(ChartboostDelegate d, String l) { d.didDisplayRewardedVideo(l); d.didCompleteRewardedVideo(l, REWARD); }
            void didClose(ChartboostDelegate d, String l) { d.didDismissRewardedVideo(l); d.didCloseRewardedVideo(l); }
        };

        abstract boolean shouldRequest(ChartboostDelegate d, String location);
        abstract boolean shouldDisplay(ChartboostDelegate d, String location);
        abstract void didCache(ChartboostDelegate d, String location);
        abstract void didFailToLoad(ChartboostDelegate d, String location, CBError.CBImpressionError error);
        abstract void didDisplay(ChartboostDelegate d, String location);
        abstract void didClose(ChartboostDelegate d, String location);
    }

    private static String appId;
    private static ChartboostDelegate delegate;
    private static CBPIDataUseConsent consent = CBPIDataUseConsent.UNKNOWN;
    private static final Set<String> cached = new HashSet<>();
    // the ad that is up, until the back button closes it
    private static Kind shownKind;
    private static String shownLocation;

    /**
     * Keeps only the app id and ignores the activity and the signature. The real SDK uses both to
     * start a session with its servers.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.appId = appId;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
        Chartboost.consent = consent;
    }

    public static CBPIDataUseConsent getPIDataUseConsent(Context context) {
        return consent;
    }

    public static void cacheInterstitial(String location) { cache(Kind.INTERSTITIAL, location); }
    public static void showInterstitial(String location) { show(Kind.INTERSTITIAL, location); }
    public static void cacheMoreApps(String location) { cache(Kind.MORE_APPS, location); }
    public static void showMoreApps(String location) { show(Kind.MORE_APPS, location); }
    public static void cacheRewardedVideo(String location) { cache(Kind.REWARDED_VIDEO, location); }
    public static void showRewardedVideo(String location) { show(Kind.REWARDED_VIDEO, location); }

    // @return true when an ad was up: it is closed
    public static boolean onBackPressed() {
        if (shownLocation == null) {
            return false;
        }
        Kind kind = shownKind;
        String location = shownLocation;
        shownLocation = null;
        post(() -> kind.didClose(delegate, location));
        return true;
    }

    // the SDK answers only the delegate it has
    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (delegate != null) {
                answer.run();
            }
        });
    }

    /**
     * Once an app id is set, every cache the delegate allows succeeds without a network request.
     * The real SDK fetches an ad and can fail when none is available.
     */
    private static void cache(Kind kind, String location) {
        post(() -> {
            if (appId == null) {
                kind.didFailToLoad(delegate, location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            } else if (kind.shouldRequest(delegate, location)) {
                cached.add(kind + "/" + location);
                kind.didCache(delegate, location);
            }
        });
    }

    private static void show(Kind kind, String location) {
        post(() -> {
            if (!cached.contains(kind + "/" + location)) {
                kind.didFailToLoad(delegate, location, CBError.CBImpressionError.NO_AD_FOUND);
            } else if (kind.shouldDisplay(delegate, location)) {
                cached.remove(kind + "/" + location);
                shownKind = kind;
                shownLocation = location;
                kind.didDisplay(delegate, location);
            }
        });
    }
}
