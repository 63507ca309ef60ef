// The engine's native side (see NativeCalls): records the s3eFirebase callbacks.
package com.cytelor.marmalade.engine;

import com.lornevo.extensions.s3eFirebase.s3eFirebase;
import com.lornevo.extensions.s3eFirebase.s3eFirebaseMessageAttribute;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric these replace s3eFirebase's methods, so only NativeCalls sees each call.
 */
@Implements(s3eFirebase.class)
public class ShadowS3eFirebase {
    @Implementation
    protected void s3eFirebaseTokenRecievedCallback(String token) { NativeCalls.record("s3eFirebaseTokenRecievedCallback", token); }

    @Implementation
    protected void s3eFirebaseDataPayloadReceivedCallback(s3eFirebaseMessageAttribute[] attributes, int attributesNum) { NativeCalls.record("s3eFirebaseDataPayloadReceivedCallback", attributes, attributesNum); }
}
