/*
 * Connects the IronSource ad SDK to native code through JNI. Native code first sets the app id,
 * optional placement and consent, then starts a session. Starting a session registers this object
 * for activity pause and resume, deletes the SDK's cache folder and looks up the advertising id on
 * a worker thread. The session only starts if that lookup succeeds and an app id is already set.
 * After that, the two anonymous listeners pass each SDK ad event to a static native method, and
 * the public query and show methods call the SDK directly.
 */
package com.lornevo.extensions;

import android.util.Log;

import com.lornevo.utils.Cleaner;
import com.lornevo.viewer.ActivityListener;
import com.lornevo.viewer.ActivityListenerManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cytelor.marmalade.LoaderAPI;
import com.cytelor.marmalade.LoaderActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.io.IOException;

/**
 * Extends ActivityListener so the loader can pass pause and resume events to the SDK, but only
 * once s3eSuperSonicStartSession has registered this instance with the manager.
 */
public class s3eSuperSonic extends ActivityListener
{
    private static final String TAG = "s3eSuperSonic_Java";
    /**
     * Stays null until s3eSuperSonicSetAppId gets a non-null id. While it is null, initSuperSonic
     * skips SDK initialisation altogether.
     */
    private String APP_ID = null;
    /**
     * Null means the SDK's default placement is used when showing a rewarded video. Any non-null
     * value is passed to the placement overload instead.
     */
    private String PLACEMENT = null;
    
    /**
     * The SDK needs these lifecycle calls to keep in step with the host activity, so both pause
     * and resume pass the loader's static activity instance.
     */
    public void onActivityPause() {
        IronSource.onPause(LoaderActivity.m_Activity);
        Log.i(TAG, "onActivityPause");
    }
    
    public void onActivityResume() {
        IronSource.onResume(LoaderActivity.m_Activity);
        Log.i(TAG, "onActivityResume");
    }
    
    /**
     * Builds a path under the app's external cache directory and has Cleaner delete it
     * recursively. This runs before the SDK is initialised, so the SDK starts without its earlier
     * cached files.
     */
    public void clearIronSourceCache() {
        String cachePath = LoaderAPI.getActivity().getExternalCacheDir() + "/supersonicads/";
        Log.i(TAG, "External dir path: " + cachePath);
        Log.i(TAG, "Start recursive cleaning...");
        Cleaner cleaner = new Cleaner();
        cleaner.recursiveCleaning(cachePath);
    }
    
    /**
     * The steps run in a fixed order: lifecycle registration, cache clearing, then an asynchronous
     * advertising id lookup that ends in initSuperSonic. This method returns before the session
     * has started, and native code only learns of success through native_SESSION_STARTED.
     */
    public void s3eSuperSonicStartSession() {
        
        Log.i(TAG, "s3eSuperSonicStartSession init activity manager");
        // When no manager is available, registration is skipped without an error, and pause and
        // resume never reach the SDK.
        if (ActivityListenerManager.activityListenerManager() != null) {
            ActivityListenerManager.activityListenerManager().registerListener(this);
        }
        
        Log.i(TAG, "IronSource cache cleaning");
        clearIronSourceCache();
        Log.i(TAG, "SUPERSONIC : s3eSuperSonicStartSession. we are in");
        Log.i(TAG, "SUPERSONIC : s3eSuperSonicStartSession. we are in2");
        
        long threadId = Thread.currentThread().getId();
        Log.i(TAG, "SUPERSONIC : Main thread name" + Thread.currentThread().getName() + " id - " + String.valueOf(threadId));
        
        // Because initSuperSonic is called from this thread, native_SESSION_STARTED is also called
        // from it and not from the caller's thread.
        new Thread(new Runnable()
                   {
                   @Override
                   public void run()
                   {
                   long threadId = Thread.currentThread().getId();
                   Log.i(TAG, "SUPERSONIC : thread name" + Thread.currentThread().getName() + " id - " + String.valueOf(threadId));
                   // the advertising id lookup must run off the main thread
                   AdvertisingIdClient.Info adInfo;
                   // Each failure below is only logged. No init happens and no native callback
                   // fires, so native code gets no signal that the session failed to start.
                   try
                   {
                   LoaderActivity activity = LoaderActivity.m_Activity;
                   Log.i(TAG, "SUPERSONIC :try to get adInfo.");
                   adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                   
                   // A null result is handled like a failed lookup: it is logged and the session
                   // does not start.
                   if (adInfo != null) {
                   Log.i(TAG, "SUPERSONIC : adInfo is gotten.");
                   Log.i(TAG, "SUPERSONIC : User Id  " + adInfo.getId());
                   initSuperSonic(adInfo.getId());
                   Log.i(TAG, "SUPERSONIC : superSonic is inited.");
                   } else {
                   Log.i(TAG, "SUPERSONIC : Cannot get advertising info. Cause: adInfo == null");
                   }
                   
                   }
                   catch (IOException e)
                   {
                   Log.i(TAG, "SUPERSONIC : Cannot get advertising info");
                   
                   }
                   catch (IllegalStateException e)
                   {
                   Log.i(TAG, "SUPERSONIC : Cannot get advertising info/ IllegalStateException. message - " + e.getMessage());
                   
                   }
                   catch (GooglePlayServicesNotAvailableException e) {
                   Log.i(TAG, "SUPERSONIC : Google play services is not available to get user id");
                   }
                   catch (GooglePlayServicesRepairableException e) {
                   Log.i(TAG, "SUPERSONIC : Cannot connect to google play services to get user id");
                   }
                   }
                   }).start();
    }
    
    
    /**
     * Both the user id and APP_ID must be non-null. If either is null, the call only logs and
     * returns. On success, both ad units are initialised, then the listeners are attached, and
     * native_SESSION_STARTED is signalled last.
     */
    public void initSuperSonic(String userId) {
        
        if (userId != null && APP_ID != null) {
            IronSource.setUserId(userId);
            IronSource.init(LoaderAPI.getActivity(), APP_ID, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
            Log.i(TAG, "SUPERSONIC : instance is gotten.");
            IronSource.setRewardedVideoListener(mRewardedVideoListener);
            IronSource.setInterstitialListener(mInterstitialListener);
            Log.i(TAG, "SUPERSONIC : listeners is set.");
            Log.i(TAG, "SUPERSONIC : activity is gotten.");
            Log.i(TAG, "SUPERSONIC : SuperSonic: session started successfuly.");
            native_SESSION_STARTED();
            
        } else {
            Log.i(TAG, "SUPERSONIC : Cannot init session. User id is not gotten.");
        }
        
    }
    
    /**
     * Passes each rewarded video event to its matching static native method. A show failure is
     * reported through native_REWARDED_VIDEO_INIT_FAIL, because there is no separate rewarded
     * show-fail native method.
     */
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        
        /*
         * This method will be called when video ad fails to show and cannot be displayed.
         */
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            Log.i(TAG, "SUPERSONIC : onRewardedVideoShowFail video failed");
            Log.i(TAG, "SUPERSONIC : onRewardedVideoShowFail cllback");
            native_REWARDED_VIDEO_INIT_FAIL();
        }
        
