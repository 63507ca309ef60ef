// The engine's native side (see NativeCalls): records the s3eFacebookAudienceNetwork callbacks.
package com.cytelor.marmalade.engine;

import com.lornevo.extensions.s3eFacebookAudienceNetwork.s3eFacebookAudienceNetwork;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces s3eFacebookAudienceNetwork's method under Robolectric; its real body never runs.
 */
@Implements(s3eFacebookAudienceNetwork.class)
public class ShadowS3eFacebookAudienceNetwork {
    @Implementation
    protected void s3eFacebookAudienceNetworkCompleteCallback(int callbackType, boolean isRewarded) { NativeCalls.record("s3eFacebookAudienceNetworkCompleteCallback", callbackType, isRewarded); }
}
