package com.lornevo.extensions.s3eFacebookAudienceNetwork;

import static org.junit.Assert.assertEquals;

import com.amazoninapp.AppTestBase;

import org.junit.Test;

import java.util.List;

public class AudienceNetworkTest extends AppTestBase {
    private static final String CALLBACK = "s3eFacebookAudienceNetworkCompleteCallback";

    private s3eFacebookAudienceNetwork configure(String... placements) {
        s3eFacebookAudienceNetwork network = new s3eFacebookAudienceNetwork();
        network.s3eFacebookAudienceNetworkConfigure("app-id", placements, 0);
        idle();
        return network;
    }

    @Test
    public void anInterstitialIsLoadedAndPlayed() {
        start();
        s3eFacebookAudienceNetwork network = configure("interstitial-placement", "rewarded-placement");
        network.s3eFacebookAudienceNetworkPlayInterstitial();
        network.s3eFacebookAudienceNetworkLoadInterstitial();
        idle();
        network.s3eFacebookAudienceNetworkPlayInterstitial();
        idle();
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
        network.s3eFacebookAudienceNetworkLoadRewarded();
        idle();
        assertEquals(List.of(CALLBACK + "(1, true)", CALLBACK + "(3, true)", CALLBACK + "(5, true)", CALLBACK + "(7, true)",
                CALLBACK + "(3, true)"), calls(CALLBACK));
    }

    @Test
    public void withoutPlacementsTheInitFails() {
        start();
        configure();
        assertEquals(List.of(CALLBACK + "(0, true)"), calls(CALLBACK));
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
        assertEquals(List.of(CALLBACK + "(4, false)", CALLBACK + "(4, true)"), calls(CALLBACK).subList(3, 5));
    }
}