        /*
         * This method will be called when the ad was opened.
         */
        @Override
        public void onRewardedVideoAdOpened() {
            Log.i(TAG, "SUPERSONIC : onRewardedVideoAdOpened video opened");
            native_REWARDED_VIDEO_OPENED();
        }
        
        /*
         * This method will be called when the video ad closes.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            Log.i(TAG, "SUPERSONIC : onRewardedVideoAdClosed");
            native_REWARDED_VIDEO_CLOSED();
        }
        
        /*
         * This method will be called each time there is a new video availability
         * status.
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Native code receives both true and false. Only the true case is logged.
            native_REWARDED_VIDEO_AVAILABILITY_CHANGED(available);
            if (available) {
                Log.i(TAG, "SUPERSONIC : onVideoAvailabilityChanged video can be shown");
            }
        }
        
        /*
         * This method will be called when the video ad starts playing.
         */
        @Override
        public void onRewardedVideoAdStarted() {
            Log.i(TAG, "SUPERSONIC : onVideoStart video started");
            native_REWARDED_VIDEO_START();
        }
        
        /*
         * This method will be called when the video ad finishes playing.
         */
        @Override
        public void onRewardedVideoAdEnded() {
            Log.i(TAG, "SUPERSONIC : onVideoEnd video ended");
            native_REWARDED_VIDEO_END();
        }
        
        // The placement argument is ignored, so every reward reaches native code the same way
        // whichever placement triggered it.
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            Log.i(TAG, "SUPERSONIC : wasRewarded = true");
            
