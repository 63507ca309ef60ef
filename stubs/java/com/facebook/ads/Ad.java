// Stand-in for Facebook Audience Network (com.facebook.ads, not served by a reachable registry; an ad service is not rebuilt).
package com.facebook.ads;

public interface Ad {
    void destroy();
}
