/*
 * Bridges Firebase analytics, messaging topics, tokens and dynamic links to native code through an
 * activity listener. On activity create it stores itself in sInstance, initializes FirebaseApp and
 * analytics once (guarded by a static flag), and snapshots the launch intent's extras into a
 * static payload. Resume repeats the snapshot and then checks dynamic links. Native code calls
 * s3eFirebaseStartMessaging to register a local broadcast receiver, notify the messaging service
 * and deliver the stored payload; later broadcasts become attribute arrays passed to the native
 * data callback. Topic, event and dynamic link calls retry initialization while the flag is false.
 */
package com.lornevo.extensions.s3eFirebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.viewer.ActivityListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cytelor.marmalade.LoaderAPI;

public class s3eFirebase extends ActivityListener
{
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Static so the state is shared across listener instances; only initializeFirebaseApp writes
	 * it, and every Firebase-dependent method reads it.
	 */
	public static boolean firebaseInitialized = false;

	/**
	 * Gate for setUserToken: stays false until native code calls s3eFirebaseIsInitialized or
	 * s3eFirebaseGetUserToken.
	 */
	private boolean mCanUseCallback = false;
	/**
	 * Set by s3eFirebaseDisableAnalytics; when true, a later initialization does not turn
	 * collection back on.
	 */
	private boolean mAnalyticsDisabled = false;
	
	private static final String TAG = "s3eFirebase";

	/**
	 * Null until onActivityCreate runs, so callers of getInstance must handle null.
	 */
	public static s3eFirebase sInstance = null;
	private Uri intentUriData = null;

	public static s3eFirebase getInstance() {
		return sInstance;
	}

	@Override
	public void onActivityDestroy()
	{
	}

	@Override
	public void onActivityWillDestroy()
	{
	}

	@Override
	public void onActivityWillStop()
	{
	}


	@Override
	public void onActivityCreate(Bundle savedInstanceState)
	{
		Log.d("s3eFirebase", "Firebase Cloud Messaging!");
		sInstance = this;
		
		// Initialization runs before the intent snapshot, which fills the static payload that
		// s3eFirebaseStartMessaging delivers later.
		configureFirebase();
		initializeFirebaseApp();
		checkApplicationParams();
	}

	@Override
	public void onActivityStop()
	{

	}

	@Override
	public void onActivityPause()
	{
	
	}

	@Override
	public void onActivityResume()
	{
		Log.d("s3eFirebase", "onActivityResume() begin");
		// Re-reads the activity intent, replacing the payload and intentUriData; checkDynamycLinks
		// reads intentUriData, so these two calls must stay in this order.
		checkApplicationParams();
		checkDynamycLinks();
		Log.d("s3eFirebase", "onActivityResume() end");
	}

	public int s3eFirebaseIsInitialized()
	{		
		// Side effect: from now on setUserToken forwards tokens to native code.
		mCanUseCallback = true;
		Log.d(TAG, "s3eFirebaseIsInitialized : " + (firebaseInitialized?"true":"false"));
		return firebaseInitialized ? 1 : 0;
	}

	private void registerDataBroadcastReceiver()
	{
		Log.d(TAG, "registerDataBroadcastReceiver : broadcast id: " + s3eFirebaseConstants.FCM_DATA_BROADCAST_ID);
		// Uses the application context's local broadcast manager, so only in-process broadcasts
		// with this action reach DataBroadcastReceiver; unregistering must use the same manager.
		LocalBroadcastManager.getInstance(LoaderAPI.getActivity().getApplicationContext()).registerReceiver(DataBroadcastReceiver, new IntentFilter(s3eFirebaseConstants.FCM_DATA_BROADCAST_ID));
		// tell the messaging service, if it is running, that we are ready to read data
		s3eFirebaseMessagingService fbMsgSrv = s3eFirebaseMessagingService.getInstance();
		// The receiver stays registered even when the service is not running, so later broadcasts
		// still arrive.
		if (fbMsgSrv == null)
		{
			Log.d(TAG, "Can't get s3eFirebaseMessagingService!!!");
			return;
		}

		fbMsgSrv.s3eFirebaseReadyRead();
	}

	private void unregisterDataBroadcastReceiver()
	{
		Log.d(TAG, "unregisterDataBroadcastReceiver");
		LocalBroadcastManager.getInstance(LoaderAPI.getActivity().getApplicationContext()).unregisterReceiver(DataBroadcastReceiver);
	}

	public void configureFirebase()
	{
		Log.d(TAG, "configureFirebase()");
	}
	
