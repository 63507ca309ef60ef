/*
 * Runs as a scheduled job and turns the job's extras into a posted notification, unless the app is
 * in the foreground. onStartJob passes the parameters to showNotification, which first checks the
 * running process list to see whether the app is in the foreground. It then reads the title,
 * message, colors, type and an optional image path from the extras, and builds the notification
 * either with a big picture style or with two custom layouts. Every path through showNotification
 * that returns normally ends with jobFinished, so the job is released before onStartJob returns.
 */
package com.lornevo.extensions.s3eNotifications;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.cytelor.marmalade.LoaderAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import com.amazoninapp.R;

/**
 * MessageService.scheduleJob writes the extras read here under the keys title, message, type,
 * colorTitle, colorText and bigPicture.
 */
public class AggressiveJobService extends JobService {
    private static final String TAG = "s3eNotifications [JobService]";

    /**
     * Called when the class is started as a plain service, as MessageService.configure does; it
     * only logs, and START_REDELIVER_INTENT asks the system to restart the service with the last
     * intent if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "on start command! start id: " + startId);
        return START_REDELIVER_INTENT;
    }

    /**
     * Returning true reports the work as ongoing, but showNotification has already called
     * jobFinished by then.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "on start job: " + params.getJobId());
        showNotification(params);
        return true;
    }

    /**
     * Returning true asks the scheduler to reschedule the job if the system stops it before
     * jobFinished was called.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "on stop job: " + params.getJobId());
        return true;
    }

    private void showNotification(JobParameters params) {
        // Check current App is active or not
        Boolean isBackground = true;
        // The app counts as being in the background unless a process named after the package has
        // foreground importance; with no activity, context, manager or process list, it also
        // counts as background, so the notification is shown.
        if (LoaderAPI.getActivity() != null) {
            Context context = LoaderAPI.getActivity().getApplicationContext();
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                    if (runningProcesses != null){
                        String packageName = context.getPackageName();
                        for (RunningAppProcessInfo processInfo : runningProcesses) {
                            if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                if (processInfo.processName.equals(packageName)) {
                                    isBackground = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // App is in the foreground, no notification needed
        if (isBackground == false){
            // False means the job is not retried, so this notification is dropped for good.
            jobFinished(params, false);
            return;
        }

        // Create channe if Android version >= 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every run; on Android 8.0 and above the builder is later
            // switched to this same id, so notifications land in this high-importance channel
            // rather than the random id given to the builder's constructor.
            String channelId = "Lornevo";        // The id of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, "Lornevo", importance);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Log.i(TAG, "show notification! time: " + System.currentTimeMillis());
        String title = params.getExtras().getString("title");
        String message = params.getExtras().getString("message");
        String bigPicture = params.getExtras().getString("bigPicture");
        int typeNotification = params.getExtras().getInt("type");
        // The colors are longs cast to int below, which keeps their low 32 bits as an ARGB value;
        // for example 4294901760 (0xFFFF0000) becomes -65536, opaque red.
        long colorTitle = params.getExtras().getLong("colorTitle");
        // The priority read next falls back to PRIORITY_DEFAULT when the key is absent;
        // MessageService.scheduleJob never stores it, so its jobs get the default.
        long colorText = params.getExtras().getLong("colorText");

        // Get Integer priority from JobParams
        int priority = params.getExtras().getInt("priority", Notification.PRIORITY_DEFAULT);

        // Create Remote View objects for big/small notification view
        // and apply custom values
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        // The custom layouts are attached to the builder only in the non-zero type branch after a
        // picture loads; in every other case the standard title and text are shown.
        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.custom_notification_small);

        // Set title, text, color text, color title
        expandedView.setTextViewText(R.id.title, title);
        expandedView.setTextColor(R.id.title, (int)colorTitle);
        collapsedView.setTextViewText(R.id.title, title);
        collapsedView.setTextColor(R.id.title, (int)colorTitle);

        expandedView.setTextViewText(R.id.text, message);
        expandedView.setTextColor(R.id.text, (int)colorText);
        collapsedView.setTextViewText(R.id.text, message);
        collapsedView.setTextColor(R.id.text, (int)colorText);

        // Set default sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Log.i(TAG, "title: " + title + " message: " + message);

        Log.i(TAG, "AggressiveJobService showNotification Color title: " + colorTitle + " Color text: " + colorText
            + " Color title (int): " + (int)colorTitle + " Color text (int): " + (int)colorText);

        Intent resultIntent = new Intent();
        resultIntent.setComponent(new ComponentName(getPackageName(), "com.amazoninapp.MainActivity"));
        // Explicit intent to MainActivity in this package; tapping opens it, and auto cancel then
        // removes the notification.
        PendingIntent intent = PendingIntent.getActivity(this, 0, resultIntent,  PendingIntent.FLAG_IMMUTABLE);

        // Set icons
        int smallIconResId;
        // From Lollipop on, the transparent launcher variant is the small icon; older versions use
        // the full launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconResId = R.mipmap.ic_launcher_transperent;
        } else {
            smallIconResId = R.mipmap.ic_launcher;
        }

        // nextInt(10000000) yields 0 to 9999999, so id runs from 1 to 10000000; it is the notify
        // id and, as text, the suffix of the constructor's channel id.
        int id = new Random().nextInt(10000000) + 1;
        String mTag = String.valueOf(id);

        // Create simple notification builder
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this, "abs" + mTag)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(soundUri)
                .setSmallIcon(smallIconResId)
                .setContentIntent(intent)
                .setPriority(priority)
                .setAutoCancel(true);

        // Set notification channel if Android version >= 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            noBuilder.setChannelId("Lornevo");
        }

        // Set big picture
        if (bigPicture != null) {
            Bitmap bitmap = null;
            // Check big picture PATH
            if (bigPicture.length() >0) {
                File bigPictureFile;
                try {
                    // The file is the cache copy written by MessageService.scheduleJob; it is
                    // decoded and then deleted, so each image serves one notification. A missing
                    // or unreadable file raises an IOException that is only logged, leaving bitmap
                    // null and the notification without a picture.
                    bigPictureFile = new File(bigPicture);
                    // Create bitmap from file
                    FileInputStream bigPictureStream = new FileInputStream(bigPictureFile);
                    bitmap = BitmapFactory.decodeStream(bigPictureStream);
                    bigPictureStream.close();
                    // Remove file after creating bitmap
                    try {
                        // A failed delete is only logged; the notification is still posted.
                        if (bigPictureFile.delete()) {
                            Log.d(TAG, "bigPictureFile: " + bigPictureFile.getName() + " is deleted!");
                        } else {
                            Log.d(TAG, "bigPictureFile: Delete operation is failed!");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "bigPictureFile: Exception " + e);
                    }
                } catch (IOException e1) {
                    Log.e(TAG, "bigPictureFile: FileNotFoundException " + e1);
                }

                // Null here covers both a failed read and data BitmapFactory could not decode.
                if (bitmap != null) {
                    // Create Big Picture Style
                    final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap);    // Apply BigPicture.bigPicture

                    // Show Text notification under big picture
                    bigPictureStyle.setSummaryText(message);

                    // Type 0 uses the system big picture style with the message as summary; any
                    // other value puts the bitmap and the launcher icon into both custom layouts.
                    if (typeNotification == 0){
                        // Set Big Picture Style to builder
                        noBuilder.setStyle(bigPictureStyle);
                        // true to remove notification when user taps on it.
                        noBuilder.setAutoCancel(true);
                    } else {
                        // Set bitmap for expanded view
                        expandedView.setImageViewBitmap(R.id.image_pic, bitmap);
                        // Set app icon for expanded notification view
                        expandedView.setImageViewResource(R.id.image_app, R.mipmap.ic_launcher);

                        // Set bitmap for small view
                        collapsedView.setImageViewBitmap(R.id.image_pic, bitmap);
                        // Set app icon for small notification view
                        collapsedView.setImageViewResource(R.id.image_app, R.mipmap.ic_launcher);

                        // Set custom notification view
                        noBuilder.setCustomContentView ( collapsedView );
                        noBuilder.setCustomBigContentView ( expandedView );
                    }

                    Log.d(TAG, "bigPictureFile: SUCCESS! " + bitmap.getAllocationByteCount() + " bytes");
                } else {
                    Log.d(TAG, "bigPictureFile: loading error (bitmap == null)");
                }
            } else {
                Log.d(TAG, "bigPictureFile: no file name (lenght == 0)");
            }
        } else {
            Log.d(TAG, "bigPictureFile: no file name");
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an id already shown replaces that notification.
        notificationManager.notify(id, noBuilder.build());

        // Releases the job without rescheduling once the notification is posted.
        jobFinished(params, false);
    }
}
