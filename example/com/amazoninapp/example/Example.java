/*
 * Runs MainActivity under Robolectric and then drives each extension through its Java entry
 * points, in this order: a permission request, cache cleaning, billing, Chartboost, mobile ads,
 * app bundle modules, system broadcasts, Audience Network, notifications, Firebase and SuperSonic.
 * After each group, print() lets the posted answers run and shows only the calls recorded since
 * the last group. All groups share one activity and one main looper. Later groups therefore run
 * with whatever state earlier ones left, such as Chartboost's cached locations or the catalog set
 * for billing.
 */
package com.amazoninapp.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.amazoninapp.MainActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.cytelor.marmalade.engine.NativeCalls;
import com.cytelor.marmalade.s3eAbsGooglePlayBilling.s3eAbsGooglePlayBilling;
import com.evrerio.IsChartboost;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lornevo.extensions.s3eAbsGoogleMobileAds.s3eAbsGoogleMobileAds;
import com.lornevo.extensions.s3eAppBundle.s3eAppBundle;
import com.lornevo.extensions.s3eFacebookAudienceNetwork.s3eFacebookAudienceNetwork;
import com.lornevo.extensions.s3eFirebase.s3eFirebase;
import com.lornevo.extensions.s3eFirebase.s3eFirebaseAnalyticsAttribute;
import com.lornevo.extensions.s3eFirebase.s3eFirebaseAnalyticsEvent;
import com.lornevo.extensions.s3eFirebase.s3eFirebaseMessagingService;
import com.lornevo.extensions.s3eNotifications.s3eNotifications;
import com.lornevo.extensions.s3eSuperSonic;
import com.lornevo.utils.Cleaner;
import com.lornevo.viewer.PermissionResultListener;
import com.lornevo.viewer.R;
import com.lornevo.viewer.SystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

