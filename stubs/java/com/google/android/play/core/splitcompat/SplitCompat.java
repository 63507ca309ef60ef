// Stand-in for Play Core (com.google.android.play.core, not served by a reachable registry; the Play Store delivering on-demand modules is a store service, not rebuilt).
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {
    // the modules are installed into the app itself: nothing to emulate
    public static boolean install(Context context) {
        return true;
    }
}
