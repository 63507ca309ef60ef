/*
 * Connects a native game engine to the Google Mobile Ads SDK for interstitial, rewarded and
 * rewarded interstitial ads. Each public load or show method posts its work to the UI thread and
 * returns at once, and the engine learns the outcome only through the static native callbacks.
 * Setup starts SDK initialization, and its completion listener builds the shared request and
 * raises mSetupDone, so loads fail until that listener has run. Loaded rewarded ads are cached per
 * unit id and removed just before they are shown, while the single interstitial is guarded by the
 * mIsAdActivity flag. The stored consent status decides whether requests ask for non-personalized
 * ads.
 */
package com.lornevo.extensions.s3eAbsGoogleMobileAds;

import android.os.Bundle;
import android.util.Log;

import com.lornevo.utils.Cleaner;
import com.lornevo.viewer.ActivityListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.cytelor.marmalade.LoaderAPI;
import com.cytelor.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class s3eAbsGoogleMobileAds extends ActivityListener {
    private static final String LOG_TAG = "s3eAbsGoogleMobileAds";
    /**
     * Static handle to the listener instance. It is assigned in onActivityCreate, so it stays null
     * until that hook has run.
     */
    static public s3eAbsGoogleMobileAds m_Activity;

    /**
     * Only one interstitial slot exists. It is filled by a successful load and cleared when a load
     * fails or once the ad has appeared on screen.
     */
    private InterstitialAd       mInterstitialAd = null;
    /**
     * Null until SDK initialization completes, and rebuilt by s3eAbsGoogleMobileSetGDPR after
     * that. Every load method passes this same request.
     */
    private AdRequest            mAdRequest = null;
    /**
     * An entry means the ad for that unit id is loaded and not yet shown. Show removes the entry,
     * so each loaded ad is shown at most once.
     */
    private Map<String, RewardedAd>       mRewardedVideoAds = new HashMap<String, RewardedAd>();
    private Map<String, RewardedInterstitialAd> mRewardedInterstitialAds = new HashMap<String, RewardedInterstitialAd>();

    /**
     * Set only by the initialization completion listener. While it is false, every load method
     * reports a failed load to native code instead of requesting an ad.
     */
    private boolean mSetupDone = false;
    /**
     * True from the start of an interstitial load until that load fails or a shown ad is dismissed
     * or fails to show. While it is true, further interstitial load calls do nothing and raise no
     * callback.
     */
    private boolean mIsAdActivity = false;
    private boolean mIsRewardedVideoLoading = false;
    ConsentInformation consentInformation = null;

    /// Native
    public static native void native_AD_LOADED_CALLBACK();
    /**
     * Implemented on the native side. Every call shown in this class is made either from UI-thread
     * code or from an SDK callback.
     */
    public static native void native_AD_FAILED_TO_LOAD_CALLBACK();
    public static native void native_AD_OPENED_CALLBACK();
    public static native void native_AD_CLOSED_CALLBACK();
    public static native void native_AD_LEFT_APPLICATION_CALLBACK();

    /**
     * Rewarded video events. The reward itself arrives through native_REWARDED_CALLBACK,
     * separately from the closed event.
     */
    public static native void native_REWARDED_VIDEO_AD_LOADED_CALLBACK();
    public static native void native_REWARDED_VIDEO_AD_FAILED_TO_LOAD_CALLBACK();
    public static native void native_REWARDED_VIDEO_AD_OPENED_CALLBACK();
    public static native void native_REWARDED_VIDEO_AD_CLOSED_CALLBACK();
    public static native void native_REWARDED_VIDEO_AD_LEFT_APPLICATION_CALLBACK();
    public static native void native_REWARDED_VIDEO_STARTED_CALLBACK();
    public static native void native_REWARDED_VIDEO_FAILED_TO_SHOW_CALLBACK();
    public static native void native_REWARDED_CALLBACK();

    /**
     * Rewarded interstitial events, which follow the same pattern as the rewarded video group.
     */
    public static native void native_REWARDED_INTERSTITIAL_FAILED_TO_SHOW_CALLBACK();
    public static native void native_REWARDED_INTERSTITIAL_STARTED_CALLBACK();
    public static native void native_REWARDED_INTERSTITIAL_CALLBACK();
    public static native void native_REWARDED_INTERSTITIAL_AD_CLOSED_CALLBACK();
    public static native void native_REWARDED_INTERSTITIAL_AD_FAILED_TO_LOAD_CALLBACK();
    public static native void native_REWARDED_INTERSTITIAL_AD_LOADED_CALLBACK();
    public static native void native_REWARDED_INTERSTITIAL_AD_OPENED_CALLBACK();
    public static native void native_REWARDED_INTERSTITIAL_AD_LEFT_APPLICATION_CALLBACK();

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onActivityCreate");
        m_Activity = this;
    }
    /**
     * The remaining lifecycle hooks only log, so no ad state is paused, resumed or released by
     * them.
     */
    public void onActivityStart() {
        Log.d(LOG_TAG, "onActivityStart");
    }
    public void onActivityPause() {
        Log.d(LOG_TAG, "onActivityPause");
    }
    public void onActivityResume() {
        Log.d(LOG_TAG, "onActivityResume");
    }
    public void onActivityWillDestroy() {
        Log.d(LOG_TAG, "onActivityWillDestroy");
    }
    public void onActivityStop() {
        Log.d(LOG_TAG, "onActivityStop");
    }

    public void clearAdMobCache(){
        // getExternalFilesDir(null) can return null when shared storage is unavailable, and string
        // concatenation then produces the path "null/al/".
        String pathToCleaning = LoaderAPI.getActivity().getExternalFilesDir(null) + "/al/";
        Log.i(LOG_TAG, "External dir path: " + pathToCleaning);
        Log.i(LOG_TAG, "Start recursive cleaning...");
        Cleaner cleaner = new Cleaner();
        cleaner.recursiveCleaning(pathToCleaning);
    }

    // AdMob's extras for every ad request: no refresh, and non-personalized ads when the user declined them
    private Bundle adMobExtras()
    {
        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);
        // Only NON_PERSONALIZED adds "npa". PERSONALIZED and UNKNOWN both leave the bundle with
        // just the no-refresh flag.
        if (ConsentInformation.getInstance(LoaderAPI.getActivity().getApplicationContext()).getConsentStatus() == ConsentStatus.NON_PERSONALIZED)
            extras.putString("npa", "1");
        return extras;
    }

    /**
     * Clears the cache, then starts asynchronous initialization and returns before it completes.
     * The SDK calls the listener below once its adapters report status.
     */
    public void s3eAbsGoogleMobileAdsSetup(final String[] testDeviceIds, int AdOn, final String url)
    {
        Log.i(LOG_TAG, "Google AdMob cache cleaning");
        clearAdMobCache();
        Log.d(LOG_TAG, "s3eAbsGoogleMobileAdsSetup start");
        // Until this listener runs, mAdRequest is null and mSetupDone is false, so any load call
        // made in the meantime is answered with a failure callback.
        MobileAds.initialize(LoaderAPI.getActivity().getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d(LOG_TAG, String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
                AdRequest.Builder builder = new AdRequest.Builder();
                // Test device ids go into the global request configuration, so they apply to every
                // later request, including those rebuilt by s3eAbsGoogleMobileSetGDPR.
                RequestConfiguration configuration = new RequestConfiguration.Builder().
                        setTestDeviceIds(new ArrayList<String>(Arrays.asList(testDeviceIds))).build();
                MobileAds.setRequestConfiguration(configuration);
                builder.addNetworkExtrasBundle(AdMobAdapter.class, adMobExtras());
                // adMobExtras() reads the consent status at this moment, so a consent change made
                // later reaches requests only when s3eAbsGoogleMobileSetGDPR rebuilds this
                // request.
                mAdRequest = builder.build();
                consentInformation    = ConsentInformation.getInstance(LoaderAPI.getActivity().getApplicationContext());
                Log.d(LOG_TAG, "s3eAbsGoogleMobileAdsSetup done");
                // Set last, after mAdRequest is assigned, so a load that sees the flag as true
                // also finds a built request.
                mSetupDone = true;
            }
        });
    }

    /**
     * Called from native code. It only queues the load on the UI thread, and the result comes back
     * through native_AD_LOADED_CALLBACK or native_AD_FAILED_TO_LOAD_CALLBACK.
     */
    public void s3eAbsGoogleMobileAdsLoadAd(final String unitId)
    {
        LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s3eAbsGoogleMobileAdsLoadAdOnOSThread(unitId);
            }
        });
    }

    private void s3eAbsGoogleMobileAdsLoadAdOnOSThread(final String unitId)
    {
        Log.d(LOG_TAG, "s3eAbsGoogleMobileAdsLoadAd: unitId = " + unitId);

        // There is no return here. The next condition also requires mSetupDone, so a call made
        // before setup yields exactly one failure callback and nothing else.
        if(!mSetupDone)
        {
            Log.d(LOG_TAG, "onAdFailedToLoad: not inited");
            native_AD_FAILED_TO_LOAD_CALLBACK();
        }

        // A load already in progress, or a loaded ad not yet dismissed, keeps mIsAdActivity true,
        // so this call returns silently.
        if(mSetupDone && !mIsAdActivity) {
            mIsAdActivity = true;
            InterstitialAd.load(LoaderAPI.getActivity().getApplicationContext(), unitId, mAdRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            // mIsAdActivity stays true after a successful load, so the ad can only
                            // be replaced after it has been shown and dismissed.
                            Log.d(LOG_TAG, "onAdLoaded" + interstitialAd.getResponseInfo().getMediationAdapterClassName());
                            native_AD_LOADED_CALLBACK();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            Log.d(LOG_TAG, "onAdFailedToLoad: errorCode = " + loadAdError.toString());
                            native_AD_FAILED_TO_LOAD_CALLBACK();
                            // Clearing the flag lets the next s3eAbsGoogleMobileAdsLoadAd call try
                            // again.
                            mIsAdActivity = false;
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    /**
     * Posts the rewarded load to the UI thread. Each unit id is cached separately, so several
     * units can be loaded at once.
     */
    public void s3eAbsGoogleMobileLoadRewardedVideoAd(final String unitId)
    {
        LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s3eAbsGoogleMobileLoadRewardedVideoAdOnOSThread(unitId);
            }
        });
    }


    private void s3eAbsGoogleMobileLoadRewardedVideoAdOnOSThread(final String unitId)
    {
        if(!mSetupDone)
        {
            Log.d(LOG_TAG, "onRewardedVideoAdFailedToLoad: not inited");
            native_REWARDED_VIDEO_AD_FAILED_TO_LOAD_CALLBACK();
            return;
        }

        // If the unit already has a loaded ad, nothing is requested and no callback is raised. The
        // engine gets only the earlier loaded event.
        if(!mRewardedVideoAds.containsKey(unitId)) {
            Log.d(LOG_TAG, "s3eAbsGoogleMobileLoadRewardedVideoAd: try to load");
            mIsRewardedVideoLoading = true;

            RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            // Ad successfully loaded.
                            mIsRewardedVideoLoading = false;
                            // unitId is captured by the callback, so the ad is stored under the id
                            // it was requested with, even when other units load at the same time.
                            mRewardedVideoAds.put(unitId, rewardedAd);

                            Log.d(LOG_TAG, "onRewardedVideoAdLoaded " + rewardedAd.getResponseInfo().getMediationAdapterClassName());
                            native_REWARDED_VIDEO_AD_LOADED_CALLBACK();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Ad failed to load.
                            mIsRewardedVideoLoading = false;
                            // Keeps the map free of an entry for this unit, so a later load call
                            // for it sends a new request.
                            mRewardedVideoAds.remove(unitId);
                            Log.d(LOG_TAG, "onRewardedVideoAdFailedToLoad: errorCode = " + loadAdError.toString());
                            native_REWARDED_VIDEO_AD_FAILED_TO_LOAD_CALLBACK();
                        }
            };

            RewardedAd.load(LoaderAPI.getActivity().getApplicationContext(), unitId,
                    mAdRequest, rewardedAdLoadCallback);

            Log.d(LOG_TAG, "s3eAbsGoogleMobileLoadRewardedVideoAd: should load");
        }
        else
        {
            Log.d(LOG_TAG, "mRewardedVideoAds.containsKey(unitId)");
        }
    }

    public void s3eAbsGoogleMobileShowRewardedVideoAd(final String unitId)
    {
        LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s3eAbsGoogleMobileShowRewardedVideoAdOnOsThread(unitId);
            }
        });
    }

    /**
     * The ad must already be in the map. A missing unit, whether never loaded, still loading or
     * already shown, goes straight to the failure-to-show callback.
     */
    private void s3eAbsGoogleMobileShowRewardedVideoAdOnOsThread(final String unitId)
    {
        if (mRewardedVideoAds.containsKey(unitId))
        {
            OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(LOG_TAG, "onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
                    native_REWARDED_CALLBACK();
                }
            };


            RewardedAd rewardedAd = mRewardedVideoAds.get(unitId);

            /// Set the ad content callback.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(LOG_TAG, "onRewardedVideoStarted");
                    native_REWARDED_VIDEO_STARTED_CALLBACK();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.d(LOG_TAG, "onRewardedAdFailedToShow " + adError.toString());
                    native_REWARDED_VIDEO_FAILED_TO_SHOW_CALLBACK();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d(LOG_TAG, "onRewardedVideoAdClosed");
                    native_REWARDED_VIDEO_AD_CLOSED_CALLBACK();
                }
            });

            // Removed before showing, so a repeated show call for the same unit fails instead of
            // reusing the ad, and a load for the unit can begin right away.
            mRewardedVideoAds.remove(unitId);
            rewardedAd.show(LoaderAPI.getActivity(), onUserEarnedRewardListener);
        }
        else
        {
            // This branch runs only when the key is absent, so the logged flag here is "0".
            Log.d(LOG_TAG, "s3eAbsGoogleMobileShowRewardedVideoAd: video is not loaded (" + (mRewardedVideoAds.containsKey(unitId) ? "1" : "0") + ")");
            native_REWARDED_VIDEO_FAILED_TO_SHOW_CALLBACK();
        }
    }

    /// RewardedInterstitial API
    public void s3eAbsGoogleMobileLoadRewardedInterstitialAd(final String unitId)
    {
        LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s3eAbsGoogleMobileLoadRewardedInterstitialAdOnOSThread(unitId);
            }
        });
    }

    /**
     * Same flow as the rewarded video load: setup is required first, and a unit that is already
     * cached is skipped with no callback.
     */
    private void s3eAbsGoogleMobileLoadRewardedInterstitialAdOnOSThread(final String unitId)
    {
        if(!mSetupDone)
        {
            Log.d(LOG_TAG, "onRewardedInterstitialAdFailedToLoad: not inited");
            native_REWARDED_INTERSTITIAL_AD_FAILED_TO_LOAD_CALLBACK();
            return;
        }

        if(!mRewardedInterstitialAds.containsKey(unitId)) {
            Log.d(LOG_TAG, "s3eAbsGoogleMobileLoadRewardedInterstitialAd: try to load");

            RewardedInterstitialAdLoadCallback adLoadCallback = new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                    // Ad successfully loaded.
                    mRewardedInterstitialAds.put(unitId, rewardedInterstitialAd);

                    Log.d(LOG_TAG, "onRewardedInterstitialAdLoaded " + rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName());
                    native_REWARDED_INTERSTITIAL_AD_LOADED_CALLBACK();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Ad failed to load.
                    mRewardedInterstitialAds.remove(unitId);
                    Log.d(LOG_TAG, "onRewardedInterstitialAdFailedToLoad: errorCode = " + loadAdError.toString());
                    native_REWARDED_INTERSTITIAL_AD_FAILED_TO_LOAD_CALLBACK();
                }
            };

            RewardedInterstitialAd.load(LoaderAPI.getActivity().getApplicationContext(), unitId,
                    mAdRequest, adLoadCallback);

            Log.d(LOG_TAG, "s3eAbsGoogleMobileLoadRewardedInterstitialAd: should load");
        }
        else
        {
            Log.d(LOG_TAG, "mRewardedInterstitialAds.containsKey(unitId)");
        }
    }

    public void s3eAbsGoogleMobileShowRewardedInterstitialAd(final String unitId)
    {
        LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s3eAbsGoogleMobileShowRewardedInterstitialAdOnOsThread(unitId);
            }
        });
    }

    /**
     * Same flow as the rewarded video show, but the events go to the rewarded interstitial native
     * callbacks.
     */
    private void s3eAbsGoogleMobileShowRewardedInterstitialAdOnOsThread(final String unitId)
    {
        if (mRewardedInterstitialAds.containsKey(unitId))
        {
            OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(LOG_TAG, "onRewardedInterstitial! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
                    native_REWARDED_INTERSTITIAL_CALLBACK();
                }
            };

            RewardedInterstitialAd rewardedInterstitialAd = mRewardedInterstitialAds.get(unitId);
            /// Set the ad content callback.
            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(LOG_TAG, "onRewardedVideoStarted");
                    native_REWARDED_INTERSTITIAL_STARTED_CALLBACK();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.d(LOG_TAG, "onRewardedInterstitialAdFailedToShow " + adError.toString());
                    native_REWARDED_INTERSTITIAL_FAILED_TO_SHOW_CALLBACK();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d(LOG_TAG, "onRewardedInterstitialAdClosed");
                    native_REWARDED_INTERSTITIAL_AD_CLOSED_CALLBACK();
                }
            });

            // Removing the entry before show makes each loaded rewarded interstitial single-use,
            // in the same way as the rewarded video path.
            mRewardedInterstitialAds.remove(unitId);
            rewardedInterstitialAd.show(LoaderAPI.getActivity(), onUserEarnedRewardListener);
        }
        else
        {
            Log.d(LOG_TAG, "s3eAbsGoogleMobileShowRewardedInterstitialAd: video is not loaded (" + (mRewardedInterstitialAds.containsKey(unitId) ? "1" : "0") + ")");
            native_REWARDED_INTERSTITIAL_FAILED_TO_SHOW_CALLBACK();
        }
    }


    public void s3eAbsGoogleMobileShowInterstitialAd()
    {
        LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s3eAbsGoogleMobileShowInterstitialAdOnOsThread();
            }
        });
    }

    /**
     * Shows the one stored interstitial. Failing to show and being dismissed both report the
     * closed event, so the engine has a single end-of-ad signal.
     */
    private void s3eAbsGoogleMobileShowInterstitialAdOnOsThread()
    {
        if (mInterstitialAd != null) {
            /// Event handler.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(LOG_TAG, "onAdClosed");
                    native_AD_CLOSED_CALLBACK();
                    // Only here and in the failure handlers is mIsAdActivity cleared after a
                    // successful load, which allows the next interstitial load.
                    mIsAdActivity = false;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d(LOG_TAG, "The ad failed to show");
                    native_AD_CLOSED_CALLBACK();
                    mIsAdActivity = false;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(LOG_TAG, "onAdOpened");
                    // Clearing the slot once the ad is on screen means a second show call takes
                    // the not-loaded branch. mIsAdActivity remains true, so a load issued during
                    // display is ignored.
                    mInterstitialAd = null;
                    native_AD_OPENED_CALLBACK();
                }
            });

            mInterstitialAd.show(LoaderAPI.getActivity());

        }
        else
        {
            Log.d(LOG_TAG, "s3eAbsGoogleMobileShowRewardedVideoAd: interstitial is no loaded.");
            // With no ad loaded, the engine gets the same closed event as after a real display,
            // not a failure event.
            native_AD_CLOSED_CALLBACK();
        }
    }

    /**
     * 1 maps to PERSONALIZED and 0 to NON_PERSONALIZED, and any other value, for example -1 or 2,
     * maps to UNKNOWN. This method runs on the caller's thread, not through runOnUiThread.
     */
    public void s3eAbsGoogleMobileSetGDPR(int accepted)
    {
        if(accepted == 1)
        {
            ConsentInformation.getInstance(LoaderAPI.getActivity().getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
        }
        else if(accepted == 0)
        {
            ConsentInformation.getInstance(LoaderAPI.getActivity().getApplicationContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }
        else
        {
            ConsentInformation.getInstance(LoaderAPI.getActivity().getApplicationContext()).setConsentStatus(ConsentStatus.UNKNOWN);
        }
        // an ad request made before the answer is made again with it
        if (mAdRequest != null)
        {
            // Only the AdMob extras are set on the new request. Test device ids stay in effect
            // because they live in the global request configuration set during setup.
            mAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adMobExtras()).build();
        }
    }
}
