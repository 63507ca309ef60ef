// The engine's native side (see NativeCalls): records the s3eNotifications callbacks.
package com.cytelor.marmalade.engine;

import com.lornevo.extensions.s3eNotifications.s3eNotifications;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(s3eNotifications.class)
public class ShadowS3eNotifications {
    @Implementation
    protected void s3eNotificationsAppWasLaunchedWithCallback(String message) { NativeCalls.record("s3eNotificationsAppWasLaunchedWithCallback", message); }
}
