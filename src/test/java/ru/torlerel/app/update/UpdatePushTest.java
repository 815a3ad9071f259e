/*
 * Covers the app's update check, push handling, the admin API address and the push token, all
 * against the test server. remote puts a value into FirebaseRemoteConfig's defaults for the app to
 * read. The update tests cover the offer dialog, a second check made at once, the cleanup of the
 * downloaded package after a version change, and a download that is refused. The push tests feed
 * JSON to MyFirebaseMessagingService and read the notifications it posts. Logging in must start
 * FirebaseRegistrationIntentService. The test runs that service by hand and waits for the token to
 * be stored.
 */
package ru.torlerel.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.torlerel.app.R;
import ru.torlerel.app.accounts.ServerTestBase;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.services.FirebaseRegistrationIntentService;
import ru.torlerel.app.services.MyFirebaseMessagingService;
import ru.torlerel.app.ui.activities.LoginActivity;
import ru.torlerel.app.ui.activities.MainActivity;
import ru.torlerel.app.ui.activities.UpdateActivity;
import ru.torlerel.app.ui.fragments.histoty.HistoryFragment;
import ru.torlerel.app.utils.RemoteConfig;
import ru.torlerel.testserver.TestServer;

/** Self-update from the remote config, push notifications and the push token, the admin config's API URL. */
public class UpdatePushTest extends ServerTestBase {

    /**
     * Each call passes a one-entry map to setDefaults.
     */
    private static void remote(String key, Object value) {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap(key, value));
    }

    @Test
    public void newerVersionOffersTheUpdateAndAnEqualOneDoesNot() throws Exception {
        ActivityController<MainActivity> main = setup(MainActivity.class, null);
        // Running the main looper lets any dialogs from startup appear before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog before = ShadowDialog.getLatestDialog();
        // Either no dialog was shown, or the dialog shown has no update title.
        assertTrue(before == null || findText(before.getWindow().getDecorView(), app.getString(R.string.title_update)) == null);

        remote(RemoteConfig.Companion.getKEY_UPDATE_VERSION_CODE(), 194);
        // Stopping and then starting the activity brings it back to start, where the new version
        // code must lead to the update dialog.
        main.stop().start();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.title_update)) != null);
    }

    @Test
    public void theUpdateIsOfferedAgainOnlyAfterHalfAnHour() {
        remote(RemoteConfig.Companion.getKEY_UPDATE_VERSION_CODE(), 194);
        assertTrue(UpdateUtils.checkForUpdate(app));
        // The second call, made right after the first, must answer false.
        assertFalse(UpdateUtils.checkForUpdate(app));
    }

    @Test
    public void theStartAfterAnUpdateDeletesTheDownloadedPackage() throws Exception {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // At the start, the stored previous version equals the installed version code.
        assertEquals(installed.versionCode, PreferenceManager.getDefaultSharedPreferences(app).getInt(UpdateUtils.KEY_APP_PREV_VERSION, 0));
        File apk = new File(UpdateUtils.getUpdateFilePath(app));
        assertTrue(apk.createNewFile());
        // After the increment, the installed code differs from the stored one, so appStart must
        // delete the package file.
        installed.versionCode++; // the downloaded package installed
        UpdateUtils.appStart(app);
        assertFalse(apk.exists());
    }

    @Test
    public void updateRefusesADownloadThatIsNotThisApp() throws Exception {
        remote(RemoteConfig.Companion.getKEY_UPDATE_URL(), server.url() + "/img/torlerel.apk");
        UpdateActivity activity = setup(UpdateActivity.class, null).get();
        until(activity::isFinishing);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_network)));
        // The size text ending in "Kb" shows that the file was downloaded before it was refused.
        // The next line checks that it was removed.
        assertTrue(((TextView) activity.findViewById(R.id.textView_size)).getText().toString().endsWith("Kb")); // downloaded
        assertFalse(new File(UpdateUtils.getUpdateFilePath(app)).exists());
    }

    private List<Notification> push(String json) {
        // The service is created as the system would create it. The message carries the JSON under
        // the "data" key.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", json)));
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void cashPushOpensHistory() throws Exception {
        logIn(LOGIN, PASSWORD);
        List<Notification> shown = push("{\"action\":\"cash\",\"message\":\"Paid\"}");
        assertEquals(1, shown.size());
        // The notification's content intent must point at MainActivity. Starting MainActivity with
        // that intent must put HistoryFragment in the container.
        Intent intent = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = setup(MainActivity.class, intent).get();
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HistoryFragment);
    }

    @Test
    public void noNotificationWithNotificationsOff() {
        // With this preference off, the same kind of push must post nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificationsPref", false).commit();
        assertTrue(push("{\"action\":\"cash\"}").isEmpty());
    }

    @Test
    public void adminConfigNamingAnotherApiUrlMovesTheCallsThere() throws Exception {
        // try-with-resources closes the second server when the test ends.
        try (TestServer admin = new TestServer().start()) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_DEV_API_URL", admin.url()).commit();
            TorlerelApi api = api();
            Object call = api.getCall();
            // The test waits until the API has taken the new base URL and built a new call object.
            until(() -> admin.url().equals(api.getBaseUrl()) && api.getCall() != call);
            assertEquals(admin.url(), PreferenceManager.getDefaultSharedPreferences(app).getString("KEY_API_URL", null));
            assertEquals(Integer.valueOf(0), api.getCall().recoverPassword("phone", "77011234567").error.err_code);
            assertNotNull(admin.lastSms(LOGIN));
            // The password recovery must reach the second server only: it records an SMS for LOGIN
            // and the first server records none.
            assertNull(server.lastSms(LOGIN));
        }
    }

    @Test
    public void loginSendsThePushToken() throws Exception {
        LoginActivity.startLogin(app);
        // startLogin only records the intent. The test takes that intent back from the shadow and
        // creates the activity from it.
        LoginActivity login = setup(LoginActivity.class, shadowOf(app).getNextStartedActivity()).get();
        ((EditText) login.findViewById(R.id.editText_login)).setText(LOGIN);
        ((EditText) login.findViewById(R.id.editText_password)).setText(PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        until(login::isFinishing);

        Intent started = null;
        // Drains every service started so far and keeps the last intent aimed at
        // FirebaseRegistrationIntentService.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(FirebaseRegistrationIntentService.class.getName())) started = i;
        assertNotNull(started);
        // An intent service does not run by itself here, so the test creates it and delivers the
        // command.
        Robolectric.buildIntentService(FirebaseRegistrationIntentService.class, started).create().startCommand(0, 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The test waits for the token_sended flag. The stored token must then equal
        // FirebaseInstanceId's token.
        until(() -> prefs.getBoolean("token_sended", false));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("token_token", null));
    }
}
