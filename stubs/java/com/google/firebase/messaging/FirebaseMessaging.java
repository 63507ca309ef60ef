// Stand-in for Firebase (com.google.firebase, not served by a reachable registry; its push and analytics services are not rebuilt).
// Keeps the topics the app is subscribed to in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private final SharedPreferences preferences;

    private FirebaseMessaging(FirebaseApp app) {
        preferences = app.getApplicationContext().getSharedPreferences("firebase_messaging", 0);
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance());
    }

    public Set<String> getTopics() {
        return new HashSet<>(preferences.getStringSet("topics", Collections.emptySet()));
    }

    public void subscribeToTopic(String topic) {
        Set<String> topics = getTopics();
        topics.add(topic);
        preferences.edit().putStringSet("topics", topics).apply();
    }

    public void unsubscribeFromTopic(String topic) {
        Set<String> topics = getTopics();
        topics.remove(topic);
        preferences.edit().putStringSet("topics", topics).apply();
    }
}
