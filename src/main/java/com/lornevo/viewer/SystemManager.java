package com.lornevo.viewer;

import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cytelor.marmalade.LoaderAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// =================================================
// @brief Keeps track of runtime permissions and dispatches permission results to listeners
// =================================================
public class SystemManager extends ActivityListener {
    private static final String TAG = "Abs_SystemManager";

    public static final int PERMISSION_GRANTED          = 200;
    public static final int PERMISSION_DENIED           = 403;
    public static final int PERMISSION_DENIED_PERMANENTLY    = 423;
    public static final int PERMISSION_UNKNOWN_RESULT   = 501;

    // Raw result stored for a permission denied from the request dialog
    private static final int RESULT_DENIED_PERMANENTLY = -2;

    // ================================================
    // Constructor
    // ================================================
    public SystemManager(){
        // Each construction replaces the static instance, so systemManager() returns the most
        // recently built manager.
        systemManagerInstance = this;

        // Registration happens only when the listener manager already exists. Otherwise this
        // manager gets no activity callbacks.
        if( ActivityListenerManager.activityListenerManager() != null ) {
            ActivityListenerManager.activityListenerManager().registerListener(this);
        }
    }

    // -----------------------------------------------
    // @brief Callback called on the Activity onCreate() event
    // -----------------------------------------------
    public void onActivityCreate(Bundle savedInstanceState){
        Log.d(TAG,"onCreate...");
    }

    // ====================================================
    // Permissions
    // ====================================================
    // -----------------------------------------------
    // @brief Callback for the Activity.onRequestPermissionsResult
    // @param responseRequestCode The request code passed in ActivityCompat.requestPermissions(android.app.Activity, String[], int)
    // @param permissions The requested permissions. This value cannot be null. Accepted values are defined in Manifest.permission
    // @param grantResults: The grant results for the corresponding permissions which is either PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED. Never null
    // @see ActivityListener.onActivityRequestPermissionsResult()
    // -----------------------------------------------
    public void onActivityRequestPermissionsResult(int responseRequestCode, String [] permissions, int [] grantResults){

        Log.d(TAG, "onActivityRequestPermissionsResult request code: " + responseRequestCode);

        // An empty result array produces no update and notifies no listener. Only the first
        // permission of a request is handled.
        if (grantResults.length > 0){
            Log.d(TAG, "onActivityRequestPermissionsResult requested permission: " + permissions[0]);
            Log.d(TAG, "onActivityRequestPermissionsResult result: " + grantResults[0]);
            // Only the code of the most recent request is stored. Results carrying an earlier code
            // are ignored, and their listeners stay queued.
            if ( requestCode == responseRequestCode ){

                int result;

                // A denial from the dialog is stored as -2. It is then reported as
                // PERMISSION_DENIED_PERMANENTLY, never as PERMISSION_DENIED.
                if ( grantResults[0] == PermissionChecker.PERMISSION_DENIED ) { result = RESULT_DENIED_PERMANENTLY;  }
                else    { result = grantResults[0]; }

                updatePermission(permissions[0], result);

                int permissionResult = permissionCode(result);

                // Listeners are one-shot. Each one that matches is notified and removed, and the
                // index is stepped back so the next entry is not skipped.
                for (int i =0; i < mListeners.size(); i++){
                    if (mListeners.get(i).checkListener(permissions[0], responseRequestCode)){
                        Log.d(TAG, "onActivityRequestPermissionsResult onPermissionResult listener: " + i);

                        mListeners.get(i).onPermissionResult(permissionResult);
                        mListeners.remove(mListeners.get(i));
                        --i;
                    }

                    Log.d(TAG, "onActivityRequestPermissionsResult checkListener = false");
                }
            }
        }
    }

    // ====================================================
    // -----------------------------------------------
    // @brief Get the singleton instance.
    // @return reference to the singleton Manager instance
    // -----------------------------------------------
    public static SystemManager systemManager() {
        return systemManagerInstance;
    }

    // ================================================
    // Permission listeners
    // ================================================
    private ArrayList<PermissionResultListener> mListeners = new ArrayList<>();
    private int requestCode;

    // ====================================================
    // @brief Opens system dialog for granting a permission
    // @param object: Name of the requester, used for logging
    // @param permission: Permission to ask
    // @param permissionRequestCode: Request code
    // @param listener: Listener that receives the permission result
    // ====================================================
    public void requestPermission(String object, String permission, int permissionRequestCode, PermissionResultListener listener){
        // Request a permission
        Log.d(TAG, object + " requests " + permission + " with code " + permissionRequestCode );
        // The new request replaces any pending code. If an earlier dialog answers after this, its
        // result no longer matches.
        requestCode = permissionRequestCode;
        mListeners.add(listener);
        ActivityCompat.requestPermissions(LoaderAPI.getActivity(), new String[]{permission}, permissionRequestCode);
    }

    // ================================================
    // @brief Checks the recorded permissions and returns it
    // @param permission: permission to check
    // @return: Status of the requested permission:
    //           SystemManager.PERMISSION_GRANTED
    //           SystemManager.PERMISSION_DENIED
    //           SystemManager.PERMISSION_DENIED_PERMANENTLY
    //           SystemManager.PERMISSION_UNKNOWN_RESULT
    // ================================================
    public int getPermission(String permission){
        Integer permissionStatus;

        // Retrieve the permission from the map
        permissionStatus = permissions.get(permission);

        // Check for unknown permission
        if (permissionStatus == null) {
            // A permission not yet recorded is checked once and cached. Later calls return the
            // cached value without checking again.
            permissionStatus = checkPermission(permission);
        }

        return permissionCode(permissionStatus);
    }

    // ===================================================
    // @brief Converts the result code from the original result into the system use result
    private int permissionCode(Integer result){
        // The value is unboxed here, so it must not be null. getPermission always supplies a
        // stored or freshly checked code.
        switch (result) {
            case PermissionChecker.PERMISSION_GRANTED: return PERMISSION_GRANTED;
            case PermissionChecker.PERMISSION_DENIED: return PERMISSION_DENIED;
            case RESULT_DENIED_PERMANENTLY: return PERMISSION_DENIED_PERMANENTLY;
            default: return PERMISSION_UNKNOWN_RESULT;
        }
    }



    // ===================================================
    // Checks the current state of a permission and records it
    private int checkPermission(String permission){
        int result = PermissionChecker.checkSelfPermission(LoaderAPI.getActivity().getApplicationContext(), permission);
        updatePermission(permission, result);

        return result;
    }

    // ================================================
    // Stores the permission result
    private void updatePermission(String permission, int result){
        String operation = "updating ";
        if (permissions.get(permission) == null){
            operation = "adding ";
        }
        // The log shows 0 as GRANTED and any other value, including -2, as DENIED.
        Log.d(TAG, new StringBuilder().append("updatePermission - ").append(operation).append(permission).append(" with value ").append(result == 0 ? "GRANTED" : "DENIED").toString());
        // Overwrites any earlier value. A dialog result therefore replaces a value cached from
        // checkSelfPermission.
        permissions.put(permission, result);
    }

    /**
     * Maps permission name to raw result code: a PermissionChecker value or -2.
     */
    private Map<String, Integer> permissions = new HashMap<>();

    // ------------------------------------------------
    // @brief Instance of the singleton.
    // ------------------------------------------------
    private static SystemManager systemManagerInstance;
}
