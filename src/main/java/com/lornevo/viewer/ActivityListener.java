package com.lornevo.viewer;

import android.content.Intent;
import android.os.Bundle;

public class ActivityListener {
    // -----------------------------------------------
    /// Callback called on the Activity onCreate() event.
    ///
    /// This callback is called on the Activity onCreate() event.
    ///
    /// @param savedInstanceState If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
    ///
    // -----------------------------------------------
    public void onActivityCreate(Bundle savedInstanceState) {}
    
    // -----------------------------------------------
    /// Callback called on the Activity onRestart() event.
    ///
    /// This callback is called on the Activity onRestart() event.
    ///
    // -----------------------------------------------
    public void onActivityRestart() {}
    
    // -----------------------------------------------
    /// Callback called on the Activity onStart() event.
    ///
    /// This callback is called on the Activity onStart() event.
    ///
    // -----------------------------------------------
    public void onActivityStart() {}
    
    // -----------------------------------------------
    /// Callback called on the Activity onResume() event.
    ///
    /// This callback is called on the Activity onResume() event.
    ///
    // -----------------------------------------------
    public void onActivityResume() {}
    
    // -----------------------------------------------
    /// Callback called on the Activity onPause() event.
    ///
    /// This callback is called on the Activity onPause() event.
    ///
    // -----------------------------------------------
    public void onActivityPause() {}
    
    // -----------------------------------------------
    /// Callback called just before the Activity onStop() event.
    ///
    // -----------------------------------------------
    public void onActivityWillStop() {}
    
    // -----------------------------------------------
    /// Callback called on the Activity onStop() event.
    ///
    /// This callback is called on the Activity onStop() event.
    ///
    // -----------------------------------------------
    public void onActivityStop() {}
    
    // -----------------------------------------------
    /// Callback called just before the Activity onDestroy() event.
    ///
    /// This callback is called just before onDestroy() event.
    ///
    // -----------------------------------------------
    public void onActivityWillDestroy() {}
    
    // -----------------------------------------------
    /// Callback called on the Activity onDestroy() event.
    ///
    /// This callback is called on the Activity onDestroy() event.
    ///
    // -----------------------------------------------
    public void onActivityDestroy() {}
    
    // -----------------------------------------------
    /// Callback for handling the result of an Activity returning a result.
    ///
    /// The manager stops dispatching this callback at the first ActivityListener in the listeners list that
    /// returns true.
    ///
    /// @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
    /// @param resultCode The integer result code returned by the child activity through its setResult().
    /// @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
    ///
    /// @returns true if the result has been handled
    // -----------------------------------------------
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    
    // -----------------------------------------------
    /// Callback for handling Activity.onActivityResult returning a result.
    ///
    /// This callback is called for handling Activity.onActivityResult returning a result. The callback will be called on all ActivityListener in the listeners list.
    ///
    /// @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
    /// @param resultCode The integer result code returned by the child activity through its setResult().
    /// @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
    ///
    // -----------------------------------------------
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    
    // -----------------------------------------------
    /// Callback for handling the Android device "back" button event.
    ///
    /// The manager stops dispatching this callback at the first ActivityListener in the listeners list that
    /// returns true.
    ///
    /// @returns true if the back event has been handled
    // -----------------------------------------------
    public boolean handleActivityBackPressed() { return false; }
    
    // -----------------------------------------------
    /// Callback for handling the Android device "back" button event.
    ///
    /// This callback is called for handling the Android device "back" button event. The callback will be called on all ActivityListener in the listeners list.
    ///
    // -----------------------------------------------
    public void onActivityBackPressed() {}
    
    // -----------------------------------------------
    /// Callback for the Activity.onNewIntent event.
    ///
    /// Callback for the Activity.onNewIntent event. The callback will be called on all ActivityListener in the listeners list.
    ///
    // -----------------------------------------------
    protected void onNewIntent(Intent intent) {}
    
    // -----------------------------------------------
    /// Callback for the Activity.onWindowFocusChanged event.
    ///
    /// Callback for the Activity.onWindowFocusChanged event. The callback will be called on all ActivityListener in the listeners list.
    ///
    /// @param hasFocus The new focus state.
    ///
    // -----------------------------------------------
    public void onWindowFocusChanged(boolean hasFocus) {}
    
    
    /**
     * Called when the system asks to trim memory.
     *
     * @param level Level to indicate the reason why memory is being trimmed.
     */
    public void onTrimMemory(int level) {}

    // #############################################
    // For requesting permissions
    // ##############################################
    // -----------------------------------------------
    /// Callback for the Activity.onActivityRequestPermissionsResult event.
    ///
    /// Callback for the Activity.onRequestPermissionsResult event.  The callback will be called on all ActivityListener in the listeners list.
    ///
    /// @param requestCode The request code passed in ActivityCompat.requestPermissions(android.app.Activity, String[], int)
    /// @param permissions The requested permissions. This value cannot be null. Accepted values are defined in Manifest.permission
    /// @param result The grant results for the corresponding permissions which is either PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED. Never null
    ///
    // -----------------------------------------------

    public void onActivityRequestPermissionsResult(int requestCode, String [] permissions, int [] result) {}

}
