// Stand-in for Facebook Audience Network (com.facebook.ads, not served by a reachable registry; an ad service is not rebuilt).
// What the interstitial and the rewarded video share: a load answers for a non-empty placement id, and the
// ad stays loaded until it is shown or destroyed.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd<ListenerT extends AdListener> implements Ad {
    private final String placementId;
    private boolean loaded = false;
    private boolean destroyed = false;
    protected ListenerT listener;

    protected FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    public static class LoadAdConfig<ListenerT> {
        final ListenerT listener;

        LoadAdConfig(ListenerT listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder<ListenerT> {
        private ListenerT listener;

        public LoadConfigBuilder<ListenerT> withAdListener(ListenerT listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig<ListenerT> build() {
            return new LoadAdConfig<>(listener);
        }
    }

    public LoadConfigBuilder<ListenerT> buildLoadAdConfig() {
        return new LoadConfigBuilder<>();
    }

    protected static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void loadAd(LoadAdConfig<ListenerT> config) {
        listener = config.listener;
        post(() -> {
            if (destroyed) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, new AdError("No placement id"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    // @return false when there is no loaded ad to show
    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        loaded = false;
        post(this::play);
        return true;
    }

    // what the user sees, until they close it
    protected abstract void play();

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
