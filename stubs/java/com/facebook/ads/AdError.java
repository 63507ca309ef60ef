// Stand-in for Facebook Audience Network (com.facebook.ads, not served by a reachable registry; an ad service is not rebuilt).
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
