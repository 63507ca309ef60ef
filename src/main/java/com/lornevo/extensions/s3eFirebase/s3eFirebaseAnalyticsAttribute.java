/*
 * One analytics event parameter: a name and its string value.
 */
package com.lornevo.extensions.s3eFirebase;

public class s3eFirebaseAnalyticsAttribute
{
	public String name;
	public String value;
}
