// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk, not served by a reachable registry; an ad service is not rebuilt).
// A session serves the ad units it was started with; the listeners are answered on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";

    private static String appKey;
    private static final Set<AD_UNIT> adUnits = EnumSet.noneOf(AD_UNIT.class);
    private static String userId;
    private static Boolean consent;
    private static boolean paused = false;
    private static boolean interstitialReady = false;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        IronSource.appKey = appKey;
        adUnits.clear();
        adUnits.addAll(Arrays.asList(units));
        interstitialReady = false;
        if (adUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
            // Availability is reported as soon as the unit is initialized, while the real SDK
            // reports it only after an ad has loaded from its network, so this stub never has a
            // delay or a missing fill.
            post(() -> rewardedVideoListener.onRewardedVideoAvailabilityChanged(true));
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setUserId(String userId) {
        IronSource.userId = userId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static Boolean getConsent() {
        return consent;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isRewardedVideoAvailable() {
        return appKey != null && adUnits.contains(AD_UNIT.REWARDED_VIDEO);
    }

    public static void showRewardedVideo() {
        showRewardedVideo(DEFAULT_PLACEMENT);
    }

    public static void showRewardedVideo(String placementName) {
        post(() -> {
            if (!isRewardedVideoAvailable()) {
                rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError("No ads to show"));
                return;
            }
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onRewardedVideoAdStarted();
            rewardedVideoListener.onRewardedVideoAdEnded();
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName));
            rewardedVideoListener.onRewardedVideoAdClosed();
        });
    }

    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = appKey != null && adUnits.contains(AD_UNIT.INTERSTITIAL);
            if (interstitialReady) {
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError("Interstitial was not initialized"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Unlike the real SDK, which answers onInterstitialAdShowFailed when no interstitial is ready,
     * this stub plays the open, show-succeeded and close callbacks whether or not one was loaded.
     */
    public static void showInterstitial() {
        interstitialReady = false;
        post(() -> {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }
}
