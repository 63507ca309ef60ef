/*
 * Checks two broadcast paths of the system extension on a started activity. Phone state broadcasts
 * become engine event callbacks only while the activity lives. Install referrer broadcasts are
 * stored URL-decoded, with a flag that tells whether a later referrer replaced an earlier one.
 */
package com.lornevo.extensions.s3eAbsSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.amazoninapp.AppTestBase;
import com.amazoninapp.MainActivity;

import org.junit.Test;

import java.util.List;

public class SystemEventsTest extends AppTestBase {
    private static void phoneState(Context context, String state) {
        // The state travels in EXTRA_STATE, as the platform sends it. The idle() that follows lets
        // queued main-looper work run before any assert.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle();
    }

    @Test
    public void phoneCallsReachTheEngineWhileItRuns() {
        MainActivity activity = start();
        phoneState(activity, TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(activity, TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(activity, TelephonyManager.EXTRA_STATE_IDLE);
        // Ringing and off-hook both map to event 0, and going back to idle maps to event 1, each
        // with an empty second argument.
        assertEquals(List.of("s3eAbsSystemEventCallback(0, )", "s3eAbsSystemEventCallback(0, )", "s3eAbsSystemEventCallback(1, )"),
                calls("s3eAbsSystemEventCallback"));

        controller.pause().stop().destroy();
        phoneState(activity, TelephonyManager.EXTRA_STATE_RINGING);
        // The count stays at 3 after destroy, so the ringing broadcast must no longer reach the
        // engine.
        assertEquals(3, calls("s3eAbsSystemEventCallback").size());
    }

    @Test
    public void theInstallReferrerIsKeptDecodedAndMarkedChangedWhenItComesAgain() {
        MainActivity activity = start();
        SharedPreferences preferences = activity.getSharedPreferences("s3eAbsSystem", Context.MODE_PRIVATE);
        // The referrer arrives URL-encoded: %3D decodes to "=" and %26 to "&".
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dnews%26utm_medium%3Dmail");
        activity.sendBroadcast(install);
        idle();
        assertEquals("utm_source=news&utm_medium=mail", s3eAbsSystemUtils.getInstallReferrer(activity));
        // The first referrer counts as no change.
        assertFalse(preferences.getBoolean("installReferrerChanged", false));

        // putExtra replaces the referrer on the same intent, so the second broadcast differs only
        // in that value.
        activity.sendBroadcast(install.putExtra("referrer", "utm_source%3Dad"));
        idle();
        assertEquals("utm_source=ad", s3eAbsSystemUtils.getInstallReferrer(activity));
        assertTrue(preferences.getBoolean("installReferrerChanged", false));
    }
}
