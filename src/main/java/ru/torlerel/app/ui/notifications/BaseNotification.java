/*
 * Posts a status-bar notification built from a push's JSON payload. The constructor keeps the
 * context, the payload and a fallback title resource. show creates the "push" channel on Android O
 * and newer if it is missing, then builds the notification with a tap intent from getIntent, which
 * subclasses can override. The payload's text hash serves both as the notification id and as the
 * PendingIntent request code.
 */
package ru.torlerel.app.ui.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

import ru.torlerel.app.R;
import ru.torlerel.app.ui.activities.MainActivity;

/**
 * A push shown in the status bar. A tap opens MainActivity with the push's JSON as the "data"
 * extra, where its "action" picks the screen.
 */
public class BaseNotification {
    private static final String CHANNEL = "push";

    protected final Context mContext;
    protected final JSONObject mData;
    @StringRes
    private final int mTitle;

    public BaseNotification(Context context, JSONObject data, @StringRes int title) {
        mContext = context;
        mData = data;
        mTitle = title;
    }

    protected Intent getIntent() {
        // NEW_TASK allows the start from a non-activity context. SINGLE_TOP reuses a MainActivity
        // that is already on top instead of stacking a second one.
        return new Intent(mContext, MainActivity.class).putExtra("data", mData.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /** @param sound with the default sound, vibration and light */
    public void show(NotificationManager manager, boolean sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    mContext.getString(R.string.pref_notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Two identical payloads give the same id, so the second replaces the first. Different
        // payloads get different request codes, so FLAG_UPDATE_CURRENT does not overwrite the
        // extras of another notification's intent.
        int id = mData.toString().hashCode();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL)
                .setSmallIcon(R.drawable.ic_cashout_24dp)
                .setContentTitle(mData.optString("title", mContext.getString(mTitle)))
                .setContentText(mData.optString("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, id, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
        if (sound) builder.setDefaults(Notification.DEFAULT_ALL);
        manager.notify(id, builder.build());
    }
}
