/*
 * Receives broadcasts and routes each one to either phone-call handling or install-referrer
 * handling. onReceive first logs every extra, then tries the phone-state handler, and tries the
 * referrer handler only when the intent carries no call state. Call state changes become native
 * events through s3eAbsSystem. These are sent only when an s3eAbsSystem instance exists and the
 * main activity reports isNative. A referrer is URL-decoded and stored through s3eAbsSystemUtils,
 * which is also told the referrer changed when one was already stored.
 */
package com.lornevo.extensions.s3eAbsSystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amazoninapp.MainActivity;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;

public class s3eAbsSystemBroadcastReceiver extends BroadcastReceiver {
    private static String LOG_TAG = "s3eAbsSystemBroadcastReceiver";

    /**
     * Event codes passed to s3eAbsSystemEventCallback: 0 for a ringing or off-hook call, 1 when
     * the line goes idle.
     */
    private static int EVENT_PHONE_CALL_RING = 0;
    private static int EVENT_PHONE_CALL_IDLE = 1;

    /**
     * Returns true whenever the intent has a phone-state extra, even when no event is sent, so
     * onReceive stops there; states other than ringing, off-hook and idle send nothing.
     */
    private boolean handlePhoneState(Context context, Intent intent) {
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.d(LOG_TAG, "onReceive: " + phoneState);

        if ( phoneState == null ) {
            return false;
        }

        s3eAbsSystem absSystem = s3eAbsSystem.instance();
        MainActivity mainActivity = MainActivity.GetMainActivity();
        if ( absSystem != null ) {
            // Off-hook uses the same code as ringing, so native code sees one "call active" event
            // either way.
            if ( phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING) ||
                    phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Log.d(LOG_TAG, "EXTRA_STATE_RINGING: ");
                if ( mainActivity != null && mainActivity.isNative() ) {
                    s3eAbsSystem.s3eAbsSystemEventCallback( EVENT_PHONE_CALL_RING, "");
                }
            } else if ( phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE) ) {
                Log.d(LOG_TAG, "EXTRA_STATE_IDLE: ");
                if ( mainActivity != null && mainActivity.isNative() ) {
                    s3eAbsSystem.s3eAbsSystemEventCallback( EVENT_PHONE_CALL_IDLE, "");
                }
            }
        }

        return true;
    }

    /**
     * Returns true as soon as a referrer extra exists, even if decoding or saving fails; false
     * only when it is absent.
     */
    private boolean handleInstallReferrer(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ( referrer != null ) {
            try {
                String decoded_referrer = URLDecoder.decode(referrer, "UTF-8");

                Log.d(LOG_TAG, "Referrer decoded: " + decoded_referrer);

                String oldRef = s3eAbsSystemUtils.getInstallReferrer(context);
                Log.d(LOG_TAG, "Referrer get: " + oldRef);
                // The changed flag is set before the new value overwrites the old one. For
                // example, with "a" stored and "b" received, the flag becomes true and then "b" is
                // saved.
                if ( !oldRef.isEmpty() ) {
                    //this is not the first install so we need to set referrer changed
                    s3eAbsSystemUtils.setInstallReferrerChanged(context, true);

                    Log.d(LOG_TAG, "Referrer true");
                }

                //save referrer
                s3eAbsSystemUtils.setInstallReferrer(context, decoded_referrer);

                Log.d(LOG_TAG, "Referrer saved");
            }
            catch(Exception e)
            {
                // On failure only the raw referrer is logged, and the decoded value may not have
                // been saved.
                Log.d(LOG_TAG, "rawreferrer: " + referrer);
            }

            return true;
        }

        return false;
    }



    @Override
    public void onReceive(Context context, Intent intent) {

        dumpIntent(intent);

        if ( handlePhoneState(context, intent) ) {
            return;
        }

        if ( handleInstallReferrer(context, intent) ) {
            return;
        }
    }

    /**
     * Logs each extra's key and value between start and end markers; an intent with no extras logs
     * nothing.
     */
    public static void dumpIntent(Intent i){
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.d(LOG_TAG,"Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.d(LOG_TAG,"[" + key + "=" + bundle.get(key)+"]");
            }
            Log.d(LOG_TAG,"Dumping Intent end");
        }
    }
}
