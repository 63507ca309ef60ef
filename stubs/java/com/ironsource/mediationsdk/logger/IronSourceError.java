// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk, not served by a reachable registry; an ad service is not rebuilt).
package com.ironsource.mediationsdk.logger;

/**
 * Holds only a message, unlike IronSource's IronSourceError, which also carries an error code.
 */
public class IronSourceError {
    private final String errorMessage;

    public IronSourceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
