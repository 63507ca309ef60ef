/*
 * A plain mutable key/value string pair; both public fields start null.
 */
package com.lornevo.extensions.s3eFirebase;

public class s3eFirebaseMessageAttribute
{
	public String key;
	public String value;
}
