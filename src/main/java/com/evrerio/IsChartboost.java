/*
 * Bridges an Android ad SDK to native code. The native side supplies an app ID and signature,
 * starts a session, and then asks to cache and show interstitials, "more apps" pages and rewarded
 * videos by location name. The SDK answers through the delegate, which maps each event to a
 * location state code and forwards it to a native method with the location and any error name.
 * Starting a session posts two chained 500 ms delays before success is reported. The ID and
 * signature setters must run before the session starts, because the start call reads both fields
 * once.
 */
package com.evrerio;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lornevo.viewer.ActivityListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.cytelor.marmalade.LoaderAPI;
import com.cytelor.marmalade.LoaderActivity;

public class IsChartboost extends ActivityListener {

    /**
     * Log tag for lifecycle and setter messages; the delegate callbacks write the same literal
     * directly.
     */
    private final String TAG = "CHARTBOOST";

    /**
     * Both stay null until their setters receive a non-null value; the session start passes
     * whatever they hold at that moment.
     */
    private String APP_ID = null;
    private String APP_SIGNATURE = null;

    private Boolean setCallback = false;

    /**
     * Location state codes sent as the first argument of the native state callback; the values
     * must match the codes the native side expects.
     */
    private static final int S3E_ABS_CHARTBOOST_LOCATION_STATE_IDLE = 0;
    private static final int S3E_ABS_CHARTBOOST_LOCATION_STATE_LOADING = 1;
    private static final int S3E_ABS_CHARTBOOST_LOCATION_STATE_LOAD_SUCCESS = 2;
    private static final int S3E_ABS_CHARTBOOST_LOCATION_STATE_LOAD_ERROR = 3;
    private static final int S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_CLOSED = 4;
    private static final int S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_CLICKED = 5;
    private static final int S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_DISMISSED = 6;
    private static final int S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_DIDDISPLAY = 7;

    /**
     * Result codes for the init callback; only the success code is sent anywhere in this class.
     */
    private static final int S3E_RESULT_SUCCESS = 0;
    private static final int S3E_RESULT_ERROR = 1;

    /**
     * Set once a session has been started; back-press handling checks it so the SDK is not queried
     * before a session exists.
     */
    private boolean mCBInited = false;
    /**
     * Static reference to the most recent listener instance, assigned in onActivityCreate, so
     * other code can reach it without holding the instance.
     */
    public static IsChartboost m_Activity;

    private boolean mRewardCallBackGet = false;
    /**
     * Cleared when a rewarded show starts and set by whichever of completion or close fires first,
     * so that pair produces only one AD_CLOSED report per show.
     */
    private boolean mSuccessCallbackCalled = false;

