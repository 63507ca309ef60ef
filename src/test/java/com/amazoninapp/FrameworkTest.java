/*
 * Exercises the app's activity framework under Robolectric. It covers the listener list built from
 * the activity_listeners resource, how lifecycle, result and back-press events reach registered
 * listeners, SystemManager's permission requests and the Cleaner's folder deletion. Probe records
 * each event it receives as a string, and its handles flag decides whether it claims results and
 * back presses. Asker collects the permission results for one permission and request code. The
 * answer helper plays the user's reply to the permission dialog, so the result goes back through
 * the activity to SystemManager and on to the matching Asker.
 */
package com.amazoninapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cytelor.marmalade.s3eAbsGooglePlayBilling.s3eAbsGooglePlayBilling;
import com.evrerio.IsChartboost;
import com.lornevo.extensions.s3eAbsGoogleMobileAds.s3eAbsGoogleMobileAds;
import com.lornevo.extensions.s3eAbsSystem.s3eAbsSystem;
import com.lornevo.extensions.s3eAppBundle.s3eAppBundle;
import com.lornevo.extensions.s3eFirebase.s3eFirebase;
import com.lornevo.extensions.s3eNotifications.s3eNotifications;
import com.lornevo.utils.Cleaner;
import com.lornevo.viewer.ActivityListener;
import com.lornevo.viewer.ActivityListenerManager;
import com.lornevo.viewer.PermissionResultListener;
import com.lornevo.viewer.R;
import com.lornevo.viewer.SystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrameworkTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // a listener that records the events it receives
    static class Probe extends ActivityListener {
        /**
         * Event names in arrival order; tests compare the whole list, so an extra or doubled
         * delivery fails them.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Returned by both handle methods; not final, so a test can stop claiming events partway
         * through.
         */
        boolean handles;

        Probe(boolean handles) { this.handles = handles; }

        @Override public void onActivityCreate(Bundle state) { events.add("create"); }
        @Override public void onActivityRestart() { events.add("restart"); }
        @Override public void onActivityStart() { events.add("start"); }
        @Override public void onActivityResume() { events.add("resume"); }
        @Override public void onActivityPause() { events.add("pause"); }
        @Override public void onActivityWillStop() { events.add("willStop"); }
        @Override public void onActivityStop() { events.add("stop"); }
        @Override public void onActivityWillDestroy() { events.add("willDestroy"); }
        @Override public void onActivityDestroy() { events.add("destroy"); }
        @Override protected void onNewIntent(Intent intent) { events.add("newIntent"); }
        @Override public void onWindowFocusChanged(boolean hasFocus) { events.add("focus " + hasFocus); }
        @Override public void onTrimMemory(int level) { events.add("trim " + level); }
        @Override public void onActivityRequestPermissionsResult(int code, String[] p, int[] r) { events.add("permissions " + code); }
        @Override public boolean handleActivityResult(int code, int result, Intent data) { events.add("handleResult " + code); return handles; }
        @Override public void onActivityResult(int code, int result, Intent data) { events.add("result " + code); }
        @Override public boolean handleActivityBackPressed() { events.add("handleBack"); return handles; }
        @Override public void onActivityBackPressed() { events.add("back"); }
    }

    @SuppressWarnings("unchecked")
    private static List<ActivityListener> listeners() throws Exception {
        // Reads the manager's private listener list by reflection, so the test sees the exact
        // order and identity of the registered listeners.
        Field field = ActivityListenerManager.class.getDeclaredField("mListeners");
        field.setAccessible(true);
        return (List<ActivityListener>) field.get(ActivityListenerManager.activityListenerManager());
    }

    @Test
    public void everyListedListenerIsCreatedOnceAndReceivesTheActivityEvents() throws Exception {
        MainActivity activity = start();
        List<String> created = new ArrayList<>();
        for (ActivityListener listener : listeners()) {
            created.add(listener.getClass().getName());
        }
        // The listener classes must be created in the order the activity_listeners string array
        // names them, one instance per name.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.activity_listeners)), created);
        // each took its place on the Activity's create event
        assertEquals(Arrays.asList(SystemManager.systemManager(), s3eAbsGooglePlayBilling.m_Activity, IsChartboost.m_Activity,
                s3eAbsGoogleMobileAds.m_Activity, s3eAppBundle.getSInstance(), s3eFirebase.getInstance(), s3eNotifications.sInstance,
                s3eAbsSystem.instance()), listeners());
        // isNative is expected true while the activity lives and false once it is destroyed, as
        // checked at the end.
        assertTrue(activity.isNative());
        assertEquals(activity, MainActivity.GetMainActivity());

        Probe probe = new Probe(false);
        ActivityListenerManager.activityListenerManager().registerListener(probe);
        // Registering the same probe twice must not double its events: the expected list below
        // holds each event once.
        ActivityListenerManager.activityListenerManager().registerListener(probe);
        // Robolectric's restart runs onRestart and then onStart, hence restart followed by start
        // in the expected events.
        controller.pause().stop().restart().resume().newIntent(new Intent()).windowFocusChanged(true);
        activity.onTrimMemory(Activity.TRIM_MEMORY_BACKGROUND);
        // Called directly, with no dialog, so listeners get the raw callback with code 3.
        activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        controller.pause().stop().destroy();
        // Each stop is preceded by willStop and destroy by willDestroy; no create appears because
        // the probe joined after the activity was created.
        assertEquals(Arrays.asList("pause", "willStop", "stop", "restart", "start", "resume", "newIntent", "focus true",
                "trim " + Activity.TRIM_MEMORY_BACKGROUND, "permissions 3", "pause", "willStop", "stop", "willDestroy", "destroy"), probe.events);
        assertFalse(activity.isNative());
    }

    @Test
    public void aResultOrBackPressHandledByOneListenerIsNotHandedToTheNext() {
        MainActivity activity = start();
        // first claims results and back presses and second never does; both join after the app's
        // own listeners.
        Probe first = new Probe(true);
        Probe second = new Probe(false);
        ActivityListenerManager.activityListenerManager().registerListener(first);
        ActivityListenerManager.activityListenerManager().registerListener(second);

        // Expected: first is asked to handle the result and claims it, yet both probes still get
        // onActivityResult, and second is never asked to handle it.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.onBackPressed();
        assertEquals(Arrays.asList("handleResult 7", "result 7", "handleBack"), first.events);
        assertEquals(Arrays.asList("result 7"), second.events);
        // A claimed back press keeps the activity from finishing.
        assertFalse(activity.isFinishing());

        // nobody handles it: every listener hears it, then the activity goes back
        first.handles = false;
        first.events.clear();
        second.events.clear();
        // With no claim, each probe is asked to handle and is then told of the press, and the
        // activity goes on to finish.
        activity.onBackPressed();
        assertEquals(List.of("handleBack", "back"), first.events);
        assertEquals(List.of("handleBack", "back"), second.events);
        assertTrue(activity.isFinishing());
    }

    // a caller of requestPermission that waits for one permission
    static class Asker implements PermissionResultListener {
        final String permission;
        final int requestCode;
        final List<Integer> results = new ArrayList<>();

        Asker(String permission, int requestCode) {
            this.permission = permission;
            this.requestCode = requestCode;
        }

        /**
         * Matches only its own permission and request code, so a result for another request leaves
         * it untouched.
         */
        @Override public boolean checkListener(String permission, int requestCode) {
            return this.permission.equals(permission) && this.requestCode == requestCode;
        }

        @Override public void onPermissionResult(int result) { results.add(result); }
    }

    // the user answers the permission dialog that the activity started
    private static void answer(MainActivity activity, String permission, int result) {
        // Robolectric's requestPermissions starts the system permission dialog for a result; this
        // takes the intent it started.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The two extras are the names and grant results the platform reads from the dialog's
        // reply to call onRequestPermissionsResult.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    @Test
    public void aRequestedPermissionIsAskedToTheActivityAndItsAnswerGivenToTheListener() {
        MainActivity activity = start();
        SystemManager system = SystemManager.systemManager();
        Asker camera = new Asker(Manifest.permission.CAMERA, 5);
        // Code 5 and the permission must reach the activity's request unchanged, as the next
        // assertions check.
        system.requestPermission("test", Manifest.permission.CAMERA, 5, camera);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(asked.requestedPermissions));
        answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        // The grant reaches the asker exactly once, and getPermission afterwards reports it as
        // granted.
        assertEquals(List.of(SystemManager.PERMISSION_GRANTED), camera.results);
        assertEquals(SystemManager.PERMISSION_GRANTED, system.getPermission(Manifest.permission.CAMERA));

        Asker audio = new Asker(Manifest.permission.RECORD_AUDIO, 6);
        system.requestPermission("test", Manifest.permission.RECORD_AUDIO, 6, audio);
        answer(activity, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
        // A denial from the dialog is reported here as PERMISSION_DENIED_PERMANENTLY, both to the
        // asker and by getPermission.
        assertEquals(List.of(SystemManager.PERMISSION_DENIED_PERMANENTLY), audio.results);
        assertEquals(SystemManager.PERMISSION_DENIED_PERMANENTLY, system.getPermission(Manifest.permission.RECORD_AUDIO));
        // The camera asker got no second result, since only the listener matching permission and
        // code is told.
        assertEquals(List.of(SystemManager.PERMISSION_GRANTED), camera.results);
    }

    @Test
    public void anInterruptedPermissionRequestIsIgnored() {
        MainActivity activity = start();
        Asker camera = new Asker(Manifest.permission.CAMERA, 13);
        SystemManager.systemManager().requestPermission("test", Manifest.permission.CAMERA, 13, camera);
        // Empty arrays, as when the request is interrupted, give the asker no result and keep it
        // waiting.
        activity.onRequestPermissionsResult(13, new String[0], new int[0]);
        assertEquals(List.of(), camera.results);
        // The later real answer still reaches it, once.
        answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(SystemManager.PERMISSION_GRANTED), camera.results);
    }

    @Test
    public void aPermissionNeverAskedIsCheckedWithTheSystem() {
        MainActivity activity = start();
        // Neither asked for nor granted: plain PERMISSION_DENIED, unlike the dialog's denial
        // above.
        assertEquals(SystemManager.PERMISSION_DENIED, SystemManager.systemManager().getPermission(Manifest.permission.READ_CONTACTS));
        // Granting through the shadow application makes getPermission report GRANTED without any
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(SystemManager.PERMISSION_GRANTED, SystemManager.systemManager().getPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void cleaningAFolderDeletesEveryFileInItsTree() throws Exception {
        File root = folder.newFolder("cache");
        File deeper = new File(root, "sub/deeper");
        assertTrue(deeper.mkdirs());
        for (File file : new File[] {new File(root, "a.png"), new File(root, "sub/b.txt"), new File(deeper, "c.dat")}) {
            assertTrue(file.createNewFile());
        }
        // A path that is only a space deletes nothing: a.png survives.
        new Cleaner().recursiveCleaning(" ");
        assertTrue(new File(root, "a.png").exists());

        // Cleaning the real root removes the files at every depth.
        new Cleaner().recursiveCleaning(root.getPath());
        // Sums the files left at each level; listFiles returns null for a missing folder, so this
        // also requires root, sub and deeper to still exist.
        assertEquals(0, root.listFiles(File::isFile).length + new File(root, "sub").listFiles(File::isFile).length + deeper.listFiles().length);
    }
}
