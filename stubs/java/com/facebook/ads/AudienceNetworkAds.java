// Stand-in for Facebook Audience Network (com.facebook.ads, not served by a reachable registry; an ad service is not rebuilt).
// Initializes the SDK once per app, while the device is online, and answers on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AudienceNetworkAds {
    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    private static final Set<Context> initialized = Collections.newSetFromMap(new WeakHashMap<>());

    public static boolean isInitialized(Context context) {
        return initialized.contains(context.getApplicationContext());
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder(context.getApplicationContext());
    }

    public static class InitSettingsBuilder {
        private final Context context;
        private InitListener listener;

        InitSettingsBuilder(Context context) {
            this.context = context;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            new Handler(Looper.getMainLooper()).post(() -> {
                // the SDK asks Facebook's servers for its settings: it cannot start while the device is offline
                NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
                boolean success = network != null && network.isConnected();
                if (success) {
                    initialized.add(context);
                }
                if (listener != null) {
                    listener.onInitialized(new InitResult() {
                        @Override
                        public boolean isSuccess() {
                            return success;
                        }

                        @Override
                        public String getMessage() {
                            return success ? "Audience Network SDK initialized for " + context.getPackageName() : "No network connection";
                        }
                    });
                }
            });
        }
    }
}
