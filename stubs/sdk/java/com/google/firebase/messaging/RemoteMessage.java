package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase Messaging's RemoteMessage (Firebase Messaging is served only in
 * AndroidX-based versions, and this app uses the support libraries): the push's data payload.
 */
public class RemoteMessage {
    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
