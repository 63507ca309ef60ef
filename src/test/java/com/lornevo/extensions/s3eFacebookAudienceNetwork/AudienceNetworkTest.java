/*
 * Exercises the ad network extension. configure initializes the SDK for the given placement ids.
 * Load and play requests for an interstitial and a rewarded video then each report through one
 * completion callback that carries a numeric code and a flag. In these tests, interstitial events
 * carry false and rewarded events carry true, while init results carry true. Each asynchronous
 * step is followed by idle() so the callbacks are recorded before the asserts run.
 */
package com.lornevo.extensions.s3eFacebookAudienceNetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.amazoninapp.AppTestBase;
import com.amazoninapp.MainActivity;

import org.junit.Test;

import java.util.List;

public class AudienceNetworkTest extends AppTestBase {
    private static final String CALLBACK = "s3eFacebookAudienceNetworkCompleteCallback";

    private s3eFacebookAudienceNetwork configure(String... placements) {
        s3eFacebookAudienceNetwork network = new s3eFacebookAudienceNetwork();
        // Every test passes the interstitial id first and the rewarded id second. A call with no
        // ids is how the failing init is produced.
        network.s3eFacebookAudienceNetworkConfigure("app-id", placements, 0);
        idle();
        return network;
    }

    @Test
    public void anInterstitialIsLoadedAndPlayed() {
        start();
        s3eFacebookAudienceNetwork network = configure("interstitial-placement");
        // Playing before any load gives code 4, which appears right after the init code 1 in the
        // expected list.
        network.s3eFacebookAudienceNetworkPlayInterstitial();
        network.s3eFacebookAudienceNetworkLoadInterstitial();
        idle();
        network.s3eFacebookAudienceNetworkPlayInterstitial();
        idle();
        // Loading gives 3, and the play that follows gives 5 and then 7.
        assertEquals(List.of(CALLBACK + "(1, true)", CALLBACK + "(4, false)", CALLBACK + "(3, false)", CALLBACK + "(5, false)",
                CALLBACK + "(7, false)"), calls(CALLBACK));
    }

    @Test
    public void aRewardedVideoIsPlayedAndANewOneMadeReady() {
        start();
        s3eFacebookAudienceNetwork network = configure("interstitial-placement", "rewarded-placement");
        network.s3eFacebookAudienceNetworkLoadRewarded();
        idle();
        network.s3eFacebookAudienceNetworkPlayRewarded();
        idle();
        // Loading again after the play gives another 3, the next ad ready.
        network.s3eFacebookAudienceNetworkLoadRewarded();
        idle();
        assertEquals(List.of(CALLBACK + "(1, true)", CALLBACK + "(3, true)", CALLBACK + "(5, true)", CALLBACK + "(7, true)",
                CALLBACK + "(3, true)"), calls(CALLBACK));
    }

    @Test
    public void withoutPlacementsOrOfflineTheInitFails() {
        MainActivity activity = start();
        configure();
        // With the active network removed, the second configure fails too, and the load after it
        // adds no callback at all.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        configure("interstitial-placement", "rewarded-placement").s3eFacebookAudienceNetworkLoadInterstitial();
        idle();
        assertEquals(List.of(CALLBACK + "(0, true)", CALLBACK + "(0, true)"), calls(CALLBACK));
    }

    @Test
    public void theActivitysDestroyDestroysTheAds() {
        start();
        s3eFacebookAudienceNetwork network = configure("interstitial-placement", "rewarded-placement");
        network.s3eFacebookAudienceNetworkLoadInterstitial();
        network.s3eFacebookAudienceNetworkLoadRewarded();
        idle();
        controller.pause().stop().destroy();
        network.s3eFacebookAudienceNetworkPlayInterstitial();
        network.s3eFacebookAudienceNetworkPlayRewarded();
        // Indices 0 to 2 hold the init and the two loads, so indices 3 and 4 are the plays after
        // destroy. Both are answered with 4, as if nothing had been loaded.
        assertEquals(List.of(CALLBACK + "(4, false)", CALLBACK + "(4, true)"), calls(CALLBACK).subList(3, 5));

        // the activity made again configures the initialized SDK anew
        start();
        configure("interstitial-placement", "rewarded-placement").s3eFacebookAudienceNetworkLoadInterstitial();
        idle();
        assertEquals(List.of(CALLBACK + "(1, true)", CALLBACK + "(3, false)"), calls(CALLBACK).subList(5, 7));
    }
}
