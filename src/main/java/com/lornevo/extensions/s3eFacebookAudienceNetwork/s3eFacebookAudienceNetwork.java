/*
 * Bridges native code to the Audience Network ads library for one interstitial and one rewarded
 * video placement. Configure stores the placement ids and starts SDK initialization, and
 * onInitialized then builds the ad objects and their listeners, may register test devices, and
 * reports the result. The ads exist only after that, so load and play calls before it do nothing
 * or report a start failure. The load methods fetch an ad, and the play methods show it only after
 * a successful load. Most SDK events become a status code passed to the native callback, with
 * isRewarded telling the two ad kinds apart.
 */
package com.lornevo.extensions.s3eFacebookAudienceNetwork;

import android.content.Context;
import android.util.Log;

import com.lornevo.viewer.ActivityListener;
import com.lornevo.viewer.ActivityListenerManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.cytelor.marmalade.LoaderAPI;

import java.util.ArrayList;
import java.util.List;

public class s3eFacebookAudienceNetwork extends ActivityListener implements AudienceNetworkAds.InitListener
{
    /**
     * Status codes sent as callbackType to s3eFacebookAudienceNetworkCompleteCallback; both ad
     * kinds use the same codes.
     */
    private static final int S3E_ABS_FACEBOOKAUDIENCENETWORK_INIT_FAIL = 0;
    private static final int S3E_ABS_FACEBOOKAUDIENCENETWORK_INIT_SUCCESS = 1;
    private static final int S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_ISNT_AVAILABLE = 2;
    private static final int S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_IS_AVAILABLE = 3;
    private static final int S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_STARTING_FAIL = 4;
    private static final int S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_STARTING_SUCCESS = 5;
    private static final int S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_SERVING_INTERRUPTED = 6;
    private static final int S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_IS_SHOWN_SUCCESSFULLY = 7;
    private static final int S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_WAS_CLICKED = 8;
    private static final int S3E_ABS_FACEBOOKAUDIENCENETWORK_IDLE = 9;
    
    private String APP_ID = null;

    private static final String TAG = "s3eFacebookAudienceNetwork_Java";

    /**
     * Set from the configure array, index 0 and index 1; a null or empty id means that ad kind is
     * never created.
     */
    private String interstitialPlacementId = null;
    private String rewardedPlacementId = null;

    /**
     * Set true only by each listener's onAdLoaded; the play methods refuse to show while the
     * matching flag is false.
     */
    private boolean isAdAvailableInterstitial = false;
    private boolean isAdAvailableRewarded = false;

    private InterstitialAd interstitialAd = null;
    private RewardedVideoAd rewardedVideoAd = null;

    /**
     * rewardedVideoCompleted is cleared just before show and set by onRewardedVideoCompleted; the
     * close handler reads it to decide whether to report an interruption.
     */
    private boolean rewardedVideoStarted = false;
    private boolean rewardedVideoCompleted = false;
    
    /**
     * Kept apart from the ads because each is attached through the load config on every load call,
     * not when the ad is constructed.
     */
    private InterstitialAdListener interstitialAdListener = null;
    private RewardedVideoAdListener rewardedVideoAdListener = null;

    @Override
    public void onActivityPause() {
        Log.d(TAG, "onActivityPause");
    }

    @Override
    public void onActivityResume() {
        Log.d(TAG, "onActivityResume");
    }

