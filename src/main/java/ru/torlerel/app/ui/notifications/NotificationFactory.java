package ru.torlerel.app.ui.notifications;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.torlerel.app.R;

/** Builds the notification of a push from its JSON payload, by its "action". */
public class NotificationFactory {
    public static BaseNotification createNotificationFromJson(Context context, JSONObject data) throws JSONException {
        switch (data.getString("action")) {
            case "cash":
                return new BaseNotification(context, data, R.string.notification_cash);
            default:
                return new BaseNotification(context, data, R.string.app_name);
        }
    }
}
