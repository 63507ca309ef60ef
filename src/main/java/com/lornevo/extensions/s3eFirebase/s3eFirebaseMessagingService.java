/*
 * Receives Firebase Cloud Messaging pushes, turns them into local notifications and passes any
 * other payload to the app. onMessageReceived splits the data payload into notification fields and
 * user data. It may first fetch or copy a big picture, then hands the fields to sendNotification.
 * On API 21 and up that schedules a JobScheduler job carrying the fields as extras; on older
 * releases it posts the notification itself. User data is broadcast when s3eFirebase.getInstance()
 * is non-null, and otherwise queued on this instance until s3eFirebaseReadyRead is called.
 */
package com.lornevo.extensions.s3eFirebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.extensions.s3eNotifications.AggressiveJobService;
import com.amazoninapp.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class s3eFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String TAG = "s3eFirebaseMsgService";

	/**
	 * Returns the instance stored by onCreate, or null before the service has been created.
	 */
	public static s3eFirebaseMessagingService getInstance()
	{
		return sInstance;
	}
	
	public static s3eFirebaseMessagingService sInstance;
	
	// pending data, that we need to send
	private List<Map<String,String>> m_pendingData = new ArrayList<Map<String,String>>();
	
	/**
	 * Set in onCreate; broadcastDataToApp uses it on API 21 and up, so it must exist before any
	 * message is handled.
	 */
	private LocalBroadcastManager dataBroadcaster;
	
	@Override
	public void onCreate()
	{
		// Publishing the instance lets outside code reach s3eFirebaseReadyRead to flush queued
		// user data.
		sInstance = this;
		dataBroadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Log.d(TAG, "onMessageReceived : From: " + remoteMessage.getFrom());

		boolean isRemote = false;
		RemoteMessage.Notification native_notification = remoteMessage.getNotification();
		// A push counts as a native notification only when its notification part has both a
		// non-empty title and a non-empty body; a title alone leaves isRemote false.
		if (native_notification != null && !TextUtils.isEmpty(native_notification.getTitle()) && !TextUtils.isEmpty(native_notification.getBody()))
		{
			// we have a native message!
			Log.d(TAG, "Have native body!");
			Log.d(TAG, "Native title: " + native_notification.getTitle());
			Log.d(TAG, "Native message: " + native_notification.getBody());
			isRemote = true;
		}

		//Check if message contains a data payload
		if (remoteMessage.getData().size() > 0 || isRemote)
		{
			// Entered when the data payload has entries or a native notification was found; in the
			// latter case the map may be empty, so both split maps stay empty and an empty
			// user-data broadcast still follows.
			Map<String,String> msgData = remoteMessage.getData();
			Log.d(TAG, "Message Notification is empty but got data!");
			for (String key :msgData.keySet()) {
				Log.d(TAG, "Key: " + key +" | Value: " + msgData.get(key));
			}
			
			Map<String,String> notification = new HashMap<String, String>();
			HashMap<String,String> userData = new HashMap<String, String>();
			// For example {eventName:"Hi", eventMessage:"Go", level:"3"} yields notification
			// {eventName, eventMessage} and userData {level}.
			splitNotificationData(msgData,notification,userData);
			// A data notification needs both eventName and eventMessage and is skipped when a
			// native notification is present, so one push leads to one notification at most.
			if(notification.containsKey("eventName") && notification.containsKey("eventMessage") && isRemote==false)
			{
				Log.d(TAG, "Processing like data notification");
				// The big picture is handled only on API 21 and up; below that the fields go
				// straight to sendNotification, whose direct path ignores eventBigPicture.
				if (notification.containsKey("eventBigPicture") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				{
					if(URLUtil.isNetworkUrl(notification.get("eventBigPicture")))
					{
						Log.d(TAG, "eventBigPicture is network url, starting background download " + notification.get("eventBigPicture"));
						// The download runs on a background thread and the task's onPostExecute
						// calls sendNotification. onMessageReceived carries on without waiting, so
						// the user-data broadcast may happen before the notification is sent.
						new PrepareNotificationTask().execute(notification);
					} else
					{
						Log.d(TAG, "eventBigPicture is (probably) asset's image, trying to unpack to cache " + notification.get("eventBigPicture"));
						// Values that are not network URLs are treated as asset paths and copied
						// to external cache so the job gets a file path; a null result falls back
						// to posting directly with sendNotificationBySelf.
						String image = loadImageFromAssets(notification.get("eventBigPicture"));
						if(image == null || TextUtils.isEmpty(image))
						{
							Log.d(TAG,"Failed to load eventBigPicture from assets! Sending default push!");
							sendNotificationBySelf(notification);
						} else 
						{
							Log.d(TAG,"New eventBigPicture path: " + image);
							notification.remove("eventBigPicture");
							// Replaces the asset name with the copied file's absolute path before
							// scheduling.
							notification.put("eventBigPicture", image);
							sendNotification(notification);
						}
					}
				}
				else
				{
					sendNotification(notification);
				}
			}

			if (isRemote)
			{
				Log.d(TAG, "Processing like native notification");
				// The native title and body become eventName and eventMessage with type 0. Data
				// keys such as eventTime are not copied, so this notification is timed from the
				// current clock.
				Map<String, String> notification_copy = new HashMap<>();
				notification_copy.put("eventName", native_notification.getTitle());
				notification_copy.put("eventMessage", native_notification.getBody());
				notification_copy.put("eventType", "0");
				sendNotification(notification_copy);
			}
			// Runs for both kinds of push, after any notification work has started.
			broadcastDataToApp(userData);
		} else
		{
			Log.d(TAG, "Message Notification is fully empty!!!");
		}
	}

	@Override
	public void onDeletedMessages() 
	{
		Log.d(TAG, "onDeletedMessages()");
	}

	@Override
    public void onNewToken(String token)
	{
		Log.d(TAG, "onNewToken() :: Refreshed token: " + token);
		// The token is passed on only if s3eFirebase already has an instance; otherwise the
		// refresh is only logged.
		if (s3eFirebase.getInstance() != null) s3eFirebase.getInstance().setUserToken(token);
    }
	
	// notification process methods
	
	private void sendNotification(Map<String,String> data)
	{
		Log.d(TAG, "sendNotification() started!");
		Log.d(TAG, "sendNotification() EventName: ["+data.get("eventName")+"] : EventMessage: ["+data.get("eventMessage")+"]");

		// JobScheduler exists from API 21, so older releases post the notification directly.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			sendNotificationBySelf(data);
		} else
		{
			sendNotificationByService(data);
		}
	}
	

	private void sendNotificationByService(Map<String,String> data)
	{
		Log.d(TAG, "sendNotificationByService() begin");
		
		// get scheduled time
		Long timeStamp = data.containsKey("eventTime") ? Long.parseLong( data.get("eventTime")) : (System.currentTimeMillis()/1000);
		// eventTime is in seconds since the epoch; one second is added, so eventTime 3000000005
		// becomes 3000000006.
		timeStamp += 1; // 1 sec ahead
		
		// generate jobID for job
		int notification_id = (int)(timeStamp % 1000000000L);
		
		// The id keeps the last nine decimal digits so it fits in an int: 3000000006 % 1000000000
		// = 6. A job or notification with the same id replaces the earlier one.
		Log.d(TAG, "sendNotificationByService() timeStamp : " + timeStamp);
		Log.d(TAG, "sendNotificationByService() notificationId : " + notification_id);
		
		// alarm at scheduled time
		ComponentName compName = new ComponentName(this.getApplicationContext(), AggressiveJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(notification_id,compName);
        // The delay converts seconds back to milliseconds. With timeStamp 100 and a clock of 95000
        // ms it is 5000 ms, and the deadline is 35000 ms. A past eventTime gives a negative delay,
        // which is clamped to 0.
        Long delay = timeStamp*1000 - System.currentTimeMillis(); // gen delay time to delay by now
        if(delay < 0)
        {
        	delay = 0L; // if delay < 0, set zero, its emediately notif
        }
        builder.setMinimumLatency(delay);
        builder.setOverrideDeadline(delay+TimeUnit.SECONDS.toMillis(30)); // 30 seconds after min time
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false); // we don't care if the device is charging or not
        
        // apply data to params
        PersistableBundle pb = new PersistableBundle();
        pb.putString("title",data.get("eventName"));
        pb.putString("message", data.get("eventMessage"));
        // eventType and eventPriority must parse as decimal ints and default to 0 and 2; a
        // non-numeric value throws NumberFormatException out of onMessageReceived.
        pb.putInt("type", Integer.parseInt(data.containsKey("eventType") ? data.get("eventType") : "0" ));
        pb.putString("bigPicture", data.get("eventBigPicture"));
        // Long.decode accepts 0x-prefixed hex. The default decodes to 4294967295, which fits in a
        // long but not in an int, so colors are stored as longs.
        pb.putLong("colorTitle", data.containsKey("eventTitleColor") ? Long.decode(data.get("eventTitleColor")) : Long.decode("0xFFFFFFFF"));
        pb.putLong("colorText", data.containsKey("eventTextColor") ? Long.decode(data.get("eventTextColor")) : Long.decode("0xFFFFFFFF"));
        pb.putInt("priority", Integer.parseInt(data.containsKey("eventPriority") ? data.get("eventPriority") : "2"));
        builder.setExtras(pb);
        
        
        // get instance of jobScheduler and schedule the job for AggressiveJobService
        JobScheduler jobScheduler = (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
        
        // The job is submitted until the pending-job count differs from the count before
        // scheduling, with at most ten attempts. schedule returns RESULT_SUCCESS (1) or
        // RESULT_FAILURE (0), and the result is only logged.
        int beginJobs = jobScheduler.getAllPendingJobs().size();
        for(int i = 0; beginJobs == jobScheduler.getAllPendingJobs().size() && i < 10; i++ )
        {
        	int result = jobScheduler.schedule(builder.build());
        	if(result > 0)
        	{
        		Log.i(TAG, "jobScheduler: RESULT_SUCCESS");
        	} else
        	{
        		Log.e(TAG, "jobScheduler: RESULT_FAILURE");
        	}
        }
        
		Log.d(TAG, "sendNotificationByService() done!");
	}
	
	/**
	 * Posts the notification at once through NotificationManager, below API 21 and as the fallback
	 * when an asset picture cannot be copied. Only title, message and time are used; type,
	 * priority, colors and picture are ignored.
	 */
	private void sendNotificationBySelf(Map<String,String> data)
	{
		Log.d(TAG, "sendNotificationBySelf() begin");
		
		// get scheduled time
		Long timeStamp = data.containsKey("eventTime") ? Long.parseLong( data.get("eventTime")) : (System.currentTimeMillis()/1000);
		timeStamp += 1; // 1 sec ahead
		
		// generate notification id
		int notification_id = (int)(timeStamp % 1000000000L);
		
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        
        // setWhen takes milliseconds, hence the multiplication by 1000. It sets the displayed
        // time; the notification is still posted now.
        @SuppressWarnings("deprecation")
  		android.app.Notification.Builder builder = new android.app.Notification.Builder(
         		getApplicationContext())
        		.setContentTitle(data.get("eventName"))
        		.setContentText(data.get("eventMessage"))
        		.setWhen(timeStamp * 1000)
                .setAutoCancel(true);
        
        android.app.Notification notif = builder.build();	      
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping opens MainActivity, and CLEAR_TOP with SINGLE_TOP reuses an existing instance
		// rather than stacking a new one. Request code 0 and equal intents make every such
		// notification share one PendingIntent.
		notif.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		// Set again on the built object, alongside setAutoCancel, so the notification is dismissed
		// when tapped.
		notif.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notification_id, notif);
		
		Log.d(TAG, "sendNotificationBySelf() done");
	}
	
	/**
	 * Each entry becomes a string extra on an intent whose action is FCM_DATA_BROADCAST_ID. Below
	 * API 21 it goes out as a system-wide broadcast. From API 21 it goes through
	 * LocalBroadcastManager, which reaches only receivers registered in this process.
	 */
	private void broadcastDataToApp(Map<String,String> data)
	{
		Log.d(TAG, "broadcastDataToApp()");
		if(s3eFirebase.getInstance() != null)
		{
			Log.d(TAG, "broadcastDataToApp() : s3eFirebase is real! Broadcasting data!");
			Log.d(TAG, "broadcastDataToApp() : broadcast ID : " + s3eFirebaseConstants.FCM_DATA_BROADCAST_ID);
			Intent intent = new Intent(s3eFirebaseConstants.FCM_DATA_BROADCAST_ID);
			for (String info : data.keySet())
			{
				intent.putExtra(info, data.get(info));
			}
			Log.d(TAG, "broadcastDataToApp() sending " + data.size() + " extra params");
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			{
				Log.d(TAG, "Old broadcast");
				sendBroadcast(intent);
			}else
			{
				dataBroadcaster.sendBroadcast(intent);
			}
		} else
		{
			// save info to pending data and send it later (when we launch app)
			Log.d(TAG, "broadcastDataToApp() : s3eFirebase not real! Saving data to pending list");
			
			// Held only in memory on this service instance, so it is delivered only if
			// s3eFirebaseReadyRead is later called on the same instance.
			m_pendingData.add(data);
			Log.d(TAG, "broadcastDataToApp() : saved panding data witn " + data.size() + " fields");
		}
		Log.d(TAG, "broadcastDataToApp() done!");
	}
	
	// broadcasts all pending data once s3eFirebase is available
	public void s3eFirebaseReadyRead()
	{
		// With s3eFirebase present, each broadcastDataToApp call below sends instead of queueing
		// again.
		Log.d(TAG, "s3eFirebaseReadyRead()");
		if(s3eFirebase.getInstance() != null)
		{
			Log.d(TAG, "s3eFirebaseReadyRead() : s3eFirebase is real! Broadcasting all pending data!");
			// The size is fixed first, and the head is removed after each send, so the list drains
			// in arrival order. With three queued maps, each of the three passes sends element 0
			// and then removes it.
			int ammount = m_pendingData.size();
			for(int i=0;i < ammount;i++)
			{
				// brodcast data
				broadcastDataToApp(m_pendingData.get(0));
				m_pendingData.remove(0);
			}
			Log.d(TAG, "s3eFirebaseReadyRead : Broadcasted " + ammount + " panding messages to s3eFirebase!");
		}else
		{
			Log.d(TAG, "s3eFirebaseReadyRead() : s3eFirebase not real! Wrong call, wtf?!");
		}
	}
	
	/**
	 * Each source entry is routed by key: the eight event keys below go to notification and every
	 * other key to userData. Both target maps are filled in place and the values are unchanged.
	 */
	private void splitNotificationData(Map<String,String> source, Map<String,String> notification, Map<String,String> userData)
	{
		List<String> notificationKeys = new ArrayList<String>();
		notificationKeys.add("eventName");
		notificationKeys.add("eventMessage");
		notificationKeys.add("eventType");
		notificationKeys.add("eventPriority");
		notificationKeys.add("eventTime");
		notificationKeys.add("eventBigPicture");
		notificationKeys.add("eventTitleColor");
		notificationKeys.add("eventTextColor");
		
		for (String key : source.keySet())
		{
			String value = source.get(key);
			if(notificationKeys.contains(key))
			{
				// this is notification's param
				notification.put(key, value);
			} else
			{
				// this is user data
				userData.put(key, value);
			}
		}
	}
	
	/**
	 * Downloads a network big picture on a background thread, saves it as a PNG in the app cache,
	 * and sends the notification on the main thread. The map given to execute is changed in place.
	 */
	private class PrepareNotificationTask extends AsyncTask<Map<String,String>,Void,Map<String,String>> 
	{
		@Override
		protected Map<String,String> doInBackground(Map<String,String>... datas)
		{
			Map<String,String> _data = datas[0];
			Log.d(TAG,"Executing PrepareNotificationTask::doInBackground");
			Bitmap bmImg = null;
			Log.d(TAG, "DEBUG: datas size [" + datas.length + "]");
			Log.d(TAG, "DEBUG: data[0] size [" + _data.keySet().size() + "]");
			for (String key :_data.keySet())
			{
				Log.d(TAG, "DEBUG: data[0] Key: " + key +" | Value: " + _data.get(key));
			}
			
			String bigPictureURL = _data.get("eventBigPicture");
			// The URL is removed first, so if download, decoding or saving fails the notification
			// still goes out without a picture. The key returns only as a local path after a
			// successful save.
			_data.remove("eventBigPicture");

			try
			{
				InputStream in = new URL(bigPictureURL).openConnection().getInputStream();
				// decodeStream returns null for data it cannot decode, and a null bitmap skips
				// saving.
				bmImg = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch (Exception e)
			{
				Log.d(TAG, "Failed to load file "+bigPictureURL,e);
			}

			if(bmImg != null)
			{
				File cacheDir = getApplicationContext().getCacheDir();
				// The name is the package name, an underscore and eventName with spaces turned
				// into underscores, so two pushes with the same eventName write the same cached
				// file.
				File imageFile = new File(cacheDir, getApplicationContext().getPackageName() + "_" + _data.get("eventName").replace(" ","_") + ".png");
				String filename = imageFile.getPath();
				// eventName can contain path separators, so the resolved file must stay inside the
				// cache directory or the image is not saved.
				if (!isInDirectory(imageFile, cacheDir))
				{
					Log.d(TAG, "Failed to save loaded file, path is outside of cache dir: " + filename);
				} else
				{
					Log.d(TAG, "Saving downloaded img as " + filename);
					try (FileOutputStream out = new FileOutputStream(imageFile))
					{
						// PNG is lossless, so the quality argument is ignored by this format.
						bmImg.compress(Bitmap.CompressFormat.PNG, 100, out);
						_data.put("eventBigPicture", filename);
					}
					catch (IOException e)
					{
						Log.d(TAG, "Failed to save loaded file",e);
					}
					catch (Exception e)
					{
						Log.d(TAG, "Failed to save loaded file",e);
					}
				}
			}

			Log.d(TAG,"PrepareNotificationTask done, sending msg");

			return _data;
		}

		@Override
		protected void onPostExecute(Map<String,String> data)
		{
			Log.d(TAG,"Executing PrepareNotificationTask::onPostExecute");
			// Runs on the main thread at API 21 or higher, so this schedules the job with the
			// local picture path when one was saved.
			sendNotification(data);
		}
	}

	/**
	 * Canonical paths resolve "..", symbolic links and redundant separators before comparing. The
	 * appended separator keeps "/data/cache" from matching "/data/cache2/x.png", and an
	 * IOException counts as outside.
	 */
	private boolean isInDirectory(File file, File dir)
	{
		try
		{
			return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Copies an asset into Notifications under the external cache directory and returns the new
	 * path, or null on failure. The name joins the hash code of the asset name with the hash code
	 * of the current millisecond count as text, so copies made at different milliseconds get
	 * separate files.
	 */
	private String loadImageFromAssets(String filename)
	{
		File bigPictureFile = new File(getExternalCacheDir()+"/Notifications/");		
		boolean success = true;
	    if (!bigPictureFile.exists()) 
	    {
	    	try
	    	{
	            bigPictureFile.mkdir();
	        } catch(SecurityException se)
	        {
	        	Log.e(TAG, "bigPictureFile: SecurityException");
	        	return null;
	        }        
	    }
	    if(success)
	    {
	    	long startingNum = System.currentTimeMillis();
	    	String strStartingNum = Long.toString(startingNum);
	    	int id = strStartingNum.hashCode();
	    	strStartingNum = Integer.toString(id);
	    	String numName = Integer.toString(filename.hashCode());
	    	numName = "messageImageHash." + numName + ".unique." + strStartingNum;
	    	String localFilePath = getExternalCacheDir()+"/Notifications/bigPictureFile" + numName + ".png";
	    	// copy the asset image into the cache file
	    	try
	    	{
	    		Log.i(TAG, "bigPictureFile: loading " + filename);
	    		DataInputStream dataInputStream = new DataInputStream(getAssets().open(filename));
	    		int length = dataInputStream.available();            
	    		byte[] imageData = new byte[length];     
	    		dataInputStream.read(imageData);
	    		dataInputStream.close();
	    		Log.i(TAG, "bigPictureFile: saving " + localFilePath);
	    		File file = new File(localFilePath);
	    		FileOutputStream file_stream = new FileOutputStream(file);

	    		file_stream.write(imageData);		
	    		file_stream.close();
	    		return localFilePath;
			} catch (FileNotFoundException e)
			{
				// A missing asset is logged, then falls through to the null return after the try.
				Log.e(TAG, "bigPictureFile: FileNotFoundException " + e);
			}
			catch (IOException e)
			{
				Log.e(TAG, "bigPictureFile: IOException " + e);
				return null;
			}	
	    }
	    return null;
	}
}
