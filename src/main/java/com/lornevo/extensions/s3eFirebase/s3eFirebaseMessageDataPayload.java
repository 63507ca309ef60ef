/*
 * Holds up to 50 message attributes in the order they were added, with a count and a null slot
 * after the last one.
 */
package com.lornevo.extensions.s3eFirebase;

public class s3eFirebaseMessageDataPayload
{
	public final int S3E_FIREBASE_DATAPAYLOAD_MAX_ATRIBUTES = 50;
	int attributesNum = 0;
	s3eFirebaseMessageAttribute[] attributes = new s3eFirebaseMessageAttribute[S3E_FIREBASE_DATAPAYLOAD_MAX_ATRIBUTES + 1];
	
	public void addAttribute(s3eFirebaseMessageAttribute a)
	{
		attributes[attributesNum++] = a;
		attributes[attributesNum] = null;
	}
}