	public void initializeFirebaseApp()
	{
		// Once a run succeeds, later calls return at once; after a failure the flag stays false
		// and the next caller retries.
		if (firebaseInitialized)
		{
			Log.d(TAG, "FirebaseApp is initialized!");
			return;
		}

		try
		{
			Log.d(TAG, "Trying to init FirebaseApp");
			FirebaseApp.initializeApp(LoaderAPI.getActivity().getApplicationContext());
			
			Log.d(TAG, "Trying to getInstance of FirebaseAnalytics");
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoaderAPI.getActivity().getApplicationContext());
			
			if (mFirebaseAnalytics == null)
			{
				Log.d(TAG, "mFirebaseAnalytics is NULL!!!");
				Log.d(TAG, "FirebaseAnalyticsApp initialization is failed!");
				firebaseInitialized = false; 
			}
			else
			{
				// Collection is enabled on every successful initialization unless native code
				// disabled it first.
				if(!mAnalyticsDisabled)
				{
					FirebaseAnalytics.getInstance(LoaderAPI.getActivity().getApplicationContext()).setAnalyticsCollectionEnabled(true);
				}
				Log.d(TAG, "FirebaseAnalyticsApp was successfully initialized!");
				firebaseInitialized = true; 
			}
		}
		catch(Exception e)
		{
			// SDK exceptions leave the flag false instead of reaching the activity callback.
			firebaseInitialized = false; 
			Log.e(TAG, "FirebaseAnalyticsApp initialization is failed!", e);
		}

