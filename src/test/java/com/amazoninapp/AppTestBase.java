package com.amazoninapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.cytelor.marmalade.engine.NativeCalls;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

// Starts the app as Android does and reads what the engine's native side received
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;

    /**
     * Calls recorded by an earlier test would otherwise show up in this test's calls().
     */
    @Before
    public void clearNativeCalls() {
        NativeCalls.clear();
        // the device's clock shows today's date
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    protected MainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so every listener has had
        // its create event before the test body runs.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    protected MainActivity start() {
        return start(null);
    }

    protected static void idle() {
        // Runs the main looper's tasks that are due now. Callbacks posted to the main thread reach
        // the native side only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // each call of the engine's callbacks with these names (all, when none is named), printed with its arguments, in order
    protected static List<String> calls(String... names) {
        List<String> printed = new ArrayList<>();
        for (NativeCalls.Call call : NativeCalls.all()) {
            if (names.length == 0 || List.of(names).contains(call.name)) {
                printed.add(call.toString());
            }
        }
        return printed;
    }
}
