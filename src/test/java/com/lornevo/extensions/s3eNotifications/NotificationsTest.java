/*
 * Tests local notifications of the notifications extension. Creating a notification for a future
 * time schedules a JobScheduler job for AggressiveJobService, with title, message, type and
 * colours in its extras. The schedule is also kept in a file that a new instance reads back.
 * Erasing matches by title and message, and a null title clears everything. runJob runs the job
 * and reports the process as background or foreground; a notification is shown only in the
 * background, and a custom type builds its own views with an optional big picture.
 */
package com.lornevo.extensions.s3eNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PersistableBundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.amazoninapp.AppTestBase;
import com.amazoninapp.MainActivity;
import com.amazoninapp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NotificationsTest extends AppTestBase {
    private MainActivity activity;
    private s3eNotifications notifications;
    private JobScheduler scheduler;
    /**
     * Fire dates are in seconds since the epoch, so this is the current time in seconds plus 3600.
     * JUnit makes a new test instance for each test, so every test gets its own value.
     */
    private final long inAnHour = System.currentTimeMillis() / 1000 + 3600;

    @Before
    public void startApp() {
        activity = start();
        notifications = s3eNotifications.sInstance;
        scheduler = activity.getSystemService(JobScheduler.class);
        // the scheduler outlives the app between tests
        scheduler.cancelAll();
    }

    private void create(String title, String message, long fireDate) {
        // The third argument becomes the launch text: a notification created for "Lives" reports
        // "event Lives" when it launches the app. Type 1 and the two ARGB colours end up in the
        // job extras.
        notifications.s3eNotificationsCreate(title, message, "event " + title, fireDate, 0, "", 1, 0xFF112233L, 0xFF445566L);
    }

    @Test
    public void aNotificationAheadIsScheduledAsAJobAndErasedByItsTitleAndMessage() {
        create("Lives", "Your lives are full", inAnHour);
        assertEquals(1, notifications.s3eNotificationsGetScheduleSize());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(new ComponentName(activity, AggressiveJobService.class), job.getService());
        PersistableBundle extras = job.getExtras();
        assertEquals(List.of("Lives", "Your lives are full", 1, 0xFF112233L, 0xFF445566L), List.of(extras.getString("title"),
                extras.getString("message"), extras.getInt("type"), extras.getLong("colorTitle"), extras.getLong("colorText")));

        // a new instance reads the scheduled list back from its file
        s3eNotifications again = new s3eNotifications();
        // Erase returns 1 when nothing matches. Here the title matches but the message does not,
        // so the job stays.
        assertEquals(1, again.s3eNotificationsErase("Lives", "Another message"));
        // A match on both title and message returns 0 and cancels the job.
        assertEquals(0, again.s3eNotificationsErase("Lives", "Your lives are full"));
        assertEquals(0, scheduler.getAllPendingJobs().size());
        // The entry is gone after the first erase, so erasing it again returns 1.
        assertEquals(1, again.s3eNotificationsErase("Lives", "Your lives are full"));
    }

    @Test
    public void aTimePastOrAMissingTitleSchedulesNothing() {
        // A time 60 seconds in the past is rejected, as is a null title, so the schedule stays
        // empty.
        create("Late", "Too late", System.currentTimeMillis() / 1000 - 60);
        create(null, "No title", inAnHour);
        assertEquals(0, notifications.s3eNotificationsGetScheduleSize());
    }

    @Test
    public void erasingWithoutTitleCancelsEveryNotification() {
        create("One", "First", inAnHour);
        create("Two", "Second", inAnHour + 60);
        assertEquals(2, notifications.s3eNotificationsGetScheduleSize());
        notifications.s3eNotificationsErase(null, null);
        assertEquals(0, notifications.s3eNotificationsGetScheduleSize());
        // A new instance finds nothing to erase, which shows the clear-all reached the file as
        // well.
        assertEquals(1, new s3eNotifications().s3eNotificationsErase("One", "First"));
    }

    @Test
    public void aNewIntentWithExtrasTellsTheEngineTheAppWasLaunchedByANotification() {
        create("Lives", "Your lives are full", inAnHour);
        // A new intent with no extras does not count as a launch by a notification.
        controller.newIntent(new Intent());
        assertEquals(List.of(), calls("s3eNotificationsAppWasLaunchedWithCallback"));
        controller.newIntent(new Intent().putExtra("notification", "Lives"));
        assertEquals(List.of("s3eNotificationsAppWasLaunchedWithCallback(event Lives)"), calls("s3eNotificationsAppWasLaunchedWithCallback"));
        // After that launch, the launch notification query returns 1.
        assertEquals(1, notifications.s3eNotificationsGetLaunchNotification());
    }

    // the job the scheduler runs, while the app is in the background or not
    private List<Notification> runJob(JobInfo job, boolean background) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), Process.myPid(), null);
        // CACHED importance stands for a backgrounded app and FOREGROUND for a visible one. The
        // service is expected to read this from ActivityManager.
        app.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(app));
        AggressiveJobService service = Robolectric.buildService(AggressiveJobService.class).create().get();
        // The job id and extras are passed, and the remaining JobParameters arguments are null or
        // false.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        assertTrue(shadowOf(service).getIsJobFinished());
        // The notification manager shadow keeps every posted notification, so this list can grow
        // across calls within one test.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void theJobShowsTheNotificationOnlyWhileTheAppIsInTheBackground() {
        create("Lives", "Your lives are full", inAnHour);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // In the foreground, the job finishes without posting anything.
        assertEquals(0, runJob(job, false).size());

        List<Notification> shown = runJob(job, true);
        assertEquals(1, shown.size());
        assertEquals("Lives", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lives are full", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aBigPictureOfACustomTypeShowsInBothCustomViews() throws Exception {
        File picture = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 4 by 4 PNG is enough of a picture to decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString("title", "Sale");
        extras.putString("message", "Everything half price");
        extras.putString("bigPicture", picture.getPath());
        extras.putInt("type", 1);
        // The job is built by hand with id 7 instead of through create(), so its extras can carry
        // a picture path.
        JobInfo job = new JobInfo.Builder(7, new ComponentName(activity, AggressiveJobService.class)).setExtras(extras).build();

        Notification shown = runJob(job, true).get(0);
        // Type 1 with a picture uses the custom layout for the expanded view.
        assertEquals(R.layout.custom_notification, shown.bigContentView.getLayoutId());
        View small = shown.contentView.apply(activity, null);
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.title, R.id.text}) {
            texts.add(((TextView) small.findViewById(id)).getText().toString());
        }
        assertEquals(List.of("Sale", "Everything half price"), texts);
        // The picture file is deleted once the notification has been shown.
        assertFalse(picture.exists());
        // The picture's image view is present in the small view too.
        assertTrue(small.findViewById(R.id.image_pic) != null);
    }
}
