package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Messaging's service (Firebase Messaging is served only in AndroidX-based
 * versions, and this app uses the support libraries). There is no Firebase connection here:
 * onMessageReceived is called by whoever delivers a RemoteMessage.
 */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
