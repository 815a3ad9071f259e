package ru.torlerel.app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.File;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.utils.RemoteConfig;

public class UpdateUtils {

    /**
     * 30 minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    private static final long UPDATE_INTERVAL   = 1000 * 60 * 30;
    private static final String KEY_LAST_UPDATE_ATTEMPT = "update_last_atempt";
    public static final String KEY_APP_PREV_VERSION     = "app_prev_version_code";

    public static String getDownloadUrl(final Context pContext) {
        final RemoteConfig config = TorlerelApplication.getRemoteConfig(pContext);
        return config.getUpdateUrl();
    }

    public static boolean checkForUpdate(final Context pContext) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        final RemoteConfig config = TorlerelApplication.getRemoteConfig(pContext);
        // The remote version is compared with the fixed number 193, not the installed versionCode.
        if(config.getLastVersion() > 193L) {
            long last_atempt = preferences.getLong(KEY_LAST_UPDATE_ATTEMPT, 0);
            // A missing attempt time reads as 0, so the interval passes. A forced update ignores
            // the interval. An offer stores its time, so the next one waits for the interval.
            if(System.currentTimeMillis() - last_atempt > UPDATE_INTERVAL || config.getUpdateForce()) {
                preferences.edit().putLong(KEY_LAST_UPDATE_ATTEMPT, System.currentTimeMillis()).apply();
                return true;
            }
        }
        return false;
    }

    public static boolean needForceUpdate(final Context pContext) {
        final RemoteConfig config = TorlerelApplication.getRemoteConfig(pContext);
        return config.getUpdateForce();
    }

    public static void appStart(final Context pAppContext) throws PackageManager.NameNotFoundException {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pAppContext);
        PackageInfo pInfo = pAppContext.getPackageManager().getPackageInfo(pAppContext.getPackageName(), 0);
        int version = pInfo.versionCode;

        // A stored value defaults to the current version, so a first launch deletes no file; it
        // stores the version, so the start after an update sees the increase.
        if(version > prefs.getInt(UpdateUtils.KEY_APP_PREV_VERSION, version)) {
            // A version increase means the downloaded package was installed and is no longer
            // needed.
            removeUpdateFile(pAppContext);
        }

        if(version != prefs.getInt(UpdateUtils.KEY_APP_PREV_VERSION, 0)) {
            // commit writes synchronously, so the value is stored before startup continues.
            prefs.edit().putInt(UpdateUtils.KEY_APP_PREV_VERSION, version).commit();
        }
    }

    public static void removeUpdateFile(final Context context) {
        final String path = getUpdateFilePath(context);
        File f = new File(path);
        if(f.exists()) {
            f.delete();
        }
    }

    public static String getUpdateFilePath(final Context context) {
        // removeUpdateFile builds its path here, so it must match wherever the update is saved.
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "torlerel.apk";
    }
}
