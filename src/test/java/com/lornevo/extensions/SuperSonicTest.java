/*
 * Tests the SuperSonic extension over the IronSource library. A session starts on a background
 * thread that reads the advertising id, so startSession polls for the outcome before idling the
 * main looper.
 */
package com.lornevo.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazoninapp.AppTestBase;
import com.amazoninapp.MainActivity;
import com.cytelor.marmalade.engine.NativeCalls;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

public class SuperSonicTest extends AppTestBase {
    // starts the session and waits until the advertising id thread has started it, or found it could not
    private static void startSession(s3eSuperSonic superSonic) throws InterruptedException {
        // Clears old logs so an earlier failure message cannot end the wait.
        ShadowLog.clear();
        int sessions = calls("native_SESSION_STARTED").size();
        superSonic.s3eSuperSonicStartSession();
        // At most 200 waits of 25 ms, about five seconds, ending early once a new session call or
        // the failure log appears.
        for (int i = 0; i < 200 && calls("native_SESSION_STARTED").size() == sessions
                && ShadowLog.getLogsForTag("s3eSuperSonic_Java").stream().noneMatch(l -> l.msg.contains("Cannot init session")); i++) {
            Thread.sleep(25);
        }
        idle();
    }

    private static s3eSuperSonic startSession() throws InterruptedException {
        s3eSuperSonic superSonic = new s3eSuperSonic();
        superSonic.s3eSuperSonicSetAppId("app-key");
        startSession(superSonic);
        return superSonic;
    }

    @Test
    public void aSessionStartsWithTheAdvertisingIdAsUserId() throws Exception {
        MainActivity activity = start();
        File cached = new File(activity.getExternalCacheDir(), "supersonicads/videos/ad.mp4");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());

        // Without an app id no session is started; the loop ends on the failure log or after its
        // five seconds.
        startSession(new s3eSuperSonic());
        assertEquals(List.of(), calls("native_SESSION_STARTED"));

        s3eSuperSonic superSonic = startSession();
        assertEquals(List.of("native_SESSION_STARTED()"), calls("native_SESSION_STARTED"));
        // The user id given to IronSource is the device's advertising id.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), IronSource.getUserId());
        // Starting a session deletes videos cached under supersonicads/videos.
        assertFalse(cached.exists());

        // 1 sets consent true and 0 sets it false; the activity's pause and resume reach
        // IronSource.
        superSonic.s3eSuperSonicSetGDPR(1);
        assertEquals(true, IronSource.getConsent());
        superSonic.s3eSuperSonicSetGDPR(0);
        assertEquals(false, IronSource.getConsent());
        controller.pause();
        assertTrue(IronSource.isPaused());
        controller.resume();
        assertFalse(IronSource.isPaused());
    }

    @Test
    public void rewardedVideosAndInterstitialsArePlayed() throws Exception {
        start();
        s3eSuperSonic superSonic = startSession();
        // Clears the session call so the list below holds only ad events.
        NativeCalls.clear();
        assertTrue(superSonic.s3eSuperSonicIsRewardedVideoAwalable());
        superSonic.s3eSuperSonicSetPlacement("Bonus");
        superSonic.s3eSuperSonicShowRewardedVideo();
        idle();
        // Showing before availability was checked fails; after IsInterstitialAwalable reports it,
        // the next show succeeds and then closes.
        superSonic.s3eSuperSonicShowInterstitial();
        superSonic.s3eSuperSonicIsInterstitialAwalable();
        idle();
        superSonic.s3eSuperSonicShowInterstitial();
        idle();
        assertEquals(List.of("native_REWARDED_VIDEO_AVAILABILITY_CHANGED(true)", "native_REWARDED_VIDEO_OPENED()", "native_REWARDED_VIDEO_START()",
                "native_REWARDED_VIDEO_END()", "native_REWARDED_VIDEO_REWARDED()", "native_REWARDED_VIDEO_CLOSED()", "native_INTERSTITIAL_SHOW_FAIL()",
                "native_INTERSTITIAL_AVAILABILITY_CHANGED(true)", "native_INTERSTITIAL_SHOW_SUCCESS()", "native_INTERSTITIAL_AD_CLOSED()"),
                calls());
    }
}
