// Stand-in for Facebook Audience Network (com.facebook.ads, not served by a reachable registry; an ad service is not rebuilt).
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    private static final List<String> testDevices = new ArrayList<>();

    public static void addTestDevices(List<String> deviceIds) {
        testDevices.addAll(deviceIds);
    }
}