// Starts MainActivity and does the engine's part: calls each extension as the C++ half would, and prints
// the native callbacks that come back.
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Idles the main looper for 5 emulated seconds, so callbacks that the libraries post to it run
     * first (Chartboost answers through a Handler, for example). It then prints every recorded
     * call and clears the record, so the next title lists only its own calls.
     */
    private static void print(String title) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("== " + title);
        for (NativeCalls.Call call : NativeCalls.all()) {
            System.out.println("   " + call);
        }
        NativeCalls.clear();
    }

    @Test
    public void run() throws Exception {
        // Moves Android's emulated wall clock to the JVM's real time. The epoch seconds computed
        // below from System.currentTimeMillis() then agree with the time the app reads through
        // Android.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // setup() takes the activity through create, start and resume, so MainActivity has built
        // its listener manager and passed it those events before any extension is called.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("== listeners: " + Arrays.toString(activity.getResources().getStringArray(R.array.activity_listeners)));

        // The listener claims only results that carry request code 1, the code passed in this
        // call.
        SystemManager.systemManager().requestPermission("example", Manifest.permission.CAMERA, 1, new PermissionResultListener() {
            @Override public boolean checkListener(String permission, int requestCode) { return requestCode == 1; }
            @Override public void onPermissionResult(int result) { System.out.println("== camera permission: " + result); }
        });
        // Answers the permission request that was started for a result. The two extras are the
        // ones Activity reads to call onRequestPermissionsResult, which MainActivity forwards to
        // its listeners; here CAMERA is granted.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
        // Builds cache/old/levels/level1.dat, a nested folder holding one file, under the path
        // handed to recursiveCleaning. The count printed is what is left in levels afterwards.
        File folder = new File(activity.getCacheDir(), "old/levels");
        folder.mkdirs();
        new File(folder, "level1.dat").createNewFile();
        new Cleaner().recursiveCleaning(activity.getCacheDir() + "/old");
        System.out.println("== files left after cleaning: " + folder.list().length);

        // Prices are in micros, millionths of the currency unit: 990000 is 0.99 USD and 4990000 is
        // 4.99 EUR. gems is a one-time product; vip is a subscription whose single offer token is
        // vip-monthly.
        BillingClient.setCatalog(activity, ProductDetails.inApp("gems", "Gems", "A bag of gems", 990000, "USD"),
                ProductDetails.subscription("vip", "VIP", "Monthly VIP", "vip-monthly", 4990000, "EUR"));
        s3eAbsGooglePlayBilling billing = s3eAbsGooglePlayBilling.m_Activity;
        billing.s3eAbsGooglePlayBillingStart("base64-key");
        print("billing start");
        billing.s3eAbsGooglePlayBillingRequestProductInformation(new String[] {"gems"}, new String[] {"vip"});
        print("billing products");
        billing.s3eAbsGooglePlayBillingRequestPurchase("gems", false, "");
        print("billing purchase (the user does not pay)");

        IsChartboost chartboost = IsChartboost.m_Activity;
        chartboost.IsChartboostSetAppID("app-id");
        chartboost.IsChartboostSetAppSignature("signature");
        // The session starts before the first cache. Chartboost answers any cache with
        // SESSION_NOT_STARTED until startWithAppId has given it an app id.
        chartboost.IsChartboostStartSession();
        chartboost.IsChartboostCacheInterstitial("Level");
        print("chartboost session and cache");
        // Shows the same location that was cached, because a show fails with NO_AD_FOUND for any
        // kind and location pair not in the cache. A successful show removes that pair.
        chartboost.IsChartboostShowInterstitial("Level");
        print("chartboost show");
        // MainActivity first asks its listeners to handle back. Chartboost.onBackPressed closes
        // the ad that is up and posts its dismiss and close callbacks, which the next print shows.
        activity.onBackPressed();
        print("chartboost back");

        s3eAbsGoogleMobileAds ads = s3eAbsGoogleMobileAds.m_Activity;
        ads.s3eAbsGoogleMobileAdsSetup(new String[] {"test-device"}, 1, "");
        print("mobile ads setup");
        ads.s3eAbsGoogleMobileAdsLoadAd("interstitial-unit");
        ads.s3eAbsGoogleMobileLoadRewardedVideoAd("rewarded-unit");
        print("mobile ads load");
        ads.s3eAbsGoogleMobileShowInterstitialAd();
        ads.s3eAbsGoogleMobileShowRewardedVideoAd("rewarded-unit");
        print("mobile ads show");

        // 2 * 1024 * 1024 is 2,097,152 bytes. maps is never offered, so loading it shows the
        // failing path.
        SplitInstallManager.offerModule("levels", 2 * 1024 * 1024, false);
        s3eAppBundle.sInstance.s3eAppBundleInit();
        s3eAppBundle.sInstance.s3eAppBundleLoadModule("levels");
        s3eAppBundle.sInstance.s3eAppBundleLoadModule("maps");
        print("app bundle: levels offered, maps not");
        SplitInstallManager.offerModule("hd_textures", 4 * 1024 * 1024, true);
        s3eAppBundle.sInstance.s3eAppBundleLoadModule("hd_textures");
        print("app bundle: hd_textures asks the user's confirmation");
        // The confirmation was started as an activity for a result. The answer is given first, and
        // then RESULT_OK goes back to the activity, which passes it to its listeners.
        SplitInstallManager.answerConfirmation(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        print("app bundle: the user confirms hd_textures");

        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // %3D is a URL-encoded '='.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dexample"));
        print("system: phone rings, install referrer");

        s3eFacebookAudienceNetwork audience = new s3eFacebookAudienceNetwork();
        audience.s3eFacebookAudienceNetworkConfigure("app-id", new String[] {"interstitial-placement", "rewarded-placement"}, 0);
        print("audience network configure");
        audience.s3eFacebookAudienceNetworkLoadInterstitial();
        print("audience network load");
        audience.s3eFacebookAudienceNetworkPlayInterstitial();
        print("audience network play");

        s3eNotifications notifications = s3eNotifications.sInstance;
        // Epoch seconds: the two notifications fall 3600 s (one hour) and 7200 s (two hours)
        // ahead.
        long now = System.currentTimeMillis() / 1000;
        notifications.s3eNotificationsCreate("Lives", "Your lives are full", "lives", now + 3600, 0, "", 0, 0xFFFFFFFFL, 0xFFFFFFFFL);
        notifications.s3eNotificationsCreate("Gift", "A gift awaits", "gift", now + 7200, 0, "", 0, 0xFFFFFFFFL, 0xFFFFFFFFL);
        System.out.println("== notifications scheduled: " + notifications.s3eNotificationsGetScheduleSize());
        notifications.s3eNotificationsErase("Lives", "Your lives are full");
        System.out.println("== notifications scheduled after erasing one: " + notifications.s3eNotificationsGetScheduleSize());

        s3eFirebase firebase = s3eFirebase.getInstance();
        s3eFirebaseAnalyticsEvent event = new s3eFirebaseAnalyticsEvent();
        // The event's name is written by reflection into its declared eventName field.
        Field eventName = s3eFirebaseAnalyticsEvent.class.getDeclaredField("eventName");
        eventName.setAccessible(true);
        eventName.set(event, "level_up");
        s3eFirebaseAnalyticsAttribute level = new s3eFirebaseAnalyticsAttribute();
        level.name = "level";
        level.value = "3";
        event.addAttribute(level);
        firebase.s3eFirebaseAnalyticsSendEvent(event);
        System.out.println("== firebase analytics: " + FirebaseAnalytics.getInstance(activity).getLoggedEvents().get(0).first);
        firebase.s3eFirebaseSubscribeToTopic("news");
        System.out.println("== firebase topics: " + FirebaseMessaging.getInstance().getTopics());
        firebase.s3eFirebaseStartMessaging();
        Robolectric.buildService(s3eFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Map.of("eventName", "Gift", "eventMessage", "A gift awaits", "reward", "gems"), null));
        print("firebase push with user data");
        // Delivers the link to the running activity as a new intent, between pause and resume.
        // MainActivity calls setIntent before passing the intent on, so listeners that read
        // getIntent() see the link.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.page.link/invite?code=XYZ"))).resume();
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("s3eFirebase")) {
            if (item.msg.startsWith("getDynamicLink")) {
                System.out.println("== firebase dynamic link opens the running app: " + item.msg);
            }
        }

        s3eSuperSonic superSonic = new s3eSuperSonic();
        superSonic.s3eSuperSonicSetAppId("app-key");
        superSonic.s3eSuperSonicStartSession();
        // Polls up to 200 times, 25 ms apart, which is 5 seconds of real time. It stops early once
        // a native_SESSION_STARTED call is recorded; otherwise it goes on, and print shows
        // whatever has arrived.
        for (int i = 0; i < 200 && NativeCalls.named("native_SESSION_STARTED").isEmpty(); i++) {
            Thread.sleep(25);
        }
        print("supersonic session");
        superSonic.s3eSuperSonicShowRewardedVideo();
        print("supersonic rewarded video");
    }
}
