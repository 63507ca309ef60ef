/*
 * Shared string constants: an identifier for broadcasting message data payloads, plus the id and
 * display name of a default notification channel.
 */
package com.lornevo.extensions.s3eFirebase;

public class s3eFirebaseConstants
{
	public static final String FCM_DATA_BROADCAST_ID = "com.lornevo.s3eFirebase.FCMDataBroadcast"; // used to transfer data payload from s3eFirebaseService
	public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "default_notification_channel_id";
	public static final String DEFAULT_NOTIFICATION_CHANNEL_NAME = "default_notification_channel_name";
}
