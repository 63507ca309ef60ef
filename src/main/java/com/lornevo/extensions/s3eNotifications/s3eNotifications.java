/*
 * Connects a native app to Android local notifications. Notifications are scheduled through
 * MessageService, and a list of scheduled tasks is kept in memory and mirrored to a binary file in
 * the app's cache directory. The constructor loads that file and drops expired tasks, each
 * successful create appends a task and rewrites the file, and erase removes either the matching
 * tasks or all of them. The launch type and the last event data are static state shared by every
 * instance; onNewIntent and s3eNotificationsGetLaunchNotification pass that event data to the
 * native callback. Construction needs LoaderAPI.getActivity() to return an activity already.
 */
package com.lornevo.extensions.s3eNotifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lornevo.viewer.ActivityListener;
import com.cytelor.marmalade.LoaderAPI;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class s3eNotifications extends ActivityListener
{
	/**
	 * Set by the constructor when the SDK is below Lollipop; it makes creation do nothing, makes
	 * the schedule size report 0, and sends every erase call down the clear-all path.
	 */
	private static boolean isUnsupported = false;
	public static s3eNotifications sInstance;
	/**
	 * Holds the eventData of the most recently created notification, not one value per
	 * notification, so the callback gets that value whichever notification opened the app.
	 */
	private static String lastEventData = "no_data";
	/**
	 * Starts as S3E_NOTIFICATIONS_LAUNCH_NONE; onNewIntent switches it to
	 * S3E_NOTIFICATIONS_LAUNCH_LOCAL and nothing shown resets it.
	 */
	private static int launchType = 3;

	private static int S3E_NOTIFICATIONS_LAUNCH_LOCAL = 1;
	private static int S3E_NOTIFICATIONS_LAUNCH_REMOTE = 2;
	private static int S3E_NOTIFICATIONS_LAUNCH_NONE = 3;
	/**
	 * Filled lazily by messageService(); read that method rather than this field directly.
	 */
	public static MessageService messageService;
	
	// schedule types
	private static int RECURRENCE_NONE = 0;
	private static int RECURRENCE_DAY = 1;
	private static int RECURRENCE_WEEK = 2;
	private static int RECURRENCE_MONTH = 3;
	private static int RECURRENCE_YEAR = 4;
	
	private static String TAG = "s3eNotifications";
	private static String serializedSchaduledTasksFName = "scheduledNotTask.ser";
	/**
	 * Written as the first int of the tasks file; a different value on read leaves the task list
	 * empty, so a change to the record layout needs a new value here.
	 */
	public final int CurFileVer = 1000000; //File version

	/**
	 * Created by readScheduledTasks in the constructor, so it is non-null after construction;
	 * entries stay in creation order.
	 */
	private ArrayList<ScheduledTask> scheduledTasks;
	
	private final File serializedSchaduledTasksPath;

	/**
	 * In-memory and on-disk record of one created notification; timeStamp is the caller's fireDate
	 * in seconds and notificID is derived from it.
	 */
	private class ScheduledTask
	{
		public String message;
		public String title;
		public long timeStamp;
		public int notificID;
		public String bigPicture; // just file name
		public int notificationType;
		public long colorTitle;
		public long colorText;
	}

	/**
	 * The path must be set before readScheduledTasks runs; clearOldScheduledTasks edits only the
	 * list, so expired records stay in the file until the next save.
	 */
	public s3eNotifications() 
	{
		serializedSchaduledTasksPath = new File(LoaderAPI.getActivity().getApplicationContext().getCacheDir(), serializedSchaduledTasksFName);
		readScheduledTasks();
		clearOldScheduledTasks();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			isUnsupported = true;
		}
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) 
	{
		Log.d(TAG, "onActivityCreate");
		sInstance = this;
	}	

	@Override
    protected void onNewIntent(Intent intent) 
    {
		if(intent.getExtras() != null)
		{
            try
            {
                // getMethod finds the public native callback declared at the end of the class; if
                // the lookup throws, the method returns without changing launchType.
                s3eNotifications.class.getMethod("s3eNotificationsAppWasLaunchedWithCallback", String.class);
                Log.i(TAG, "onNewIntent() method exists");
            }
            catch (Exception e)
            {
                Log.i(TAG, "onNewIntent() method does not exist");
                return;
            }

            Log.i(TAG, "onNewIntent() extras were founded");
            // This value persists, so every later call to s3eNotificationsGetLaunchNotification
            // sends the callback again.
            launchType = S3E_NOTIFICATIONS_LAUNCH_LOCAL;
            s3eNotificationsAppWasLaunchedWithCallback(lastEventData);
        } else {
			Log.i(TAG, "onNewIntent() no extras");
		}
    }
	
	// ---------------------------------------------------------------------
	// &&&&&&&&&&&&&&&&&&&&&&&&&& API METHODS &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&
	// ---------------------------------------------------------------------
	
	public int s3eNotificationsGetLaunchNotification()
	{
		Log.d(TAG, "s3eNotificationsGetLaunchNotification start");

                // Each call with a launch type other than NONE invokes the native callback with
                // lastEventData, so a caller can receive the same data more than once.
                if (launchType != S3E_NOTIFICATIONS_LAUNCH_NONE){
                    s3eNotificationsAppWasLaunchedWithCallback(lastEventData);
                }

		return launchType;
	}

	public void s3eNotificationsSetUserDocumentsDir(String path)
	{

	}

	/**
	 * Returns true for both the local and remote launch types; only NONE gives false.
	 */
	private boolean s3eAppStartedWithNotification()
	{
		if (launchType == S3E_NOTIFICATIONS_LAUNCH_NONE)
		{
            Log.d(TAG, "app was launched without notification!");
            return false;
		}
        else
        {
            Log.d(TAG, "app was launched by notification!");
            return true;
        }
	}

	public int s3eNotificationsGetScheduleSize()
	{
		Log.d(TAG, "s3eNotificationsGetScheduleSize start");
        // Returns 0 without creating or touching MessageService.
        if (isUnsupported){
            return 0;
        }

        return messageService().scheduledNotificationsSize();
	}

    /**
     * When no global MessageService instance exists, builds and configures one and keeps it in the
     * field; otherwise, if the field is still null, it adopts the global instance.
     */
    public MessageService messageService(){
        if(MessageService.getInstance() == null)
        {
            messageService = new MessageService();
            messageService.configure();
        }
        if (messageService == null) {
            messageService = MessageService.getInstance();
        }

        return messageService;
    }

	/**
	 * Calls straight through on the caller's thread, whatever the name of the callee suggests.
	 */
	public void s3eNotificationsCreate(String notificationTitle, String notification, String eventData, long fireDate, int notificationSound, String bigPictureFileName, int notificationType, long colorTitleLong, long colorTextLong)
	{
        Log.i(TAG, "s3eNotifications s3eNotificationsCreate NO THREAD Color title: " + colorTitleLong +
                " Color text: " + colorTextLong + " Color title (int): " + (int)colorTitleLong + " Color text (int): " + (int)colorTextLong);
        s3eNotificationsCreateOnOSThread(notificationTitle, notification, eventData, fireDate, notificationSound, bigPictureFileName, notificationType, colorTitleLong, colorTextLong);
	}

	public void s3eNotificationsCreateOnOSThread(String notificationTitle, String notification, String eventData, long fireDate, int notificationSound, String bigPictureFileName, int notificationType, long colorTitleLong, long colorTextLong)
	{
		Log.d(TAG, "s3eNotificationsCreate() start");
        if (Build.MANUFACTURER.equals("Amazon"))
        {
            Log.d(TAG, "push notifications disabled on amazon devices, ignoring local notification");
            return;
        }
        if (isUnsupported)
        {
            Log.d(TAG, "unsupported version of android: " + Build.VERSION.SDK_INT + " (min. required: " + Build.VERSION_CODES.LOLLIPOP + ")");
            return;
        }

        // fireDate is an absolute time in seconds, so zero or negative values are rejected
        // together with null texts.
        if(notification == null || fireDate <= 0 || notificationTitle == null)
        {
            Log.d(TAG, "cannot set local notification, not enough params");
            return;
        }

		// Converts to a delay in milliseconds from now; e.g. fireDate 1800000000 gives
		// 1800000000000 minus the current epoch milliseconds, and past times give a negative value
		// and are rejected below.
		Long firedate = fireDate * 1000 - System.currentTimeMillis();

		if(firedate < 0)
		{
			Log.d(TAG, "firedate older than current time");
			return ;
		}

        // The ID is the last nine decimal digits of fireDate, e.g. 1712345678 gives 712345678, so
        // notifications created for the same second get the same ID.
        int notificationID = (int) (fireDate % 1000000000);
		Log.i(TAG, "create notification! time: " + System.currentTimeMillis() + " timeout: " + firedate );

        NotificationData nd = new NotificationData();
        nd.title = notificationTitle;
        nd.message = notification;
        nd.firedate = firedate;
        nd.notificationId = notificationID;
        nd.bigPictureFile = bigPictureFileName;
        nd.notificationType = notificationType;
        nd.colorTitle = colorTitleLong;
        nd.colorText = colorTextLong;

        Log.i(TAG, "s3eNotifications s3eNotificationsCreateOnOSThread Color title: " + colorTitleLong +
                " Color text: " + colorTextLong + " Color title (int): " + (int)colorTitleLong + " Color text (int): " + (int)colorTextLong);

        messageService().createNotification(nd);
		Log.d(TAG, "s3eNotificationsCreate() eventData: " + eventData);

		// Overwrites the shared value, so only the newest notification's data survives.
		lastEventData = eventData;

		ScheduledTask task = new ScheduledTask();
		task.message = notification;
		task.title = notificationTitle;
		task.timeStamp = fireDate;
		task.notificID = notificationID;
		task.bigPicture = bigPictureFileName;
		task.notificationType = notificationType;
        task.colorTitle = colorTitleLong;
        task.colorText = colorTextLong;
		// The whole file is rewritten after each append, so the file matches the list after every
		// successful create.
		scheduledTasks.add(task);
		saveScheduledTasks();
	}

	/**
	 * Returns 0 on success and 1 when the context or notification manager is null or when no task
	 * matched the given title and message.
	 */
	public int s3eNotificationsErase(String notificationTitle, String notification)
	{
		Context appContext = LoaderAPI.getActivity().getApplicationContext();
		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (appContext == null || notificationManager == null)
		{
            Log.d(TAG, "ERROR: appContext == null || notificationManager == null");
			return 1;
		}
		
		Log.d(TAG, "s3eNotificationsErase start scheduledTasks = " + scheduledTasks.size());

        //Remove specific scheduled alarm and notification
        if(notificationTitle != null && !isUnsupported)
        {
            boolean messageFounded = false;
            //remove alarm
            for( int i = 0;  i < scheduledTasks.size(); i++ )
            {
                // A task matches only when both title and message are equal; a null message never
                // matches.
                if(scheduledTasks.get(i).title.equals(notificationTitle) && scheduledTasks.get(i).message.equals(notification))
                {
                    Log.d(TAG, "cancel task! title: " + scheduledTasks.get(i).title + " message: " + scheduledTasks.get(i).message);
                    messageService().cancelNotification(scheduledTasks.get(i).notificID);
                    scheduledTasks.remove(i);
                    messageFounded = true;
                    // Stepping back re-examines the slot the removal shifted into, so adjacent
                    // duplicates are all cancelled.
                    --i;
                }

            }
            saveScheduledTasks();

            if (messageFounded != true)
            {
                Log.d(TAG, "error! task with title:" + notificationTitle + " and message: " + notification + " not found");
                // When nothing matched, only the big-picture files tied to the hash of the message
                // text are passed for removal, and 1 is returned.
                messageService().bigPictureFilesRemover(MessageService.hashCode(notification));
                return 1;
            }

            saveScheduledTasks();
            return 0;
        }

        //Remove all scheduled alarms and notification if reached this point
        if (isUnsupported)
            Log.d(TAG, "unsupported version of system, so clear all tasks and all notifications");
        else
            Log.d(TAG, "notificationTitle == null, so clear all tasks and all notifications");

        //Cancel scheduled alarms
        if (scheduledTasks.size() > 0)
        {
            // The alarms are cancelled only on supported systems, but the list is cleared in both
            // cases.
            if (!isUnsupported)
            {
                messageService().cancelAllNotifications();
            }
            //Clear scheduled alarms array
            while (scheduledTasks.size() > 0)
            {
                Log.d(TAG, "removing tasks! left: " + scheduledTasks.size());
                scheduledTasks.remove(0);
            }

            //Update file with cleared scheduled alarms array
            saveScheduledTasks();
        }
        //Remove notifications if reached this point
        notificationManager.cancelAll();

		//Update file with cleared scheduled alarms array if reached this point
		saveScheduledTasks();

        // The clear-all path always reports success, even when the list was already empty.
        return 0;
	}
				
	public void s3eNotificationsTerminate()
	{
		// Rewrites the tasks file from the current list, so expired entries dropped in memory at
		// construction also leave the file.
		saveScheduledTasks();
	}
	
	/**
	 * Only logs; no badge is set.
	 */
	public void s3eNotificationsSetAppBadge(short badger)
	{
		Log.d(TAG, "s3eNotificationsSetAppBadge start");
	}
	//-------------
	
	private void readScheduledTasks()
	{
		Log.d(TAG, "readScheduledTasks start");

		// The list is reset before the file is opened, so a missing or unreadable file leaves an
		// empty list.
		scheduledTasks = new ArrayList<ScheduledTask>();
		try (DataInputStream input = new DataInputStream(new FileInputStream(serializedSchaduledTasksPath)))
		{

			//Чтение версии файла
			if(input.available() == 0)
				return;

			// An empty file or a different version leaves the list empty.
			int FileVer = input.readInt();
			if(FileVer != CurFileVer)
				return;

			// Fields are read in the same order saveScheduledTasks writes them; a truncated file
			// raises an IOException that is caught, keeping the tasks read up to that point.
			int count = input.readInt();
			for(int i = 0; i < count; i++)
			{
				ScheduledTask task = new ScheduledTask();
				task.message = input.readUTF();
				task.title = input.readUTF();
				task.timeStamp = input.readLong();
				task.notificID = input.readInt();
				task.bigPicture = input.readUTF();
				task.notificationType = input.readInt();
				task.colorTitle = input.readLong();
                task.colorText = input.readLong();
				scheduledTasks.add(task);
			}
		} catch (FileNotFoundException e) {
			Log.d(TAG, "readScheduledTasks FileNotFoundException " + serializedSchaduledTasksPath.getPath());
		} catch (IOException e) {
			Log.d(TAG, "readScheduledTasks IOException " + e.getMessage());
		}
		Log.d(TAG, "readScheduledTasks read from file count = " + scheduledTasks.size());
	}
	
	private void saveScheduledTasks()
	{
		Log.d(TAG, "saveScheduledTasks " + scheduledTasks.size());
		// FileOutputStream truncates the file, so each save replaces the whole contents with the
		// current list.
		try (DataOutputStream output = new DataOutputStream(new FileOutputStream(serializedSchaduledTasksPath)))
		{

			output.writeInt(CurFileVer); //Set version of file

			output.writeInt(scheduledTasks.size());
			for(int i = 0; i < scheduledTasks.size(); i++)
			{
				ScheduledTask task = scheduledTasks.get(i);
				output.writeUTF(task.message);
				output.writeUTF(task.title);
				output.writeLong(task.timeStamp);
				output.writeInt(task.notificID);
				output.writeUTF(task.bigPicture);
				output.writeInt(task.notificationType);
                output.writeLong(task.colorTitle);
                output.writeLong(task.colorText);
			}
			
		} catch (FileNotFoundException e) {
			Log.d(TAG, "saveScheduledTasks FileNotFoundException " + serializedSchaduledTasksPath.getPath());
		} catch (IOException e) {
			Log.d(TAG, "saveScheduledTasks IOException " + e.getMessage());
		}
		Log.d(TAG, "saveScheduledTasks count = " + scheduledTasks.size());
	
	}

	private void clearOldScheduledTasks()
	{
		// timeStamp is in seconds and is scaled to milliseconds for the comparison, e.g.
		// 1700000000 becomes 1700000000000.
		long currentTime = Calendar.getInstance().getTimeInMillis();
		int count = 0;
		
		for(int i = 0; i < scheduledTasks.size(); i++)
		{
			if(scheduledTasks.get(i).timeStamp * 1000 < currentTime)
			{
				scheduledTasks.remove(i);
				count++;
				// Steps back after removal so the element shifted into this index is also checked.
				--i;
			}
		}
		if(count > 0)
            Log.d(TAG, "clearOldScheduledTasks count = " + count);
	}
	/**
	 * Implemented in the native library; called from onNewIntent and
	 * s3eNotificationsGetLaunchNotification with lastEventData.
	 */
	public native  void s3eNotificationsAppWasLaunchedWithCallback(String message);
}
