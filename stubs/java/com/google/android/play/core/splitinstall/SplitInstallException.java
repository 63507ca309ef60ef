// Stand-in for Play Core (com.google.android.play.core, not served by a reachable registry; the Play Store delivering on-demand modules is a store service, not rebuilt).
package com.google.android.play.core.splitinstall;

public class SplitInstallException extends Exception {
    private final int errorCode;

    public SplitInstallException(int errorCode) {
        super("Split install error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
