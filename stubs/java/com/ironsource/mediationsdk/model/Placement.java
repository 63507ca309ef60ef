// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk, not served by a reachable registry; an ad service is not rebuilt).
package com.ironsource.mediationsdk.model;

/**
 * Has no getters, unlike IronSource's Placement, which returns its name and reward.
 */
public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }
}
