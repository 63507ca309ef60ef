/*
 * Holds an analytics event name and up to 25 name-value attributes, with a null after the last,
 * for s3eFirebaseAnalyticsSendEvent.
 */
package com.lornevo.extensions.s3eFirebase;

public class s3eFirebaseAnalyticsEvent
{
	public final int S3E_FIREBASEANALYTICS_MAX_ATRIBUTES = 25;
	String eventName;
	int attributesNum;
	s3eFirebaseAnalyticsAttribute[] attributes = new s3eFirebaseAnalyticsAttribute[S3E_FIREBASEANALYTICS_MAX_ATRIBUTES + 1];
	
	public void addAttribute(s3eFirebaseAnalyticsAttribute a)
	{
		attributes[attributesNum++] = a;
		attributes[attributesNum] = null;
	}
}
