// Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob, not served by a reachable registry):
// the adapter that serves the Google Mobile Ads stand-in's ads; its class names the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