    /**
     * Nulling the fields makes later load calls no-ops and play calls report STARTING_FAIL, and it
     * lets CreateRewardedAd build a new rewarded ad when configure runs again.
     */
    @Override
    public void onActivityDestroy() {
        Log.d(TAG, "onActivityDestroy");
        
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    /**
     * Builds the rewarded ad and its listener without loading it; the early return keeps repeated
     * calls from replacing a live ad, so callers must null rewardedVideoAd first to get a fresh
     * one.
     */
    private void CreateRewardedAd()
    {
        if (rewardedVideoAd != null) {
            return;
        }
        
        // Cleared even when no rewarded placement is set, so play keeps reporting STARTING_FAIL
        // until a new ad loads.
        isAdAvailableRewarded = false;
    
        if(rewardedPlacementId != null  && rewardedPlacementId.length() > 0)
        {
            // The application context is used rather than the activity itself.
            Context context = LoaderAPI.getActivity().getApplicationContext();
            rewardedVideoAd = new RewardedVideoAd(context, rewardedPlacementId);
            rewardedVideoAdListener = new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Rewarded video ad failed to load
                    Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
                    
                    // Reports a failed load with isRewarded true; the availability flag is left as
                    // it was.
                    rewardedVideoStarted = false;
                    s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_ISNT_AVAILABLE, true);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Rewarded video ad is loaded and ready to be displayed
                    Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                    
                    isAdAvailableRewarded = true;
                    s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_IS_AVAILABLE, true);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Rewarded video ad clicked
                    Log.d(TAG, "Rewarded video ad clicked!");
                    s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_WAS_CLICKED, true);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Rewarded Video ad impression - show logged
                    Log.d(TAG, "Rewarded video ad impression logged!");
                    // The impression, not a separate display event, is what reports
                    // STARTING_SUCCESS for rewarded video.
                    s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_STARTING_SUCCESS, true);
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Rewarded Video View Complete - the video has been played to the end.
                    // You can use this event to initialize your reward

                    Log.d(TAG, "Rewarded video completed!");

                    // Setting rewardedVideoCompleted here stops the close event that follows from
                    // also reporting SERVING_INTERRUPTED.
                    rewardedVideoStarted = false;
                    rewardedVideoCompleted = true;
                    s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_IS_SHOWN_SUCCESSFULLY, true);
                }

                @Override
                public void onRewardedVideoClosed() {
                    // The Rewarded Video ad was closed - this can occur during the video
                    // by closing the app, or closing the end card.
                    Log.d(TAG, "Rewarded video ad closed!");
                    
                    // For example, closing mid-video leaves rewardedVideoCompleted false and sends
                    // SERVING_INTERRUPTED, while closing the end card after a full play sends
                    // nothing more.
                    rewardedVideoStarted = false;
                    if ( rewardedVideoCompleted ) {
                        Log.d(TAG, "Rewarded video was completed before close, skipping callback!");
                    } else {
                        s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_SERVING_INTERRUPTED, true);
                    }
                    
                    // The field must be null before CreateRewardedAd, or its guard returns early;
                    // the new ad is not loaded, so the host has to call
                    // s3eFacebookAudienceNetworkLoadRewarded again.
                    if (rewardedVideoAd != null) {
                        rewardedVideoAd.destroy();
                        rewardedVideoAd = null;
                    }

                    //every time we need manually create rewarded ads
                    CreateRewardedAd();
                }
            };
        }
    }

    /**
     * array[0] is the interstitial placement and an optional array[1] is the rewarded one; further
     * entries are ignored. An empty array reports INIT_FAIL and skips SDK setup, while a null
     * array throws at array.length.
     */
    public void s3eFacebookAudienceNetworkConfigure(String appId, String[] array, int debug){

        // Registering is what delivers onActivityDestroy, and it happens before the array is
        // checked.
        if (ActivityListenerManager.activityListenerManager() != null) {
            ActivityListenerManager.activityListenerManager().registerListener(this);
        }
        
        int length = array.length;
        if (length == 0)
        {
            Log.i(TAG, "S3EFACEBOOKAUDIENCENETWORK : Placement num == 0");
            s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_INIT_FAIL, true);
        } else {

            Log.i(TAG, "s3eFacebookAudienceNetworkConfigure : Interstitial Placement " + array[0]);
            interstitialPlacementId = array[0];

            // With a single entry, rewardedPlacementId keeps its earlier value, which is null on
            // the first call.
            if (length > 1) {
                Log.i(TAG, "s3eFacebookAudienceNetworkConfigure : Rewarded Placement " + array[1]);
                rewardedPlacementId = array[1];
            }
        
            APP_ID = appId;

            isAdAvailableInterstitial = false;

            final Context context = LoaderAPI.getActivity().getApplicationContext();
            // A fresh initialization reports back asynchronously through this object's
            // onInitialized; otherwise onInitialized is called at once with a success result, so
            // both paths build the ads the same way.
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(this)
                    .initialize();
            } else {
                // already initialized, e.g. before the activity was made again: the ads are made anew
                onInitialized(new AudienceNetworkAds.InitResult() {
                    @Override
                    public boolean isSuccess() { return true; }
                    @Override
                    public String getMessage() { return "Audience Network SDK is already initialized"; }
                });
            }
        }
    }

    /**
     * A failed result reports INIT_FAIL. On success INIT_SUCCESS is sent only when at least one
     * placement id is non-empty; if both are empty, no callback is sent at all.
     */
    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d(TAG, result.getMessage());
        if (!result.isSuccess()) {
            s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_INIT_FAIL, true);
            return;
        }
        
        final Context context = LoaderAPI.getActivity().getApplicationContext();

        // a '#' in a placement id turns on test devices
        boolean needActivateDebug = false;

        if (interstitialPlacementId != null && interstitialPlacementId.length() > 0) {

            Log.i(TAG, "s3eFacebookAudienceNetworkConfigure : Creating interstitialPlacementId");
            
            if (interstitialPlacementId.indexOf("#") != -1) {
                needActivateDebug = true;
            }

            // A new interstitial is created each time this runs; it is not loaded here.
            interstitialAd = new InterstitialAd(context, interstitialPlacementId);
                
            interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e(TAG, "Interstitial ad displayed.");
                    // Interstitial events pass isRewarded false; display maps to STARTING_SUCCESS
                    // and dismissal to IS_SHOWN_SUCCESSFULLY.
                    s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_STARTING_SUCCESS, false);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e(TAG, "Interstitial ad dismissed.");
                    s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_IS_SHOWN_SUCCESSFULLY, false);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                    s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_ISNT_AVAILABLE, false);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                    isAdAvailableInterstitial = true;
                    s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_IS_AVAILABLE, false);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "Interstitial ad clicked!");
                    s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_WAS_CLICKED, false);
                }

                // Only logged; no status is sent for an interstitial impression.
                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "Interstitial ad impression logged!");
                }
            };
        }
            
        if ((interstitialPlacementId != null && interstitialPlacementId.length() > 0) || (rewardedPlacementId != null  && rewardedPlacementId.length() > 0)) {

            // For example, a rewarded id "abc#123" turns on test devices even when the
            // interstitial id has no '#'.
            if ((rewardedPlacementId != null && rewardedPlacementId.length() > 0
                  && rewardedPlacementId.indexOf("#") != -1 )) {
                needActivateDebug = true;
                }

            // Test devices are registered before any ad is loaded, since loading happens only in
            // the separate load calls.
            if (needActivateDebug) {
                List<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add("TEST_DEVICE_ID_1");
                testDeviceIds.add("TEST_DEVICE_ID_2");
                testDeviceIds.add("TEST_DEVICE_ID_3");
                AdSettings.addTestDevices(testDeviceIds);
                Log.d(TAG, "Debug activated!");
            }
            
            CreateRewardedAd();
            
            // Sent with isRewarded true even when only the interstitial placement is set.
            s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_INIT_SUCCESS, true);
        }
    }

    /**
     * Does nothing, and sends no status, before onInitialized has built the ad; the load outcome
     * arrives later through the listener's onAdLoaded or onError.
     */
    public void s3eFacebookAudienceNetworkLoadInterstitial(){
        Log.i(TAG, "s3eFacebookAudienceNetworkLoadInterstitial");

        if(interstitialAd != null) {
            Log.i(TAG, "s3eFacebookAudienceNetworkLoadInterstitial interstitialAd != null");
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        }
    }

    /**
     * Like the interstitial load, silently skipped when no rewarded ad exists, such as between
     * destroy and the next configure.
     */
    public void s3eFacebookAudienceNetworkLoadRewarded(){
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build());
        }
    }

    public void s3eFacebookAudienceNetworkPlayInterstitial(){

        // All three checks must pass: the listener flag, an existing ad, and the SDK's own loaded
        // state; otherwise STARTING_FAIL is sent with isRewarded false.
        if(isAdAvailableInterstitial && interstitialAd != null && interstitialAd.isAdLoaded()) {
            
            // A loaded ad can still be invalidated, and it is reported as STARTING_FAIL instead of
            // being shown.
            if ( interstitialAd.isAdInvalidated() ) {
                Log.i(TAG, "s3eFacebookAudienceNetworkPlayInterstitial Not Available");
                s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_STARTING_FAIL, false);
            } else {
                Log.i(TAG, "s3eFacebookAudienceNetworkPlayInterstitial");
                interstitialAd.show();    
            }
        } else {
            Log.i(TAG, "s3eFacebookAudienceNetworkPlayInterstitial Not Available");
            s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_STARTING_FAIL, false);
        }
    }

    public void s3eFacebookAudienceNetworkPlayRewarded(){

        if(isAdAvailableRewarded && rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {      
            
            if ( rewardedVideoAd.isAdInvalidated() ) {
                Log.i(TAG, "s3eFacebookAudienceNetworkPlayRewarded Not Available");
                s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_STARTING_FAIL, true);
            } else {
                Log.i(TAG, "s3eFacebookAudienceNetworkPlayRewarded");

                // Clearing rewardedVideoCompleted before show makes a close without completion
                // report SERVING_INTERRUPTED.
                rewardedVideoStarted = true;
                rewardedVideoCompleted = false;

                rewardedVideoAd.show();    
            }
        } else {
            Log.i(TAG, "s3eFacebookAudienceNetworkPlayRewarded Not Available");
            s3eFacebookAudienceNetworkCompleteCallback(S3E_ABS_FACEBOOKAUDIENCENETWORK_AD_STARTING_FAIL, true);
        }
    }

    public void s3eFacebookAudienceNetworkSetGDPR(int enable){
        Log.i(TAG, "s3eFacebookAudienceNetworkSetGDPR " + enable);
    }

    /**
     * Implemented in native code; every status this class reports passes through it, with
     * isRewarded naming the ad kind.
     */
    public native void s3eFacebookAudienceNetworkCompleteCallback(int callbackType, boolean isRewarded);
}
