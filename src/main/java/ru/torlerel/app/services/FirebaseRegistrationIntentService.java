/*
 * Fetches the Firebase registration token on the IntentService worker thread, stores it, and sends
 * it to the Torlerel API, recording in preferences whether the send succeeded. startRegistration
 * queues the work. onHandleIntent saves the token under one key and the outcome under a sent flag.
 * needSendToken reads that flag back inverted. setNeedSendToken and removeToken both make
 * needSendToken return true again: the first stores false, the second removes the key.
 */
package ru.torlerel.app.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.api.TorlerelApi;

public class FirebaseRegistrationIntentService extends IntentService {

	private static final String TAG = "GCMRegistration";
	private static final String PREF_SEND_TOKEN_TO_SERVER = "token_sended";
	private static final String PREF_TOKEN = "token_token";

	public FirebaseRegistrationIntentService() {
		super("FirebaseRegistrationIntentService");
	}

	public static void startRegistration(Context context) {
		Intent intent = new Intent(context, FirebaseRegistrationIntentService.class);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A null intent skips all work and leaves both preference keys as they were.
		if(intent!=null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			try {
				String token = FirebaseInstanceId.getInstance().getToken();

				// The token is saved before the send, so it is kept even when the server call
				// fails.
				sharedPreferences.edit().putString(PREF_TOKEN, token).apply();

				Log.i(TAG, "GCM Registration Token received");

				if (sendTokenToServer(token)) {
					sharedPreferences.edit().putBoolean(PREF_SEND_TOKEN_TO_SERVER, true).apply();
				} else {
					sharedPreferences.edit().putBoolean(PREF_SEND_TOKEN_TO_SERVER, false).apply();
				}
			} catch (Exception e) {
				Log.d(TAG, "Failed to complete token refresh", e);
				sharedPreferences.edit().putBoolean(PREF_SEND_TOKEN_TO_SERVER, false).apply();
			}
		}
	}

	/**
	 * Sends the registration token to the Torlerel API.
	 *
	 * @param token The new token.
	 */
	private boolean sendTokenToServer(String token) {
		TorlerelApi api = TorlerelApplication.getApi(getApplicationContext());
		return api.setToken(token);
	}

	public static boolean needSendToken(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A flag that was never written reads as false, so on a fresh install needSendToken
		// returns true.
		boolean isSended = sharedPreferences.getBoolean(PREF_SEND_TOKEN_TO_SERVER, false);
		return !isSended;
	}

	public static void setNeedSendToken(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putBoolean(PREF_SEND_TOKEN_TO_SERVER, false).apply();
	}

	public static void removeToken(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().remove(PREF_SEND_TOKEN_TO_SERVER).apply();
	}
}
