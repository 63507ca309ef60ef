// Stand-in for Play Core (com.google.android.play.core, not served by a reachable registry; the Play Store delivering on-demand modules is a store service, not rebuilt).
package com.google.android.play.core.splitinstall.model;

public class SplitInstallSessionStatus {
    public static final int UNKNOWN = 0;
    public static final int PENDING = 1;
    public static final int REQUIRES_USER_CONFIRMATION = 2;
    public static final int DOWNLOADING = 3;
    public static final int DOWNLOADED = 4;
    public static final int INSTALLING = 5;
    public static final int INSTALLED = 6;
    public static final int FAILED = 7;
    public static final int CANCELING = 8;
    public static final int CANCELED = 9;
}
