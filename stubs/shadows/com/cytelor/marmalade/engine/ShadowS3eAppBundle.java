// The engine's native side (see NativeCalls): records the s3eAppBundle callbacks.
package com.cytelor.marmalade.engine;

import com.lornevo.extensions.s3eAppBundle.s3eAppBundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric these replace s3eAppBundle's instance methods, so calls reach only
 * NativeCalls.
 */
@Implements(s3eAppBundle.class)
public class ShadowS3eAppBundle {
    @Implementation
    protected void native_onDownloadCompleteCallback(String moduleName) { NativeCalls.record("native_onDownloadCompleteCallback", moduleName); }

    @Implementation
    protected void native_onDownloadUpdate(String moduleName, int totalBytesToDownload, int bytesDownloaded) { NativeCalls.record("native_onDownloadUpdate", moduleName, totalBytesToDownload, bytesDownloaded); }

    @Implementation
    protected void native_onResponseCallback(String moduleName, int respCode, String respCodeStr) { NativeCalls.record("native_onResponseCallback", moduleName, respCode, respCodeStr); }
}
