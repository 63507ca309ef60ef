// Stand-in for SDL's Java side (org.libsdl.app.SDL, not served by a reachable registry): holds the context it was given.
package org.libsdl.app;

import android.content.Context;

public class SDL {
    private static Context context;

    public static void setContext(Context context) {
        SDL.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
