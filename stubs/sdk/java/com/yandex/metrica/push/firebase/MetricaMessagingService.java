package com.yandex.metrica.push.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Stand-in for Yandex Metrica Push's Firebase service (the push SDK is not served): the app hands
 * it every push; without the push SDK it only logs the payload.
 */
public class MetricaMessagingService {
    public void processPush(Context context, RemoteMessage message) {
        Log.d("MetricaPush", String.valueOf(message.getData()));
    }
}
