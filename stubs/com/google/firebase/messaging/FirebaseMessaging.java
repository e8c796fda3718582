/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (no Play services or Google servers
 * here): a topic subscription finishes at once, successful when the topic name is valid.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return new Task<>(topic != null && topic.matches("[a-zA-Z0-9-_.~%]{1,900}"));
    }
}
