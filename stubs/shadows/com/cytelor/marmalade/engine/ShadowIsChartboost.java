// The engine's native side (see NativeCalls): records the IsChartboost callbacks.
package com.cytelor.marmalade.engine;

import com.evrerio.IsChartboost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric these bodies replace the native methods; no C++ runs.
 */
@Implements(IsChartboost.class)
public class ShadowIsChartboost {
    @Implementation
    protected void IsChartboostLocationStateChanged(int state, String location, String errorMessage) { NativeCalls.record("IsChartboostLocationStateChanged", state, location, errorMessage); }

    @Implementation
    protected void IsChartboostInitCompleteCallback(int result) { NativeCalls.record("IsChartboostInitCompleteCallback", result); }
}
