package com.lornevo.extensions.s3eAbsSystem;

import android.os.Bundle;
import android.util.Log;

import com.lornevo.viewer.ActivityListener;

// =================================================
// @brief Java side of the s3eAbsSystem extension: reports system events to the engine
// =================================================
public class s3eAbsSystem extends ActivityListener {
    private static final String TAG = "s3eAbsSystem";

    private static s3eAbsSystem sInstance;

    // @return the instance the app created, null before the activity was created
    public static s3eAbsSystem instance() {
        return sInstance;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreate");
        sInstance = this;
    }

    public static native void s3eAbsSystemEventCallback(int event, String data);
}
