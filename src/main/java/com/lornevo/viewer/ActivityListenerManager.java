package com.lornevo.viewer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class ActivityListenerManager {
    public static final String LOG_TAG = "ActivityListenerManager";
    
    // Android activity listeners
    private ArrayList<ActivityListener> mListeners;

    public ActivityListenerManager(Context context) {
        mListeners = new ArrayList<ActivityListener>();
        
        String[] listeners = null;
        
        // get list of ActivityListeners
        try {
            listeners =  context.getResources().getStringArray(R.array.activity_listeners);
        }
        catch (Resources.NotFoundException e) {
            Log.d(LOG_TAG, "Resource id R.array.activity_listeners not found");
        }

        // for each
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                String className = listeners[i];
                Log.d(LOG_TAG, "Creating instance for class " + className);
                
                // create instance of activity listener
                try {
                    // get class using reflection
                    Class<?> classType = Class.forName(className);
                    // create instance
                    ActivityListener listener = (ActivityListener) classType.getDeclaredConstructor().newInstance();
                    
                    mListeners.add(listener);
                }
                catch (ClassNotFoundException e) {
                    Log.d(LOG_TAG, "ClassNotFoundException was caught during creation instance for class " + className);
                    Log.d(LOG_TAG, "Exception: "+e);
                }
                catch (NoSuchMethodException e) {
                    Log.d(LOG_TAG, "NoSuchMethodException was caught during creation instance for class " + className);
                }
                catch (InstantiationException e) {
                    Log.d(LOG_TAG, "InstantiationException was caught during creation instance for class " + className);
                }
                catch (IllegalAccessException e) {
                    Log.d(LOG_TAG, "IllegalAccessException was caught during creation instance for class " + className);
                }
                catch (InvocationTargetException e) {
                    Log.d(LOG_TAG, "InvocationTargetException was caught during creation instance for class " + className);
                }
            }
        }

        activityListenerManagerInstance = this;
    }

    
    // -----------------------------------------------
    /// Get the singleton instance.
    ///
    /// Get the singleton instance.
    ///
    /// @returns reference to the singleton ActivityListenerManager instance
    // -----------------------------------------------
    public static ActivityListenerManager activityListenerManager() {
        return activityListenerManagerInstance;
    }
    
    // -----------------------------------------------
    /// Register a new listener to the manager.
    ///
    /// Register a new listener to the manager.
    ///
    /// @param listener Reference to the listener to register
    // -----------------------------------------------
    public void registerListener(ActivityListener listener) {
        for (int i = 0; i < mListeners.size(); i++) {
            if (mListeners.get(i) == listener) {
                return;
            }
        }
        mListeners.add(listener);
    }
    
    // -----------------------------------------------
    /// Unregister a listener from the manager.
    ///
    /// Unregister a listener from the manager.
    ///
    /// @param listener Reference to the listener to unregister
    // -----------------------------------------------
    public void unregisterListener(ActivityListener listener) {
        mListeners.remove(listener);
    }

    // -----------------------------------------------
    /// Call onActivityCreate() on all listeners.
    ///
    /// Call onActivityCreate() on all listeners.
    ///
    /// @param savedInstanceState saved state passed on to the listeners
    // -----------------------------------------------
    public void onActivityCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onActivityCreate()");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onActivityCreate(savedInstanceState);
        }
    }

    // -----------------------------------------------
    /// Call onActivityRestart() on all listeners.
    ///
    /// Call onActivityRestart() on all listeners.
    // -----------------------------------------------
    public void onActivityRestart() {
        Log.d(LOG_TAG, "onActivityRestart()");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onActivityRestart();
        }
    }

    // -----------------------------------------------
    /// Call onActivityStart() on all listeners.
    ///
    /// Call onActivityStart() on all listeners.
    // -----------------------------------------------
    public void onActivityStart() {
        Log.d(LOG_TAG, "onActivityStart()");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onActivityStart();
        }
    }

    // -----------------------------------------------
    /// Call onActivityResume() on all listeners.
    ///
    /// Call onActivityResume() on all listeners.
    // -----------------------------------------------
    public void onActivityResume() {
        Log.d(LOG_TAG, "onActivityResume()");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onActivityResume();
        }
    }

    // -----------------------------------------------
    /// Call onActivityPause() on all listeners.
    ///
    /// Call onActivityPause() on all listeners.
    // -----------------------------------------------
    public void onActivityPause() {
        Log.d(LOG_TAG, "onActivityPause()");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onActivityPause();
        }
    }

    // -----------------------------------------------
    /// Call onActivityWillStop() on all listeners.
    ///
    /// Call onActivityWillStop() on all listeners.
    // -----------------------------------------------
    public void onActivityWillStop() {
        Log.d(LOG_TAG, "onActivityWillStop()");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onActivityWillStop();
        }
    }

    // -----------------------------------------------
    /// Call onActivityStop() on all listeners.
    ///
    /// Call onActivityStop() on all listeners.
    // -----------------------------------------------
    public void onActivityStop() {
        Log.d(LOG_TAG, "onActivityStop()");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onActivityStop();
        }
    }
    
    // -----------------------------------------------
    /// Call onActivityWillDestroy() on all listeners.
    ///
    /// Call onActivityWillDestroy() on all listeners.
    // -----------------------------------------------
    public void onActivityWillDestroy() {
        Log.d(LOG_TAG, "onActivityWillDestroy()");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onActivityWillDestroy();
        }
    }
    
    // -----------------------------------------------
    /// Call onActivityDestroy() on all listeners.
    ///
    /// Call onActivityDestroy() on all listeners.
    // -----------------------------------------------
    public void onActivityDestroy() {
        Log.d(LOG_TAG, "onActivityDestroy()");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onActivityDestroy();
        }
    }
    
    // -----------------------------------------------
    /// Call handleActivityResult() on the listeners.
    ///
    /// Calls the listeners in order until one of them handles the event.
    ///
    /// @param data Intent containing optional result data
    /// 
    /// @returns true if the result has been handled
    // -----------------------------------------------
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        for (int i = 0; i < mListeners.size(); i++) {
            result = mListeners.get(i).handleActivityResult(requestCode, resultCode, data);
            // stop when first listener handles result
            if (result) {
                break;
            }
        }
        return result;
    }
    
    // -----------------------------------------------
    /// Call onActivityResult() on all listeners.
    ///
    /// Call onActivityResult() on all listeners.
    ///
    /// @param data Intent containing optional result data
    // -----------------------------------------------
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < mListeners.size(); i++) {
            // send result to all listeners
            mListeners.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }
    
    // -----------------------------------------------
    /// Call handleActivityBackPressed() on the listeners.
    ///
    /// Calls the listeners in order until one of them handles the event.
    /// 
    /// @returns true if back press has been handled
    // -----------------------------------------------
    public boolean handleActivityBackPressed() {
        boolean handled = false;
        for (int i = 0; i < mListeners.size(); i++) {
            handled = mListeners.get(i).handleActivityBackPressed();
            // stop when first listener handles back press
            if (handled) {
                break;
            }
        }
        return handled;
    }

    // ------------------------------------------------
    /// Call Activity back pressed event to all listeners.
    ///
    /// Call Activity back pressed event to all listeners.
    // ------------------------------------------------
    public void onActivityBackPressed() {
        for (int i = 0; i < mListeners.size(); i++) {
            // send event to all listeners
            mListeners.get(i).onActivityBackPressed();
        }
    }
    
    // ------------------------------------------------
    /// Call onNewIntent event to all listeners.
    ///
    /// Call onNewIntent event to all listeners.
    ///
    /// @param intent Intent containing optional new data.
    // ------------------------------------------------
    public void onNewIntent(Intent intent) {
        for (int i = 0; i < mListeners.size(); i++) {
            // send event to all listeners
            mListeners.get(i).onNewIntent(intent);
        }
    }

    // ------------------------------------------------
    /// Call onWindowFocusChanged event to all listeners.
    ///
    /// Call onWindowFocusChanged event to all listeners.
    ///
    /// @param hasFocus New value of the focus setting.
    // ------------------------------------------------
    public void onWindowFocusChanged(boolean hasFocus) {
        for (int i = 0; i < mListeners.size(); i++) {
            // send event to all listeners
            mListeners.get(i).onWindowFocusChanged(hasFocus);
        }
    }

    // ------------------------------------------------
    /// Call onActivityRequestPermissionsResult event to the listeners.
    ///
    /// Call onActivityRequestPermissionsResult event to the listeners.
    ///
    /// @param requestCode request code passed when permission was requested
    /// @param permissions requested permission
    /// @param grantResults permission result (PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED)
    // ------------------------------------------------
    public void onActivityRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults){
        for (int i = 0; i < mListeners.size(); i++) {
            // send event to all listeners
            mListeners.get(i).onActivityRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // -----------------------------------------------
    // @brief onTrimMemory Send the event to all listeners
    // @param level Level to indicate the reason why it is being trimmed.
    // @see ActivityListener.onTrimMemory()
    // -----------------------------------------------
    public void onTrimMemory(int level) {
        for (int i = 0; i < mListeners.size(); i++) {
            // send event to all listeners
            mListeners.get(i).onTrimMemory(level);
        }
    }

    // ------------------------------------------------
    /// Instance of the singleton.
    // ------------------------------------------------
    private static ActivityListenerManager activityListenerManagerInstance;
}
