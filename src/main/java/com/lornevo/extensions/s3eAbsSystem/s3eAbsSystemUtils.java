/*
 * Stores the install referrer and a changed flag under two keys of the private s3eAbsSystem
 * preferences file. Each method opens that file anew through preferences().
 */
package com.lornevo.extensions.s3eAbsSystem;

import android.content.Context;
import android.content.SharedPreferences;

// =================================================
// @brief Keeps the install referrer in the app's SharedPreferences
// =================================================
public class s3eAbsSystemUtils {
    private static final String PREFERENCES = "s3eAbsSystem";
    private static final String INSTALL_REFERRER = "installReferrer";
    private static final String INSTALL_REFERRER_CHANGED = "installReferrerChanged";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    // @return the saved referrer, "" when none
    public static String getInstallReferrer(Context context) {
        return preferences(context).getString(INSTALL_REFERRER, "");
    }

    public static void setInstallReferrer(Context context, String referrer) {
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // getInstallReferrer called right after already returns the new value.
        preferences(context).edit().putString(INSTALL_REFERRER, referrer).apply();
    }

    public static void setInstallReferrerChanged(Context context, boolean changed) {
        preferences(context).edit().putBoolean(INSTALL_REFERRER_CHANGED, changed).apply();
    }
}
