/*
 * Checks the Google Mobile Ads extension. Loads fail until setup has run, setup empties the cached
 * ad videos, and each ad kind reports load, show, reward and close through its own native
 * callbacks. The GDPR answer is kept as the consent status and, when declined, as the npa flag of
 * the ad request the extension holds.
 */
package com.lornevo.extensions.s3eAbsGoogleMobileAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazoninapp.AppTestBase;
import com.amazoninapp.MainActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class MobileAdsTest extends AppTestBase {
    private MainActivity activity;
    private s3eAbsGoogleMobileAds ads;

    @Before
    public void startApp() {
        activity = start();
        ads = s3eAbsGoogleMobileAds.m_Activity;
    }

    private void setup() {
        // Passes one test device id, 1 and an empty string; idle runs what setup posted to the
        // main looper.
        ads.s3eAbsGoogleMobileAdsSetup(new String[] {"test-device"}, 1, "");
        idle();
    }

    @Test
    public void setupCleansTheAdCacheAndMakesLoadsPossible() throws Exception {
        // Before setup, each load fails at once, with no idle.
        ads.s3eAbsGoogleMobileAdsLoadAd("unit");
        ads.s3eAbsGoogleMobileLoadRewardedVideoAd("unit");
        ads.s3eAbsGoogleMobileLoadRewardedInterstitialAd("unit");
        assertEquals(List.of("native_AD_FAILED_TO_LOAD_CALLBACK()", "native_REWARDED_VIDEO_AD_FAILED_TO_LOAD_CALLBACK()",
                "native_REWARDED_INTERSTITIAL_AD_FAILED_TO_LOAD_CALLBACK()"), calls());

        File cached = new File(activity.getExternalFilesDir(null), "al/videos/ad.mp4");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        setup();
        // Setup removes the cached file but keeps its folder.
        assertTrue(!cached.exists() && cached.getParentFile().exists());

        ads.s3eAbsGoogleMobileAdsLoadAd("unit");
        idle();
        // The fourth call overall, after the three failures.
        assertEquals("native_AD_LOADED_CALLBACK()", calls().get(3));
    }

    @Test
    public void anInterstitialIsLoadedShownAndClosed() {
        setup();
        // Showing with nothing loaded reports AD_CLOSED straight away.
        ads.s3eAbsGoogleMobileShowInterstitialAd();
        ads.s3eAbsGoogleMobileAdsLoadAd("unit");
        idle();
        ads.s3eAbsGoogleMobileShowInterstitialAd();
        idle();
        // A shown interstitial is used up, so it must be loaded again before another show.
        ads.s3eAbsGoogleMobileAdsLoadAd("unit");
        idle();
        assertEquals(List.of("native_AD_CLOSED_CALLBACK()", "native_AD_LOADED_CALLBACK()", "native_AD_OPENED_CALLBACK()",
                "native_AD_CLOSED_CALLBACK()", "native_AD_LOADED_CALLBACK()"), calls());
    }

    @Test
    public void anInterstitialWithoutUnitIdFailsToLoad() {
        setup();
        // An empty unit id fails to load; a real id afterwards loads.
        ads.s3eAbsGoogleMobileAdsLoadAd("");
        idle();
        ads.s3eAbsGoogleMobileAdsLoadAd("unit");
        idle();
        assertEquals(List.of("native_AD_FAILED_TO_LOAD_CALLBACK()", "native_AD_LOADED_CALLBACK()"), calls());
    }

    @Test
    public void aRewardedVideoRewardsTheUser() {
        setup();
        ads.s3eAbsGoogleMobileLoadRewardedVideoAd("video");
        idle();
        ads.s3eAbsGoogleMobileShowRewardedVideoAd("video");
        idle();
        // A second show without reloading fails at once.
        ads.s3eAbsGoogleMobileShowRewardedVideoAd("video");
        assertEquals(List.of("native_REWARDED_VIDEO_AD_LOADED_CALLBACK()", "native_REWARDED_VIDEO_STARTED_CALLBACK()", "native_REWARDED_CALLBACK()",
                "native_REWARDED_VIDEO_AD_CLOSED_CALLBACK()", "native_REWARDED_VIDEO_FAILED_TO_SHOW_CALLBACK()"), calls());
    }

    @Test
    public void aRewardedInterstitialRewardsTheUser() {
        setup();
        ads.s3eAbsGoogleMobileLoadRewardedInterstitialAd("interstitial");
        idle();
        ads.s3eAbsGoogleMobileShowRewardedInterstitialAd("interstitial");
        idle();
        ads.s3eAbsGoogleMobileShowRewardedInterstitialAd("interstitial");
        assertEquals(List.of("native_REWARDED_INTERSTITIAL_AD_LOADED_CALLBACK()", "native_REWARDED_INTERSTITIAL_STARTED_CALLBACK()",
                "native_REWARDED_INTERSTITIAL_CALLBACK()", "native_REWARDED_INTERSTITIAL_AD_CLOSED_CALLBACK()",
                "native_REWARDED_INTERSTITIAL_FAILED_TO_SHOW_CALLBACK()"), calls());
    }

    @Test
    public void theGdprAnswerIsKeptAsTheConsentStatus() {
        ConsentInformation consent = ConsentInformation.getInstance(activity);
        // 1 gives PERSONALIZED, 0 NON_PERSONALIZED and 2 UNKNOWN.
        ads.s3eAbsGoogleMobileSetGDPR(1);
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
        ads.s3eAbsGoogleMobileSetGDPR(0);
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        ads.s3eAbsGoogleMobileSetGDPR(2);
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());
    }

    // the non-personalized flag the ad requests carry
    private String npa() throws Exception {
        // Reads the private mAdRequest field; npa is the string under the AdMobAdapter network
        // extras, or null when it is absent.
        Field request = s3eAbsGoogleMobileAds.class.getDeclaredField("mAdRequest");
        request.setAccessible(true);
        return ((AdRequest) request.get(ads)).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void declinedConsentAsksForNonPersonalizedAdsBeforeAndAfterSetup() throws Exception {
        // Declining before setup still yields npa 1 on the request that setup builds; each later
        // answer changes it, with 1 removing the flag and 0 putting it back.
        ads.s3eAbsGoogleMobileSetGDPR(0);
        setup();
        assertEquals("1", npa());
        ads.s3eAbsGoogleMobileSetGDPR(1);
        assertEquals(null, npa());
        ads.s3eAbsGoogleMobileSetGDPR(0);
        assertEquals("1", npa());
    }
}