    /**
     * Bound to the looper of the thread that creates this listener; the delayed init steps run on
     * that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Receives SDK events. Every report replaces a null location with an empty string before it
     * reaches native code, and error events pass the error enum name as the message.
     */
    private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {


        // Returning true lets the SDK go ahead with every request and display without a veto.
        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.i("CHARTBOOST", "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i("CHARTBOOST", "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.i("CHARTBOOST", "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
            // A cached interstitial reports LOAD_SUCCESS, the same code used for cached more-apps
            // pages and rewarded videos, so native code can tell the formats apart only by
            // location.
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_LOAD_SUCCESS, location != null ? location : "", "");
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i("CHARTBOOST", "DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
            // error.name() is called without a null check, so the SDK must supply an error object.
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_LOAD_ERROR, location != null ? location : "", error.name());
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.i("CHARTBOOST", "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
            // Dismiss and close are reported as separate states (6 and 4), so native code may
            // receive both for one interstitial.
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_DISMISSED, location != null ? location : "", "");
        }

        @Override
        public void didCloseInterstitial(String location) {
            Log.i("CHARTBOOST", "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_CLOSED, location != null ? location : "", "");
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.i("CHARTBOOST", "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_CLICKED, location != null ? location : "", "");
        }

        @Override
        public void didDisplayInterstitial(String location) {
            Log.i("CHARTBOOST", "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_DIDDISPLAY, location != null ? location : "", "");
        }


        // Check should get more apps
        @Override
        public boolean shouldRequestMoreApps(String location) {
            Log.i("CHARTBOOST", "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            Log.i("CHARTBOOST", "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            Log.i("CHARTBOOST", "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name());
            // More-apps load failures share the LOAD_ERROR code with the other formats.
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_LOAD_ERROR, location != null ? location : "", error.name());
        }


        @Override
        public void didCacheMoreApps(String location) {
            Log.i("CHARTBOOST", "DID CACHE MORE APPS: " + (location != null ? location : "null"));
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_LOAD_SUCCESS, location != null ? location : "", "");
        }

        // The more-apps dismiss event is only logged, unlike the interstitial dismiss, which is
        // forwarded.
        @Override
        public void didDismissMoreApps(String location) {
            Log.i("CHARTBOOST", "DID DISMISS MORE APPS " + (location != null ? location : "null"));
        }

        @Override
        public void didCloseMoreApps(String location) {
            Log.i("CHARTBOOST", "DID CLOSE MORE APPS: " + (location != null ? location : "null"));
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_CLOSED, location != null ? location : "", "");
        }

        @Override
        public void didClickMoreApps(String location) {
            // The more-apps click is also only logged, while interstitial and rewarded clicks
            // report AD_CLICKED.
            Log.i("CHARTBOOST", "DID CLICK MORE APPS: " + (location != null ? location : "null"));
        }

        @Override
        public void didDisplayMoreApps(String location) {
            Log.i("CHARTBOOST", "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_DIDDISPLAY, location != null ? location : "", "");
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            // A failed click record is logged and never forwarded to native code.
            Log.i("CHARTBOOST", "DID FAILED TO RECORD CLICK " + (location != null ? location : "null") +", error: " + error.name());
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            Log.i("CHARTBOOST", String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location != null ? location : "null")));
            return true;
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            Log.i("CHARTBOOST", String.format("DID CACHE REWARDED VIDEO: '%s'", (location != null ? location : "null")));
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_LOAD_SUCCESS, location != null ? location : "", "");
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Log.i("CHARTBOOST", String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", (location != null ? location : "null"), error.name()));
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_LOAD_ERROR, location != null ? location : "", error.name());
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            Log.i("CHARTBOOST", String.format("DID DISMISS REWARDED VIDEO '%s'", (location != null ? location : "null")));
        }

        // If completion has already fired for this show, close sends nothing and just keeps the
        // flag set. Otherwise close reports AD_CLOSED and stops a later completion from reporting
        // again.
        @Override
        public void didCloseRewardedVideo(String location) {
            Log.i("CHARTBOOST", String.format("DID CLOSE REWARDED VIDEO '%s'", (location != null ? location : "null")));

            if (!mSuccessCallbackCalled) {
                IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_CLOSED, location != null ? location : "", "");
            }
            mSuccessCallbackCalled = true;
        }