            native_REWARDED_VIDEO_REWARDED();
        }
        
        /*
         * This method will be called when the user clicked on the ad.
         */
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            //Nothing to do here
        }
        
    };
    
    
    
    /**
     * Load success and load failure become availability true and false. Show, click and close each
     * have their own native method. The opened event is only logged and is not passed to native
     * code.
     */
    InterstitialListener mInterstitialListener = new InterstitialListener() {
        /**
         Invoked when the interstitial ad was loaded successfully.
         */
        @Override
        public void onInterstitialAdReady() {
            Log.i(TAG, "SuperSonic: Interstitial is availbale");
            native_INTERSTITIAL_AVAILABILITY_CHANGED(true);
        }
        
        //Invoked when the interstitial ad failed to load.
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            Log.i(TAG, "SuperSonic: Interstitial is not availbale ");
            native_INTERSTITIAL_AVAILABILITY_CHANGED(false);
        }
        
        /**
         Invoked when the interstitial ad was shown successfully.
         */
        @Override
        public void onInterstitialAdShowSucceeded() {
            Log.i(TAG, "SuperSonic: Interstitial session showed successfuly.");
            native_INTERSTITIAL_SHOW_SUCCESS();
        }
        
        /**
         Invoked when the ad failed to show.
         @param error - An object which represents the reason of showInterstitial failure.
         */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            Log.i(TAG, "SuperSonic: Interstitial session show failed.Message : " + error.getErrorMessage());
            native_INTERSTITIAL_SHOW_FAIL();
        }
        
        /**
         Invoked when end user clicked on the interstitial ad.
         */
        @Override
        public void onInterstitialAdClicked() {
            Log.i(TAG, "SuperSonic: interstitial clicked.");
            native_INTERSTITIAL_AD_CLICKED();
        }
        
        /*
         * Invoked when the ad closed and the user goes back to the application screen.
         */
        @Override
        public void onInterstitialAdClosed() {
            Log.i(TAG, "SuperSonic: interstitial closed.");
            native_INTERSTITIAL_AD_CLOSED();
        }
        
        /**
         Invoked when the interstitial ad is open and shown.
         */
        @Override
        public void onInterstitialAdOpened() {
            Log.i(TAG, "SuperSonic: interstitial opened.");
        }
    };
    
    /**
     * Returns the SDK's current answer and also sends the same value through the availability
     * callback. Native code therefore sees it twice: once as the return value and once as an
     * event.
     */
    public boolean s3eSuperSonicIsRewardedVideoAwalable() {
        boolean result = IronSource.isRewardedVideoAvailable();
        if (result) {
            Log.i(TAG, "SUPERSONIC :isRewardedVideoAvailable result is true");
            native_REWARDED_VIDEO_AVAILABILITY_CHANGED(true);
        } else {
            Log.i(TAG, "SUPERSONIC :isRewardedVideoAvailable result is false");
            native_REWARDED_VIDEO_AVAILABILITY_CHANGED(false);
        }
        
        return result;
    }
    
    public void s3eSuperSonicShowRewardedVideo() {
        Log.i(TAG, "SUPERSONIC : s3eSuperSonicShowRewardedVideo");
        if (PLACEMENT == null) {
            Log.i(TAG, "SUPERSONIC : showing rewarded video");
            IronSource.showRewardedVideo();
        } else {
            Log.i(TAG, "SUPERSONIC : showing rewarded video with placement");
            IronSource.showRewardedVideo(PLACEMENT);
        }
    }
    
    /**
     * Only starts an interstitial load and returns true at once. The real result comes later
     * through onInterstitialAdReady or onInterstitialAdLoadFailed, which send true or false to
     * native code.
     */
    public boolean s3eSuperSonicIsInterstitialAwalable() {
        Log.i(TAG, "SUPERSONIC : s3eSuperSonicIsInterstitialAwalable");
        IronSource.loadInterstitial();
        
        return true;
    }
    
    /**
     * If no interstitial is ready, the same show-fail native event used for SDK show failures is
     * sent at once, without calling the SDK.
     */
    public void s3eSuperSonicShowInterstitial() {
        Log.i(TAG, "SUPERSONIC : s3eSuperSonicShowInterstitial");
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            native_INTERSTITIAL_SHOW_FAIL();
        }
    }
    
    /**
     * A null id is ignored and any earlier value is kept. To take effect, this must run before the
     * worker thread started by s3eSuperSonicStartSession reaches initSuperSonic.
     */
    public void s3eSuperSonicSetAppId(String id) {
        
        if (id == null) {
            Log.i(TAG, "SUPERSONIC : AppID / there are nothing");
            return;
        }
        Log.i(TAG, "SUPERSONIC : AppID Called with " + id);
        Log.d(TAG, "SUPERSONIC : AppID Called with " + id);
        
        APP_ID = id;
    }
    
    /**
     * Null is ignored. Once a placement has been set, there is no way here to return to the
     * default placement.
     */
    public void s3eSuperSonicSetPlacement(String placement) {
        if(placement == null){
            return;
        }
        PLACEMENT = placement;
    }
    
    /**
     * Only 0 and 1 are mapped, to false and true. Any other value, such as 2 or -1, leaves the
     * SDK's consent setting as it was.
     */
    public void s3eSuperSonicSetGDPR(int consent){
        if(consent == 0){
            IronSource.setConsent(false);
        } else if(consent == 1) {
            IronSource.setConsent(true);
        }
    }
    
    /**
     * These are implemented in native code through JNI. Because they are static, the worker thread
     * and the listeners can call them without an instance.
     */
    public static native void native_SESSION_STARTED();
    
    public static native void native_REWARDED_VIDEO_INIT_FAIL();
    public static native void native_REWARDED_VIDEO_OPENED();
    public static native void native_REWARDED_VIDEO_CLOSED();
    public static native void native_REWARDED_VIDEO_AVAILABILITY_CHANGED(boolean isAvailible);
    public static native void native_REWARDED_VIDEO_START();
    public static native void native_REWARDED_VIDEO_END();
    public static native void native_REWARDED_VIDEO_REWARDED();
    
    /**
     * The interstitial callbacks mirror the rewarded set above, and the listener and show methods
     * here call them.
     */
    public static native void native_INTERSTITIAL_INIT_FAIL();
    public static native void native_INTERSTITIAL_AVAILABILITY_CHANGED(boolean isAvailible);
    public static native void native_INTERSTITIAL_AD_CLICKED();
    public static native void native_INTERSTITIAL_AD_CLOSED();
    public static native void native_INTERSTITIAL_SHOW_FAIL();
    public static native void native_INTERSTITIAL_SHOW_SUCCESS();
    
    public void Init() {}
    
}
