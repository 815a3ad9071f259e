/*
 * Receives Firebase push messages and passes each one to the Yandex Metrica push handler. When the
 * notificationsPref setting allows it, the service builds a notification from the message's JSON
 * "data" field through NotificationFactory. It shows that notification with the
 * NotificationManager obtained in onCreate.
 */
package ru.torlerel.app.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yandex.metrica.push.firebase.MetricaMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

import ru.torlerel.app.ui.notifications.BaseNotification;
import ru.torlerel.app.ui.notifications.NotificationFactory;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "GcmListenerService";

	private NotificationManager mNotificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Called when message is received.
	 *
	 * @param message The RemoteMessage that was received.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);
		new MetricaMessagingService().processPush(this, message);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing setting counts as allowed, so notifications are on until the user turns them
		// off.
		boolean notificationAllow = sharedPreferences.getBoolean("notificationsPref", true);

		if(notificationAllow) {
			try {
				String json_data = message.getData().get("data");
				JSONObject data = new JSONObject(json_data);
				// throws if the payload has no action
				data.getString("action");

				BaseNotification notification = NotificationFactory.createNotificationFromJson(this, data);
				notification.show(mNotificationManager, true);

			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
	}
}
