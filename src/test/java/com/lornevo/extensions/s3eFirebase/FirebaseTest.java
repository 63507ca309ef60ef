/*
 * Tests the Firebase extension on a started activity. Analytics events are built from name/value
 * attributes. Starting messaging hands the launch intent's extras to the engine. The tests also
 * cover topic subscription, token reading and refresh, pushed messages turned into notification
 * jobs and data callbacks, and dynamic links read from view intents. Messages are pushed by
 * creating the app's messaging service and calling onMessageReceived, and notification jobs are
 * read back from the platform JobScheduler.
 */
package com.lornevo.extensions.s3eFirebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.amazoninapp.AppTestBase;
import com.amazoninapp.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lornevo.extensions.s3eNotifications.AggressiveJobService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirebaseTest extends AppTestBase {
    private static final String DATA = "s3eFirebaseDataPayloadReceivedCallback";

    @After
    public void stopMessaging() {
        // getInstance() can return null, so it is checked before the data broadcast set up by
        // messaging start is unregistered. Unregistering keeps that broadcast from carrying into
        // the next test.
        if (s3eFirebase.getInstance() != null) {
            s3eFirebase.getInstance().s3eFirebaseUnregisterDataBroadcast();
        }
    }

    private static s3eFirebaseAnalyticsAttribute attribute(String name, String value) {
        s3eFirebaseAnalyticsAttribute attribute = new s3eFirebaseAnalyticsAttribute();
        attribute.name = name;
        attribute.value = value;
        return attribute;
    }

    // the push service delivers a message to the app's messaging service
    private static void push(Map<String, String> data, RemoteMessage.Notification notification) {
        // A fresh service goes through Robolectric's create step for every push, so onCreate has
        // run before the message arrives.
        s3eFirebaseMessagingService service = Robolectric.buildService(s3eFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender-id", data, notification));
    }

    // the jobs that will show a notification: title and message
    private static List<String> notificationJobs(MainActivity activity) {
        List<String> jobs = new ArrayList<>();
        for (JobInfo job : activity.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            // Every pending job must target AggressiveJobService. Its extras give the title and
            // message joined as "title: message".
            assertEquals(new ComponentName(activity, AggressiveJobService.class), job.getService());
            jobs.add(job.getExtras().getString("title") + ": " + job.getExtras().getString("message"));
        }
        return jobs;
    }

    @Test
    public void analyticsEventsAreLoggedUntilAnalyticsIsDisabled() {
        MainActivity activity = start();
        s3eFirebase firebase = s3eFirebase.getInstance();
        assertEquals(1, firebase.s3eFirebaseIsInitialized());
        s3eFirebaseAnalyticsEvent event = new s3eFirebaseAnalyticsEvent();
        event.eventName = "level_up";
        event.addAttribute(attribute("level", "3"));
        event.addAttribute(attribute("character", "wizard"));
        // as many attributes as an event may have
        for (int i = event.attributesNum; i < event.S3E_FIREBASEANALYTICS_MAX_ATRIBUTES; i++) {
            event.addAttribute(attribute("extra" + i, "x"));
        }
        firebase.s3eFirebaseAnalyticsSendEvent(event);

        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        assertEquals(1, logged.size());
        assertEquals("level_up", logged.get(0).first);
        assertEquals("3 wizard", logged.get(0).second.getString("level") + " " + logged.get(0).second.getString("character"));
        assertEquals(25, logged.get(0).second.size());

        firebase.s3eFirebaseDisableAnalytics();
        firebase.s3eFirebaseAnalyticsSendEvent(event);
        // With analytics disabled, sending the same event again must leave the count at 1.
        assertEquals(1, logged.size());
    }

    @Test
    public void messagingDeliversTheLaunchDataTopicsAndTokens() {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("campaign", "spring"));
        s3eFirebase firebase = s3eFirebase.getInstance();
        firebase.s3eFirebaseStartMessaging();
        // The launch intent's campaign extra reaches the engine as one key/value pair with count 1
        // as soon as messaging starts.
        assertEquals(List.of(DATA + "([{key=campaign, value=spring}], 1)"), calls(DATA));

        firebase.s3eFirebaseSubscribeToTopic("news");
        firebase.s3eFirebaseSubscribeToTopic("events");
        firebase.s3eFirebaseUnsubscribeFromTopic("news");
        // Subscribing to news and events and then unsubscribing from news leaves only events.
        assertEquals(Set.of("events"), FirebaseMessaging.getInstance().getTopics());

        String token = firebase.s3eFirebaseGetUserToken();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        assertFalse(token.isEmpty());
        // A token refresh seen by the service is passed to the engine through the token callback.
        Robolectric.buildService(s3eFirebaseMessagingService.class).create().get().onNewToken("refreshed-token");
        assertEquals(List.of("s3eFirebaseTokenRecievedCallback(refreshed-token)"), calls("s3eFirebaseTokenRecievedCallback"));
    }

    @Test
    public void aDataMessageIsShownThroughTheJobAndItsUserDataReachesTheApp() {
        MainActivity activity = start();
        // Pending jobs are cleared first so the assertion below sees only the job this push
        // schedules.
        activity.getSystemService(JobScheduler.class).cancelAll();
        s3eFirebase.getInstance().s3eFirebaseStartMessaging();
        push(Map.of("eventName", "Gift", "eventMessage", "A gift awaits", "reward", "gems"), null);
        // The job is pending right after the push, before idle(). Only the keys other than
        // eventName and eventMessage are expected in the data callback.
        assertEquals(List.of("Gift: A gift awaits"), notificationJobs(activity));
        idle();
        // contains is used, so earlier data callbacks in the list do not fail the check.
        assertTrue(calls(DATA).contains(DATA + "([{key=reward, value=gems}], 1)"));

        // a notification message is shown through the job too
        activity.getSystemService(JobScheduler.class).cancelAll();
        // With a notification payload, the title and message come from its own fields, even when
        // data comes with it.
        push(Map.of("reward", "coins"), new RemoteMessage.Notification("News", "A new level"));
        assertEquals(List.of("News: A new level"), notificationJobs(activity));

        // so is a notification message without data
        activity.getSystemService(JobScheduler.class).cancelAll();
        push(Map.of(), new RemoteMessage.Notification("Event", "Starts now"));
        assertEquals(List.of("Event: Starts now"), notificationJobs(activity));

        // when its picture is missing, the message is shown at once, and a tap opens the app
        push(Map.of("eventName", "Sale", "eventMessage", "Half price", "eventBigPicture", "missing.png"), null);
        // No job is involved here: the notification is posted directly, and its content intent
        // must target MainActivity.
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(new ComponentName(activity, MainActivity.class), shadowOf(shown.contentIntent).getSavedIntent().getComponent());

        // an empty message shows and delivers nothing
        activity.getSystemService(JobScheduler.class).cancelAll();
        idle();
        // The count is taken after idle(), so deliveries still queued from earlier pushes are
        // already included.
        int delivered = calls(DATA).size();
        push(Map.of(), null);
        idle();
        assertEquals(List.of(), notificationJobs(activity));
        assertEquals(delivered, calls(DATA).size());
    }

    @Test
    public void aMessageThatCameBeforeTheAppStartedIsDeliveredWhenMessagingStarts() {
        // Clearing the static instance makes the push arrive while no extension instance exists.
        s3eFirebase.sInstance = null;
        push(Map.of("reward", "stars"), null);
        start();
        idle();
        // The stored message is held back until messaging starts, even after the activity has
        // started and the looper has gone idle.
        assertEquals(List.of(), calls(DATA));
        s3eFirebase.getInstance().s3eFirebaseStartMessaging();
        idle();
        assertTrue(calls(DATA).contains(DATA + "([{key=reward, value=stars}], 1)"));
    }

    private static List<String> firebaseLog() {
        List<String> logged = new ArrayList<>();
        // Only messages under the extension's log tag are collected, and the link checks match
        // whole messages from them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("s3eFirebase")) {
            logged.add(item.msg);
        }
        return logged;
    }

    @Test
    public void aDynamicLinkInTheIntentIsReadWhenTheActivityResumes() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/invite?from=42"), RuntimeEnvironment.getApplication(), MainActivity.class));
        idle();
        assertTrue(firebaseLog().contains("getDynamicLink: link :: https://game.example/invite?from=42"));

        // the running app is opened again by another link: it is read on the next resume
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.page.link/invite?code=XYZ"))).resume();
        idle();
        assertTrue(firebaseLog().contains("getDynamicLink: link :: https://game.page.link/invite?code=XYZ"));
    }
}