		Log.d(TAG, "FirebaseApp was successfully initialized!");
	}

	public void s3eFirebaseDisableAnalytics()
	{
        Log.d(TAG, "s3eFirebaseDisableAnalytics started");
        // Recorded first so a later initializeFirebaseApp does not re-enable collection.
        mAnalyticsDisabled = true;
        FirebaseAnalytics.getInstance(LoaderAPI.getActivity().getApplicationContext()).setAnalyticsCollectionEnabled(false);	
	}
	
	public void s3eFirebaseStartMessaging()
	{
		Log.d(TAG, "s3eFirebaseStartMessaging");
		registerDataBroadcastReceiver();

		// The payload is not cleared after delivery, so each call delivers it again until the next
		// intent snapshot replaces or discards it.
		if (intentDataPayload != null)
		{
			Log.d(TAG, "s3eFirebaseStartMessaging intentDataPayload != null intentDataPayloadSize = " + intentDataPayloadSize);
			onDataPayloadReceived(intentDataPayload, intentDataPayloadSize);
		}
		else
		{
			Log.d(TAG, "s3eFirebaseStartMessaging intentDataPayload == null");
		}
	}

	public void s3eFirebaseUnregisterDataBroadcast()
	{
		Log.d(TAG, "s3eFirebaseUnregisterDataBroadcast!");
		unregisterDataBroadcastReceiver();
	}

	public void s3eFirebaseSubscribeToTopic(String topicName)
	{
		Log.d(TAG, "Subscribing to topic : [" + topicName + "]");
		// If the lazy retry also fails, the request is only logged and dropped.
		if (!firebaseInitialized)
		{
			initializeFirebaseApp();
		}

		if (firebaseInitialized)
		{
			FirebaseMessaging.getInstance().subscribeToTopic(topicName);
		}
		else
		{
			Log.e(TAG, "s3eFirebaseSubscribeToTopic - FirebaseApp isn't initialized!");
		}
	}

	public void s3eFirebaseUnsubscribeFromTopic(String topicName)
	{
		Log.d(TAG, "Unsubscribing from topic : [" + topicName + "]");
		// Follows the same retry-then-drop rule as subscribing.
		if (!firebaseInitialized)
		{
			initializeFirebaseApp();
		}

		if (firebaseInitialized)
		{
			FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
		}
		else
		{
			Log.e(TAG, "s3eFirebaseUnsubscribeFromTopic - FirebaseApp isn't initialized!");
		}
	}

	public void s3eFirebaseAnalyticsSendEvent(s3eFirebaseAnalyticsEvent event)
	{
		Log.d(TAG, "s3eFirebaseAnalyticsSendEvent - Sending event " + event.eventName);

		if (!firebaseInitialized)
		{
			initializeFirebaseApp();
		}
		
		try
		{
			// The instance is fetched again on every send instead of relying on the field set
			// during initialization.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoaderAPI.getActivity().getApplicationContext());   

			if (firebaseInitialized)
			{
				Bundle logEventData = new Bundle();
				// Only the first attributesNum slots are copied, each as a string parameter; a
				// repeated name keeps its last value in the bundle.
				for (int i = 0; i < event.attributesNum; i++)
				{
					logEventData.putString(event.attributes[i].name, event.attributes[i].value);
					Log.d(TAG, "s3eFirebaseAnalyticsSendEvent >> attribute: name " + event.attributes[i].name + " || value " + event.attributes[i].value);
				}

				mFirebaseAnalytics.logEvent(event.eventName, logEventData);
				Log.d(TAG, "s3eFirebaseAnalyticsSendEvent - event sended success!");
			}
			else
			{
				Log.e(TAG, "s3eFirebaseAnalyticsSendEvent - FirebaseAnalyticsApp isn't initialized!");
			}
		}
		catch(Exception e)
		{
			// SDK exceptions, or a null attribute slot below attributesNum, are logged here and
			// never reach the caller.
			Log.e(TAG, "s3eFirebaseAnalyticsSendEvent is failed to send event!", e);
		}		
	}

	// forwards a new token to native code once callbacks are allowed
	public void setUserToken(String token)
	{
		Log.d(TAG, "Got new UserToken: " + token);
		// Tokens that arrive before native code signals readiness are dropped, not queued.
		if (mCanUseCallback)
			s3eFirebaseTokenRecievedCallback(token);
	}

	public void s3eFirebaseUpdateAPNSToken(String token)
	{

	}

	public String s3eFirebaseGetUserToken()
	{
		// The empty string is returned if the token lookup throws.
		String refreshedToken = "";
		// Asking for the token also enables forwarding of later token updates through
		// setUserToken.
		mCanUseCallback = true;

		Log.d(TAG, "s3eFirebaseGetUserToken!");
		try
		{
			refreshedToken = FirebaseInstanceId.getInstance().getToken();
			Log.d(TAG, "Refreshed token: " + refreshedToken);
		}
		catch(Exception e)
		{
			Log.d(TAG, "s3eFirebaseGetUserToken failed!", e);
		}

		return refreshedToken;
	}

	// called from activity create and resume
	private void checkApplicationParams()
	{
		Log.d(TAG, "checkApplicationParams() begin");
		Intent intent = LoaderAPI.getActivity().getIntent();
		String extra;
		Bundle bundle;
		boolean ok = false;

		// Without extras, the previous static payload is left untouched.
		if (intent.getExtras() != null)
		{
			Log.d(TAG, "got extras!");

			// Each key fills one slot. For example, extras {DYNAMIC_LINK_DATA, "msg"} give size 2,
			// with slots (DYNAMIC_LINK_DATA, "") and ("msg", its string), and ok becomes true
			// because of "msg".
			intentDataPayloadSize = intent.getExtras().keySet().size();
			intentDataPayload = new s3eFirebaseMessageAttribute[intentDataPayloadSize];
			Log.d(TAG, "intentDataPayloadSize = " + intentDataPayloadSize);
			int i = 0;
			for (String key : intent.getExtras().keySet())
			{
				// Case-insensitive match; the bytes are logged as concatenated decimal values, and
				// this key's stored value is the empty string.
				if (key.compareToIgnoreCase("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA") == 0) {
					Log.d(TAG, "Got key: com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
					byte[] data = intent.getExtras().getByteArray(key);
					extra = new String();
					for (byte p : data)
					{
						extra += p;
					}
					Log.d(TAG, "> Value: " + extra );
					extra = "";
				}
				else if (key.compareToIgnoreCase("com.google.android.gms.appinvite.REFERRAL_BUNDLE") == 0) {
					Log.d(TAG, "Got key: com.google.android.gms.appinvite.REFERRAL_BUNDLE");
					// Referral entries are only logged; this key is stored with an empty value.
					bundle = intent.getExtras().getBundle(key);
					extra = new String();
					for (String subKey : bundle.keySet())
					{
						String subElements = bundle.getString(subKey);
						Log.d(TAG, "> SubKey: " + subKey + "  > SubValue: " + subElements);
					}
				}
				else {
					// Any other key is read as a string and marks the payload for delivery; a
					// non-string extra reads as null.
					extra = intent.getExtras().getString(key);
					Log.d(TAG, "Key: " + key + " Value: " + extra);
					ok = true;
				}

				s3eFirebaseMessageAttribute element = new s3eFirebaseMessageAttribute();
				element.key = (key != null ? key : "(null)");
				element.value = extra;
				intentDataPayload[i] = element;
				i++;
			}

			// A payload holding only link or referral keys is discarded; intentDataPayloadSize
			// still holds the key count.
			if (!ok)
			{
				Log.d(TAG, "intentDataPayload ok = false");
				intentDataPayload = null;
			}
			else
				Log.d(TAG, "intentDataPayload ok = true");
		}
		else
		{
			Log.d(TAG, "onResume :: no extras!");
		}

		// check if application was started by deeplink from firebase
		intentUriData = null;
		try
		{
			intentUriData = intent.getData();
			Log.d(TAG, "Intent data: " + intentUriData);
		}
		catch(Exception e)
		{
			Log.d(TAG, "Failed to get intend data", e);
		}


		Log.d(TAG, "checkApplicationParams() end");
	}

	/**
	 * Written by checkApplicationParams and read by s3eFirebaseStartMessaging.
	 */
	static s3eFirebaseMessageAttribute[] intentDataPayload = null;
	static int intentDataPayloadSize = 0;

	private void onDataPayloadReceived(s3eFirebaseMessageAttribute[] data, int dataSize)
	{
		Log.d(TAG, "onDataPayloadReceived : sending s3eFirebaseDataPayloadReceivedCallback with data size " + dataSize);

		// For both callers, dataSize equals data.length.
		for (int dbgIdx = 0; dbgIdx < data.length; dbgIdx++)
			Log.d(TAG, "onDataPayloadReceived : element [" + dbgIdx + "] key = " + data[dbgIdx].key + " ; value = " + data[dbgIdx].value);

		s3eFirebaseDataPayloadReceivedCallback(data, dataSize);
	}

	// broadcast receiver to catch data payload from firebase service
	private BroadcastReceiver DataBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d(TAG, "DataBroadcastReceiver : onReceive!");
			
			// Each extra becomes one attribute; a non-string value is passed on as null.
			Bundle b = intent.getExtras();
			if (b != null)
			{
				int size = b.keySet().size();
				s3eFirebaseMessageAttribute[] data = new s3eFirebaseMessageAttribute[size];
				int idx = 0;
				for (String key : b.keySet())
				{
					String value = b.getString(key);
					Log.d(TAG, "Data block: " + key + " : " + value);
					s3eFirebaseMessageAttribute element = new s3eFirebaseMessageAttribute();
					element.key = key;
					element.value = value;
					data[idx] = element;
					idx++;
				}
				
				onDataPayloadReceived(data, size);
			}
			else
			{
				Log.d(TAG, "DataBroadcastReceiver : onReceive : got null bundle!!");
			}
		}
	};

	private void checkDynamycLinks()
	{
		Log.d(TAG, "checkDynamycLinks() begin");

		if (!firebaseInitialized)
		{
			initializeFirebaseApp();
		}

		// Dynamic link lookup needs Firebase, so it is skipped until initialization succeeds.
		if (!firebaseInitialized)
		{
			Log.d(TAG, "checkDynamycLinks() firebase not initialized!");
			return;
		}

		try
		{
			Intent intent = LoaderAPI.getActivity().getIntent();

			if (intent == null)
			{
				Log.d(TAG, "intent is null, skipped");
				return;
			}
			
			// Only intents carrying a data URI, as recorded by checkApplicationParams, go to the
			// dynamic link lookup.
			if (intentUriData == null)
			{
				Log.d(TAG, "intentUriData is null, skipped");
				return;
			}

			// The result arrives asynchronously to activity-scoped listeners, and the resolved
			// link is only logged, not passed to native code.
			FirebaseDynamicLinks.getInstance()
					.getDynamicLink(intent)
					.addOnSuccessListener(LoaderAPI.getActivity(), new OnSuccessListener<PendingDynamicLinkData>()
					{
						@Override
						public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData)
						{
							Uri deepLink = null;
							if (pendingDynamicLinkData != null)
							{
								deepLink = pendingDynamicLinkData.getLink();
							}

							if (deepLink != null)
							{
								Log.d(TAG, "getDynamicLink: link :: " + deepLink);
							}
							else
							{
								Log.d(TAG, "getDynamicLink: no link found");
							}
						}
					})
					.addOnFailureListener(LoaderAPI.getActivity(), new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							Log.w(TAG, "getDynamicLink:onFailure", e);
						}
					});
		}
		catch(Exception ex)
		{
			Log.d(TAG, "getDynamicLink:fuckedup", ex);
		}

		Log.d(TAG, "checkDynamycLinks() end");
	}

	/**
	 * Implemented in native code and reached only through setUserToken once forwarding is enabled.
	 */
	public native void s3eFirebaseTokenRecievedCallback(String token);
	/**
	 * The element count is passed alongside the array.
	 */
	public native void s3eFirebaseDataPayloadReceivedCallback(s3eFirebaseMessageAttribute[] attributes, int attributesNum);
}
