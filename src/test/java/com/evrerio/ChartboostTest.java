/*
 * Checks the Chartboost extension: a session starts with an app id and signature, the GDPR value
 * maps to a data-use consent, and cached ads report their state changes through
 * IsChartboostLocationStateChanged as state, location and error text.
 */
package com.evrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazoninapp.AppTestBase;
import com.amazoninapp.MainActivity;
import com.chartboost.sdk.Chartboost;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class ChartboostTest extends AppTestBase {
    private static final String STATE = "IsChartboostLocationStateChanged";

    private IsChartboost startSession() {
        start();
        IsChartboost chartboost = IsChartboost.m_Activity;
        chartboost.IsChartboostSetAppID("app-id");
        chartboost.IsChartboostSetAppSignature("app-signature");
        chartboost.IsChartboostStartSession();
        // Runs the main-looper tasks due within one second, so delayed start work runs before the
        // init callback is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return chartboost;
    }

    @Test
    public void aSessionStartsAndKeepsTheConsent() {
        IsChartboost chartboost = startSession();
        assertEquals(List.of("IsChartboostInitCompleteCallback(0)"), calls("IsChartboostInitCompleteCallback"));

        // 1 gives YES_BEHAVIORAL, 0 NO_BEHAVIORAL and -1 UNKNOWN.
        chartboost.IsChartboostSetGDPR(1);
        assertEquals(Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL, Chartboost.getPIDataUseConsent(MainActivity.m_Activity));
        chartboost.IsChartboostSetGDPR(0);
        assertEquals(Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL, Chartboost.getPIDataUseConsent(MainActivity.m_Activity));
        chartboost.IsChartboostSetGDPR(-1);
        assertEquals(Chartboost.CBPIDataUseConsent.UNKNOWN, Chartboost.getPIDataUseConsent(MainActivity.m_Activity));
    }

    @Test
    public void aCachedAdIsShownUntilTheBackButtonClosesIt() {
        IsChartboost chartboost = startSession();
        MainActivity activity = (MainActivity) MainActivity.m_Activity;
        chartboost.IsChartboostCacheInterstitial("Level");
        idle();
        chartboost.IsChartboostShowInterstitial("Level");
        idle();
        // Caching reports state 2 and showing reports state 7 for the location.
        assertEquals(List.of(STATE + "(2, Level, )", STATE + "(7, Level, )"), calls(STATE));

        // The shown ad takes the back press: states 6 then 4 follow, and the activity keeps
        // running.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(List.of(STATE + "(2, Level, )", STATE + "(7, Level, )", STATE + "(6, Level, )", STATE + "(4, Level, )"), calls(STATE));

        // a rewarded video is closed once, when it completes
        chartboost.IsChartboostCacheRewarded("Bonus");
        idle();
        chartboost.IsChartboostShowRewarded("Bonus");
        idle();
        activity.onBackPressed();
        idle();
        // Only states 2 and 4 are sent for Bonus; the size check proves nothing else was reported.
        assertEquals(List.of(STATE + "(2, Bonus, )", STATE + "(4, Bonus, )"), calls(STATE).subList(4, 6));
        assertEquals(6, calls(STATE).size());

        // what was shown is no longer cached
        chartboost.IsChartboostShowInterstitial("Level");
        idle();
        // Showing Level again fails with state 3 and NO_AD_FOUND.
        assertEquals(STATE + "(3, Level, NO_AD_FOUND)", calls(STATE).get(6));
    }
}
