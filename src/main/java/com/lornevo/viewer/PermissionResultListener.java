package com.lornevo.viewer;

// -----------------------------------------------
// @brief Receives the result of a permission asked through SystemManager.requestPermission()
// -----------------------------------------------
public interface PermissionResultListener {
    // @return true if this listener waits for the result of this permission and request code
    boolean checkListener(String permission, int requestCode);

    // @param result SystemManager.PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED_PERMANENTLY or PERMISSION_UNKNOWN_RESULT
    void onPermissionResult(int result);
}
