// The engine's native side (see NativeCalls): records the s3eAbsGoogleMobileAds callbacks.
package com.cytelor.marmalade.engine;

import com.lornevo.extensions.s3eAbsGoogleMobileAds.s3eAbsGoogleMobileAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs each body below in place of the class's static native method, so in tests a
 * callback only appends its name, with no arguments, to NativeCalls in call order, and nothing
 * reaches the C++ half.
 */
@Implements(s3eAbsGoogleMobileAds.class)
public class ShadowS3eAbsGoogleMobileAds {
    @Implementation
    protected static void native_AD_LOADED_CALLBACK() { NativeCalls.record("native_AD_LOADED_CALLBACK"); }

    @Implementation
    protected static void native_AD_FAILED_TO_LOAD_CALLBACK() { NativeCalls.record("native_AD_FAILED_TO_LOAD_CALLBACK"); }

    @Implementation
    protected static void native_AD_OPENED_CALLBACK() { NativeCalls.record("native_AD_OPENED_CALLBACK"); }

    @Implementation
    protected static void native_AD_CLOSED_CALLBACK() { NativeCalls.record("native_AD_CLOSED_CALLBACK"); }

    @Implementation
    protected static void native_AD_LEFT_APPLICATION_CALLBACK() { NativeCalls.record("native_AD_LEFT_APPLICATION_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_AD_LOADED_CALLBACK() { NativeCalls.record("native_REWARDED_VIDEO_AD_LOADED_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_AD_FAILED_TO_LOAD_CALLBACK() { NativeCalls.record("native_REWARDED_VIDEO_AD_FAILED_TO_LOAD_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_AD_OPENED_CALLBACK() { NativeCalls.record("native_REWARDED_VIDEO_AD_OPENED_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_AD_CLOSED_CALLBACK() { NativeCalls.record("native_REWARDED_VIDEO_AD_CLOSED_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_AD_LEFT_APPLICATION_CALLBACK() { NativeCalls.record("native_REWARDED_VIDEO_AD_LEFT_APPLICATION_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_STARTED_CALLBACK() { NativeCalls.record("native_REWARDED_VIDEO_STARTED_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_FAILED_TO_SHOW_CALLBACK() { NativeCalls.record("native_REWARDED_VIDEO_FAILED_TO_SHOW_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_CALLBACK() { NativeCalls.record("native_REWARDED_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_INTERSTITIAL_FAILED_TO_SHOW_CALLBACK() { NativeCalls.record("native_REWARDED_INTERSTITIAL_FAILED_TO_SHOW_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_INTERSTITIAL_STARTED_CALLBACK() { NativeCalls.record("native_REWARDED_INTERSTITIAL_STARTED_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_INTERSTITIAL_CALLBACK() { NativeCalls.record("native_REWARDED_INTERSTITIAL_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_INTERSTITIAL_AD_CLOSED_CALLBACK() { NativeCalls.record("native_REWARDED_INTERSTITIAL_AD_CLOSED_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_INTERSTITIAL_AD_FAILED_TO_LOAD_CALLBACK() { NativeCalls.record("native_REWARDED_INTERSTITIAL_AD_FAILED_TO_LOAD_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_INTERSTITIAL_AD_LOADED_CALLBACK() { NativeCalls.record("native_REWARDED_INTERSTITIAL_AD_LOADED_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_INTERSTITIAL_AD_OPENED_CALLBACK() { NativeCalls.record("native_REWARDED_INTERSTITIAL_AD_OPENED_CALLBACK"); }

    @Implementation
    protected static void native_REWARDED_INTERSTITIAL_AD_LEFT_APPLICATION_CALLBACK() { NativeCalls.record("native_REWARDED_INTERSTITIAL_AD_LEFT_APPLICATION_CALLBACK"); }
}