        @Override
        public void didClickRewardedVideo(String location) {
            Log.i("CHARTBOOST", String.format("DID CLICK REWARDED VIDEO '%s'", (location != null ? location : "null")));
            IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_CLICKED, location != null ? location : "", "");
        }

        // The reward amount is logged but not forwarded. For example, completion followed by close
        // gives a single AD_CLOSED at completion, and close followed by completion gives one at
        // close.
        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            Log.i("CHARTBOOST", String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location != null ? location : "null"), reward));
            mRewardCallBackGet = true;

            if (!mSuccessCallbackCalled) {
                IsChartboostLocationStateChanged(S3E_ABS_CHARTBOOST_LOCATION_STATE_AD_CLOSED, location != null ? location : "", "");
            }
            mSuccessCallbackCalled = true;
        }

        // Rewarded display is only logged, so rewarded videos never send the DIDDISPLAY state,
        // unlike the other formats.
        @Override
        public void didDisplayRewardedVideo(String location) {
            Log.i("CHARTBOOST", String.format("DID DISPLAY REWARDED VIDEO: '%s'", (location != null ? location : "null")));
        }

        @Override
        public void willDisplayVideo(String s) {
            Log.i("CHARTBOOST", String.format("WILL DISPLAY VIDEO '%s", s));
        }

    };



    /**
     * Stores this instance in the static field; the other lifecycle hooks only log.
     */
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreate");
        m_Activity = this;
    }

    @Override
    public void onActivityStart() {
        Log.d(TAG, "onActivityStart");

    }

    @Override
    public void onActivityPause() {

        Log.d(TAG, "onActivityPause");
    }

    @Override
    public void onActivityResume() {

        Log.d(TAG, "onActivityResume");
    }

    @Override
    public void onActivityWillDestroy() {
        Log.d(TAG, "onActivityWillDestroy");
    }

    @Override
    public void onActivityStop() {
        Log.d(TAG, "onActivityStop");
    }

    /**
     * Returns true only after a session has started and the SDK has consumed the back press;
     * otherwise it returns false so the host handles the press.
     */
    @Override
    public boolean handleActivityBackPressed() {
        if(mCBInited && Chartboost.onBackPressed())
           return true;
        return false;
    }

    // ======================================================================== //
    //                                API Methods                               //
    // ======================================================================== //
    public void IsChartboostCacheInterstitial(String location) {
        // Calls the SDK directly, whether or not a session has been started.
        Chartboost.cacheInterstitial(location);
    }

    /**
     * A null ID is ignored and any earlier value is kept; a later non-null call overwrites it.
     */
    public void IsChartboostSetAppID(String a_APPID) {
        if (a_APPID == null) {
            return;
        }
        Log.i("CHARTBOOST", "AppID Called with " + a_APPID);
        Log.d(TAG, "AppID Called with " + a_APPID);
        APP_ID = a_APPID;
    }


    public void IsChartboostSetAppSignature(String a_APPSig) {

        if (a_APPSig == null) {
            return;
        }
        // Unlike the ID setter, this does not log the signature value itself.
        Log.i("CHARTBOOST", "AppSig Called");
        Log.d(TAG, "AppSig Called");
        APP_SIGNATURE = a_APPSig;
    }

    /**
     * Reports success unconditionally; no SDK state is checked first.
     */
    private void initComplete(){
        Log.d(TAG, "Init complete");
        IsChartboostInitCompleteCallback(S3E_RESULT_SUCCESS);
    }

    private void startChartboost() {
        // report init completion after 500 ms
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // call initComplete here
                initComplete();
            }
        };
        // This is the second 500 ms delay. Together with the one in IsChartboostStartSession, the
        // init completion arrives about 1000 ms after the session starts.
        mHandler.postDelayed(runnable, 500);
    }

    /**
     * Maps 1 to behavioral consent, 0 to no behavioral consent, and any other value, such as -1 or
     * 2, to unknown.
     */
    public void IsChartboostSetGDPR(int state) {
        Log.i("CHARTBOOST", "IsChartboostSetGDPR " + state);
        if (state == 1) {
            Chartboost.setPIDataUseConsent(LoaderAPI.getActivity(), Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
            Log.i("CHARTBOOST", "IsChartboostSetGDPR YES_BEHAVIORAL");
        } else if (state == 0) {
            Chartboost.setPIDataUseConsent(LoaderAPI.getActivity(), Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
            Log.i("CHARTBOOST", "IsChartboostSetGDPR NO_BEHAVIORAL");
        } else {
            Chartboost.setPIDataUseConsent(LoaderAPI.getActivity(), Chartboost.CBPIDataUseConsent.UNKNOWN);
            Log.i("CHARTBOOST", "IsChartboostSetGDPR UNKNOWN");
        }
    }
    public void IsChartboostStartSession() {
        Log.i("CHARTBOOST", "about to onCreate");
        Log.d(TAG, "about to onCreate " );
        // Reads APP_ID and APP_SIGNATURE as they are now; if the setters have not run, both are
        // null.
        Chartboost.startWithAppId(LoaderAPI.getActivity(), APP_ID, APP_SIGNATURE);
        // The delegate is attached right after start, so events from later cache and show calls
        // reach the native side.
        Chartboost.setDelegate(chartBoostDelegate);
        //init chartboost after 500 ms
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startChartboost();
            }

        };
        mHandler.postDelayed(runnable, 500);
        // Set immediately, before the delayed init callback fires, so back presses go to the SDK
        // straight away.
        mCBInited = true;
        mRewardCallBackGet = false;
    }


    /**
     * Always caches at the fixed location "Default", whatever locations callers use elsewhere.
     */
    public void IsChartboostRequestAd() {
        setCallback = true;
        mRewardCallBackGet = false;
        Chartboost.cacheInterstitial("Default");
    }

    public void IsChartboostShowInterstitial(final String location) {
        mRewardCallBackGet = false;
        // Show calls are posted to the loader activity's UI thread, while cache calls run on the
        // caller's thread.
        LoaderActivity.m_Activity.runOnUiThread (new Runnable() {
            public void run() {
                Chartboost.showInterstitial(location);
            }
        });
    }

    public void IsChartboostCacheMoreApps(String location) {
        mRewardCallBackGet = false;
        Chartboost.cacheMoreApps(location);
    }

    public void IsChartboostShowMoreApps(String location) {
        mRewardCallBackGet = false;
        Chartboost.showMoreApps(location);
    }

    public void IsChartboostCacheRewarded(final String location) {
        mRewardCallBackGet = false;
        Chartboost.cacheRewardedVideo(location);
    }

    public void IsChartboostShowRewarded(final String location) {
        mRewardCallBackGet = false;
        // Resets the close guard so that this show's completion or close can report exactly once.
        mSuccessCallbackCalled = false;
        LoaderActivity.m_Activity.runOnUiThread (new Runnable() {
            public void run() {
                Chartboost.showRewardedVideo(location);
            }
        });
    }

    // ======================================================================== //
    //                             External callbacks                           //
    // ======================================================================== //

    public native void IsChartboostLocationStateChanged(int state, String location, String errorMessage);
    /**
     * Called only from initComplete, with the success code.
     */
    public native void IsChartboostInitCompleteCallback(int result);



}
