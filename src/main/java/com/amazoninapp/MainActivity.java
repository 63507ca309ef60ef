/*
 * Runs the engine through LoaderActivity and forwards each lifecycle step, activity result, back
 * press, new intent, focus change, permission result and memory trim to one
 * ActivityListenerManager. The manager is created in onCreate. Most events reach the listeners
 * after the superclass has handled them. Stop and destroy also notify the listeners before the
 * superclass runs, through the Will variants.
 */
package com.amazoninapp;

import android.content.Intent;
import android.os.Bundle;

import com.cytelor.marmalade.LoaderActivity;
import com.lornevo.viewer.ActivityListenerManager;

// =================================================
// @brief The app's activity: runs the engine and hands every Activity event to the extensions
// =================================================
public class MainActivity extends LoaderActivity {
    /**
     * Set in onCreate and never cleared, so it still refers to the last created activity after
     * onDestroy.
     */
    private static MainActivity mainActivityInstance;

    private ActivityListenerManager mListenerManager;

    // true while the activity runs the engine: from onCreate() until onDestroy()
    private boolean mIsNative = false;

    // -----------------------------------------------
    // @brief Get the running activity.
    // -----------------------------------------------
    public static MainActivity GetMainActivity() {
        return mainActivityInstance;
    }

    public boolean isNative() {
        return mIsNative;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivityInstance = this;
        mIsNative = true;

        // Built only here, so every other override depends on onCreate having run first; before
        // that the manager is null.
        mListenerManager = new ActivityListenerManager(this);
        mListenerManager.onActivityCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mListenerManager.onActivityRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mListenerManager.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mListenerManager.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mListenerManager.onActivityPause();
    }

    @Override
    protected void onStop() {
        mListenerManager.onActivityWillStop();
        super.onStop();
        mListenerManager.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        mListenerManager.onActivityWillDestroy();
        super.onDestroy();
        mListenerManager.onActivityDestroy();
        // Cleared only after the listeners' destroy callbacks, so isNative() is still true while
        // they run.
        mIsNative = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mListenerManager.handleActivityResult(requestCode, resultCode, data);
        mListenerManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Only when no listener handles back do the listeners get onActivityBackPressed and the
        // superclass run its back action.
        if (!mListenerManager.handleActivityBackPressed()) {
            mListenerManager.onActivityBackPressed();
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() keeps returning the intent that launched the activity.
        // The listeners called next read the new intent.
        setIntent(intent);
        mListenerManager.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mListenerManager.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mListenerManager.onActivityRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mListenerManager.onTrimMemory(level);
    }
}
