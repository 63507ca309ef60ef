/*
 * Drives the app bundle extension through a split install manager that offers three modules of set
 * sizes, one of which asks the user to confirm. Tests move the main looper clock forward so
 * downloads can progress. Each test checks the ordered native callbacks: download updates as
 * module, total bytes and downloaded bytes; then a status code with a message; then completion. A
 * failure gives a single error status instead. Setup initializes the running activity's instance
 * before any module is offered.
 */
package com.lornevo.extensions.s3eAppBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazoninapp.AppTestBase;
import com.amazoninapp.MainActivity;
import com.cytelor.marmalade.engine.NativeCalls;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

public class AppBundleTest extends AppTestBase {
    /**
     * One mebibyte is 1048576 bytes, so 3 * MB gives the 3145728 expected for "levels", and 100 *
     * MB gives 104857600.
     */
    private static final int MB = 1024 * 1024;

    private MainActivity activity;
    private s3eAppBundle bundle;

    @Before
    public void startApp() {
        activity = start();
        bundle = s3eAppBundle.sInstance;
        bundle.s3eAppBundleInit();
        // The third argument marks whether installing asks for user confirmation; only "music"
        // passes true.
        SplitInstallManager.offerModule("levels", 3 * MB, false);
        SplitInstallManager.offerModule("music", MB, true);
        SplitInstallManager.offerModule("movies", 100 * MB, false);
    }

    private static void wait(int seconds) {
        // Advancing the main looper clock runs every task due within that span, so delays and
        // timeouts fire with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void anOfferedModuleIsDownloadedInstalledAndRemoved() {
        bundle.s3eAppBundleLoadModule("levels");
        wait(5);
        assertEquals(List.of("native_onDownloadUpdate(levels, 3145728, 0)", "native_onDownloadUpdate(levels, 3145728, 3145728)",
                "native_onResponseCallback(levels, 5, installing)", "native_onDownloadCompleteCallback(levels)"), calls());

        NativeCalls.clear();
        // An installed module is reported complete at once, with no download updates and before
        // any looper time passes.
        bundle.s3eAppBundleLoadModule("levels");
        assertEquals(List.of("native_onDownloadCompleteCallback(levels)"), calls());

        bundle.s3eAppBundleRemoveModule("levels");
        assertFalse(SplitInstallManagerFactory.create(activity).getInstalledModules().contains("levels"));
    }

    @Test
    public void aModuleTheStoreDoesNotOfferIsUnavailable() {
        bundle.s3eAppBundleLoadModule("maps");
        wait(1);
        assertEquals(List.of("native_onResponseCallback(maps, 1, MODULE_UNAVAILABLE)"), calls());
    }

    @Test
    public void theUserCanCancelAModuleThatAsksConfirmation() {
        bundle.s3eAppBundleLoadModule("music");
        wait(1);
        ShadowActivity.IntentForResult confirmation = shadowOf(activity).getNextStartedActivityForResult();
        // The confirmation screen is started for a result with request code 45000, and its result
        // must come back under that code.
        assertEquals(45000, confirmation.requestCode);
        // The store gets the user's answer before the activity result is delivered.
        SplitInstallManager.answerConfirmation(false);
        shadowOf(activity).receiveResult(confirmation.intent, Activity.RESULT_CANCELED, null);
        wait(30);
        assertEquals(List.of("native_onResponseCallback(music, 4, user confirm canceled)"), calls());
    }

    @Test
    public void aModuleWhoseInstallTheUserConfirmsIsDownloadedAndInstalled() {
        bundle.s3eAppBundleLoadModule("music");
        wait(1);
        ShadowActivity.IntentForResult confirmation = shadowOf(activity).getNextStartedActivityForResult();
        SplitInstallManager.answerConfirmation(true);
        shadowOf(activity).receiveResult(confirmation.intent, Activity.RESULT_OK, null);
        wait(5);
        assertEquals(List.of("native_onDownloadUpdate(music, 1048576, 0)", "native_onDownloadUpdate(music, 1048576, 1048576)",
                "native_onResponseCallback(music, 5, installing)", "native_onDownloadCompleteCallback(music)"), calls());
        assertTrue(SplitInstallManagerFactory.create(activity).getInstalledModules().contains("music"));
    }

    @Test
    public void aDownloadThatOutlastsTheTimeoutIsCancelled() {
        bundle.s3eAppBundleLoadModule("movies");
        // 100 MB does not finish within 21 seconds. After one update at 0 bytes, the download is
        // cancelled with status 2.
        wait(21);
        assertEquals(List.of("native_onDownloadUpdate(movies, 104857600, 0)", "native_onResponseCallback(movies, 2, NETWORK_ERROR)"), calls());
        wait(120);
        // Another 120 seconds add no callbacks, so the cancelled download neither resumes nor
        // installs.
        assertEquals(2, calls().size());
        assertTrue(SplitInstallManagerFactory.create(activity).getInstalledModules().isEmpty());
    }
}
