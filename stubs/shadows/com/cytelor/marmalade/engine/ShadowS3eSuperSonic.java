// The engine's native side (see NativeCalls): records the s3eSuperSonic callbacks.
package com.cytelor.marmalade.engine;

import com.lornevo.extensions.s3eSuperSonic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies instead of s3eSuperSonic's static methods, so each call only adds
 * its name to NativeCalls, plus the availability flag where one is passed.
 */
@Implements(s3eSuperSonic.class)
public class ShadowS3eSuperSonic {
    @Implementation
    protected static void native_SESSION_STARTED() { NativeCalls.record("native_SESSION_STARTED"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_INIT_FAIL() { NativeCalls.record("native_REWARDED_VIDEO_INIT_FAIL"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_OPENED() { NativeCalls.record("native_REWARDED_VIDEO_OPENED"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_CLOSED() { NativeCalls.record("native_REWARDED_VIDEO_CLOSED"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_AVAILABILITY_CHANGED(boolean isAvailible) { NativeCalls.record("native_REWARDED_VIDEO_AVAILABILITY_CHANGED", isAvailible); }

    @Implementation
    protected static void native_REWARDED_VIDEO_START() { NativeCalls.record("native_REWARDED_VIDEO_START"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_END() { NativeCalls.record("native_REWARDED_VIDEO_END"); }

    @Implementation
    protected static void native_REWARDED_VIDEO_REWARDED() { NativeCalls.record("native_REWARDED_VIDEO_REWARDED"); }

    @Implementation
    protected static void native_INTERSTITIAL_INIT_FAIL() { NativeCalls.record("native_INTERSTITIAL_INIT_FAIL"); }

    @Implementation
    protected static void native_INTERSTITIAL_AVAILABILITY_CHANGED(boolean isAvailible) { NativeCalls.record("native_INTERSTITIAL_AVAILABILITY_CHANGED", isAvailible); }

    @Implementation
    protected static void native_INTERSTITIAL_AD_CLICKED() { NativeCalls.record("native_INTERSTITIAL_AD_CLICKED"); }

    @Implementation
    protected static void native_INTERSTITIAL_AD_CLOSED() { NativeCalls.record("native_INTERSTITIAL_AD_CLOSED"); }

    @Implementation
    protected static void native_INTERSTITIAL_SHOW_FAIL() { NativeCalls.record("native_INTERSTITIAL_SHOW_FAIL"); }

    @Implementation
    protected static void native_INTERSTITIAL_SHOW_SUCCESS() { NativeCalls.record("native_INTERSTITIAL_SHOW_SUCCESS"); }
}
