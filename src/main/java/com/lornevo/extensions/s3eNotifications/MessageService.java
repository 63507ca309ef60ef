/*
 * Schedules, counts and cancels notification jobs that AggressiveJobService runs, and manages
 * cached copies of their images. A caller creates an instance, which becomes the static instance,
 * and calls configure to set the job component before createNotification. scheduleJob copies the
 * image asset into the external cache's Notifications folder and stores that path in the job
 * extras. Cancelling removes the matching jobs and deletes the cached files whose names contain
 * the job id.
 */
package com.lornevo.extensions.s3eNotifications;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;

import com.cytelor.marmalade.LoaderAPI;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class MessageService {
    /**
     * Set by the most recent constructor call; null until an instance exists.
     */
    public static MessageService instance;
    public static MessageService getInstance () {
        return instance;
    }

    public MessageService() {
        instance = this;
    }

    private Intent aggressiveJobServiceIntent;
    /**
     * Assigned only by configure and used by scheduleJob as the job's target, so configure has to
     * run before any notification is created.
     */
    private ComponentName serviceComponent;
    private static final String TAG = "s3eNotifications [MessageService]";

    public static int hashCode(String input) {
        return input.hashCode();
    }

    /**
     * An id of 0 deletes every file in the folder; any other id deletes files whose name contains
     * its decimal digits anywhere, a plain substring test over the whole name, hash and timestamp
     * included. Any exception, such as a missing activity or folder listing, is logged, not
     * thrown.
     */
    public void bigPictureFilesRemover(int bigPictureId){
        Log.d(TAG, "bigPictureFile: Delete file that contains " + bigPictureId);

        File bigPictureDir;
        try {
            bigPictureDir = new File(LoaderAPI.getActivity().getExternalCacheDir() + "/Notifications/");

            if (!bigPictureDir.exists()) {
                Log.d(TAG, "bigPictureFile: No cache dir!");
                return;
            }
            for ( File bigPictureFile : bigPictureDir.listFiles() ) {
                String bigPictureFilename = bigPictureFile.getName();
                if (bigPictureId == 0 ||  bigPictureFilename.contains(Integer.toString(bigPictureId))){
                    if (bigPictureFile.delete()) {
                        Log.d(TAG, "bigPictureFile: " + bigPictureFile.getName() + " is deleted!");
                    } else {
                        Log.d(TAG, "bigPictureFile: Delete operation is failed!");
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "bigPictureFile: Exception " + e);
        }
    }

    /**
     * Starts AggressiveJobService as a plain service and keeps the component name that jobs are
     * built with.
     */
    public void configure(){
        aggressiveJobServiceIntent = new Intent(LoaderAPI.getActivity().getApplicationContext(), AggressiveJobService.class);
        LoaderAPI.getActivity().getApplicationContext().startService(aggressiveJobServiceIntent);

        serviceComponent = new ComponentName(LoaderAPI.getActivity().getApplicationContext(), AggressiveJobService.class);
    }

    public int scheduledNotificationsSize(){
        JobScheduler tempScheduler = (JobScheduler) LoaderAPI.getActivity().getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Counts every pending job this app has with JobScheduler, not only those made here.
        return tempScheduler.getAllPendingJobs().size();
    }

    public void createNotification(NotificationData data){
        scheduleJob(data);
    }

    public void cancelNotification(int id){
        JobScheduler mScheduler = (JobScheduler) LoaderAPI.getActivity().getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mScheduler.cancel(id);

        // Because the id goes straight to the remover, cancelNotification(0) deletes every cached
        // picture.
        bigPictureFilesRemover(id);
    }

    public void cancelAllNotifications(){
        JobScheduler mScheduler = (JobScheduler) LoaderAPI.getActivity().getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mScheduler.cancelAll();

        bigPictureFilesRemover(0);
    }

    private void scheduleJob(NotificationData notificationData) {
        int id = notificationData.notificationId;

        Log.d(TAG, "scheduling job! id: " + id);
        JobInfo.Builder builder = new JobInfo.Builder(id, serviceComponent);
        // firedate is a delay in milliseconds; the deadline adds 30 seconds, so a firedate of 5000
        // lets the job run between 5 and 35 seconds after scheduling.
        builder.setMinimumLatency(notificationData.firedate); // wait at least in ms
        // Set the deadline (in ms) for the job to be started.
        // The constraints must be satisfied until this time for execution to begin.
        builder.setOverrideDeadline(notificationData.firedate + TimeUnit.SECONDS.toMillis(30));
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false);


        // Extras
        PersistableBundle extras = new PersistableBundle();

        extras.putString("title",notificationData.title);
        extras.putString("message",notificationData.message);
        extras.putInt("type",notificationData.notificationType);
        extras.putLong("colorTitle",notificationData.colorTitle);
        extras.putLong("colorText",notificationData.colorText);

        // Create directory for Big picture temp images
        File bigPictureDir = new File(LoaderAPI.getActivity().getExternalCacheDir() + "/Notifications/");
        boolean success = bigPictureDir.exists();

        if(!bigPictureDir.exists()) {
            try{
                bigPictureDir.mkdir();
                success = true;
            } catch (SecurityException e) {
                success = false;
                Log.e(TAG, "bigPictureFile: SecurityException");
            }
        }

        if (success) {
            // UniqueId based on current timestamp
            String uniqueId = Long.toString(System.currentTimeMillis());
            // Keeps six digits of the millisecond clock and drops the last one; for 1234567890123
            // the length is 13 and substring(6, 12) gives 789012.
            uniqueId = uniqueId.substring ( uniqueId.length() - 7, uniqueId.length() - 1 );

            // Generate file name suffix for big picture file (Contains jobId, message hash, unique Id)
            String bigPictureFileSuffix = ".jobId." + Integer.toString(id) + ".messageHash." + Integer.toString(hashCode(notificationData.message)) + ".unique." + uniqueId;

            // The name follows bigPictureFile.jobId.<id>.messageHash.<hash>.unique.<digits>.png,
            // which lets bigPictureFilesRemover find it by job id.
            String bigPictureFilePath = LoaderAPI.getActivity().getExternalCacheDir() + "/Notifications/bigPictureFile" + bigPictureFileSuffix + ".png";
            try {
                Log.i(TAG, "bigPictureFile: loading " + notificationData.bigPictureFile);
                // Loading image from assets
                InputStream input = LoaderAPI.getActivity().getAssets().open(notificationData.bigPictureFile);
                // The asset named in bigPictureFile is read into memory and written unchanged to
                // the cache path; errors are logged and scheduling goes on.
                DataInputStream is = new DataInputStream(input);
                byte[] imageData = new byte[is.available()];
                is.read(imageData);
                is.close();


                Log.i(TAG, "bigPictureFile: saving " + bigPictureFilePath);
                // Save image to temp directory
                File outputFile = new File(bigPictureFilePath);
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                outputStream.write(imageData);
                outputStream.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "bigPictureFile: FileNotFoundException " + e);
            } catch (IOException e) {
                Log.e(TAG, "bigPictureFile: IOException " + e);
            }

            // The path is stored whenever the folder exists, even if copying failed; the job then
            // finds no readable file and posts without a picture.
            extras.putString("bigPicture", bigPictureFilePath);
        }

        builder.setExtras(extras);

        JobScheduler mScheduler = (JobScheduler) LoaderAPI.getActivity().getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int lastSize = mScheduler.getAllPendingJobs().size();

        // Calls schedule until the pending count differs from the one taken before, at most 10
        // times. With 3 pending jobs, a successful first call makes it 4 and the next pass breaks;
        // if a job with this id is already pending, scheduling replaces it, the count stays 3 and
        // schedule runs all 10 times.
        for (int i = 0; i < 10; ++i){
            // if size not changed
            if (lastSize == mScheduler.getAllPendingJobs().size()) {
                int result = mScheduler.schedule(builder.build());
                // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0).
                if (result > 0) {
                    Log.i(TAG, "jobScheduler: RESULT_SUCCESS");
                } else {
                    Log.e(TAG, "jobScheduler: RESULT_FAILURE");
                }
            } else {
                break;
            }
        }

        Log.i(TAG, "allPendingJobsSize: " + mScheduler.getAllPendingJobs().size());
    }
}
