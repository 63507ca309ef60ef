// Stand-in for Play Core (com.google.android.play.core, not served by a reachable registry; the Play Store delivering on-demand modules is a store service, not rebuilt).
// The store offers modules (offerModule); an install downloads the module at a fixed rate, then installs it
// into the app (kept in the app's SharedPreferences), reporting each state to the listeners on the main looper.
// A module that asks confirmation waits for the user's answer in the store's dialog (answerConfirmation).
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SplitInstallManager {
    private static final String ACTION_CONFIRM_INSTALL = "com.google.android.play.core.splitinstall.CONFIRM_INSTALL";

    private static final long BYTES_PER_SECOND = 1024 * 1024;

    private static final class Offer {
        final long size;
        final boolean asksConfirmation;

        Offer(long size, boolean asksConfirmation) {
            this.size = size;
            this.asksConfirmation = asksConfirmation;
        }
    }

    private static final Map<String, Offer> offers = new HashMap<>();

    // Makes the store offer a module of this size, whose install asks the user's confirmation or not
    public static void offerModule(String moduleName, long size, boolean asksConfirmation) {
        offers.put(moduleName, new Offer(size, asksConfirmation));
    }

    // the download that waits for the user's answer in the store's confirmation dialog
    private static Runnable awaitingConfirmation;

    // The user answers the store's confirmation dialog: on yes, the session goes on with its download and install
    public static void answerConfirmation(boolean confirmed) {
        Runnable download = awaitingConfirmation;
        awaitingConfirmation = null;
        if (confirmed && download != null) {
            download.run();
        }
    }

    private final SharedPreferences installed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
    // the modules of each active session
    private final Map<Integer, List<String>> sessions = new HashMap<>();
    private int lastSessionId = 0;

    SplitInstallManager(Context context) {
        installed = context.getApplicationContext().getSharedPreferences("splitinstall", Context.MODE_PRIVATE);
    }

    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Set<String> getInstalledModules() {
        return new HashSet<>(installed.getStringSet("modules", Collections.emptySet()));
    }

    private void report(List<String> modules, int status, long bytesDownloaded, long totalBytes) {
        SplitInstallSessionState state = new SplitInstallSessionState(status, SplitInstallErrorCode.NO_ERROR, bytesDownloaded, totalBytes, modules);
        for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    public Task<Integer> startInstall(SplitInstallRequest request) {
        long size = 0;
        boolean asksConfirmation = false;
        for (String module : request.moduleNames) {
            Offer offer = offers.get(module);
            if (offer == null) {
                return Task.forException(new SplitInstallException(SplitInstallErrorCode.MODULE_UNAVAILABLE));
            }
            size += offer.size;
            asksConfirmation |= offer.asksConfirmation;
        }
        int sessionId = ++lastSessionId;
        List<String> modules = request.moduleNames;
        long total = size;
        sessions.put(sessionId, modules);
        handler.post(() -> report(modules, SplitInstallSessionStatus.PENDING, 0, total));
        if (asksConfirmation) {
            // waits for the user
            handler.post(() -> report(modules, SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION, 0, total));
            awaitingConfirmation = () -> download(sessionId, modules, total);
        } else {
            download(sessionId, modules, total);
        }
        return Task.forResult(sessionId);
    }

    private void download(int sessionId, List<String> modules, long total) {
        handler.post(() -> report(modules, SplitInstallSessionStatus.DOWNLOADING, 0, total));
        // the session's modules are the token of its pending download
        handler.postDelayed(() -> {
            report(modules, SplitInstallSessionStatus.DOWNLOADING, total, total);
            report(modules, SplitInstallSessionStatus.INSTALLING, total, total);
            Set<String> now = getInstalledModules();
            now.addAll(modules);
            installed.edit().putStringSet("modules", now).apply();
            sessions.remove(sessionId);
            report(modules, SplitInstallSessionStatus.INSTALLED, total, total);
        }, modules, total * 1000 / BYTES_PER_SECOND);
    }

    public Task<Void> cancelInstall(int sessionId) {
        List<String> modules = sessions.remove(sessionId);
        if (modules == null) {
            return Task.forException(new SplitInstallException(SplitInstallErrorCode.SESSION_NOT_FOUND));
        }
        handler.removeCallbacksAndMessages(modules);
        handler.post(() -> {
            report(modules, SplitInstallSessionStatus.CANCELING, 0, 0);
            report(modules, SplitInstallSessionStatus.CANCELED, 0, 0);
        });
        return Task.forResult(null);
    }

    public Task<Void> deferredUninstall(List<String> moduleNames) {
        Set<String> now = getInstalledModules();
        now.removeAll(moduleNames);
        installed.edit().putStringSet("modules", now).apply();
        return Task.forResult(null);
    }

    // Starts the store's confirmation activity: its result comes back to the activity with this request code
    public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_CONFIRM_INSTALL), requestCode);
        return true;
    }
}
