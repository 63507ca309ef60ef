// The engine's native side (see NativeCalls): records the s3eAbsSystem callbacks.
package com.cytelor.marmalade.engine;

import com.lornevo.extensions.s3eAbsSystem.s3eAbsSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(s3eAbsSystem.class)
public class ShadowS3eAbsSystem {
    @Implementation
    protected static void s3eAbsSystemEventCallback(int event, String data) { NativeCalls.record("s3eAbsSystemEventCallback", event, data); }
}
