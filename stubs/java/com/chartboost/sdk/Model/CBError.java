// Stand-in for the Chartboost SDK (com.chartboost.sdk, not served by a reachable registry; an ad service is not rebuilt).
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        SESSION_NOT_STARTED,
        NO_AD_FOUND
    }

    public enum CBClickError {
        URI_INVALID
    }
}
