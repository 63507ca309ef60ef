// Stand-in for Play Core (com.google.android.play.core, not served by a reachable registry; the Play Store delivering on-demand modules is a store service, not rebuilt).
package com.google.android.play.core.splitinstall;

import java.util.Collections;
import java.util.List;

// What a session reports to the listeners at one moment
public class SplitInstallSessionState {
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    private final List<String> moduleNames;

    SplitInstallSessionState(int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, List<String> moduleNames) {
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.moduleNames = moduleNames;
    }

    public int status() { return status; }
    public int errorCode() { return errorCode; }
    public long bytesDownloaded() { return bytesDownloaded; }
    public long totalBytesToDownload() { return totalBytesToDownload; }
    public List<String> moduleNames() { return moduleNames; }
    // the stand-in installs modules, not languages
    public List<String> languages() { return Collections.emptyList(); }
}
