/*
 * Downloads an app update file, verifies it and hands it to the system package installer. The
 * download runs as an AsyncTask, started from onResume or after a permission grant. It holds a
 * partial wake lock, streams the file to the path UpdateUtils gives and reports byte counts to a
 * progress bar. The downloaded archive must declare the same package name and signing certificates
 * as the installed app, or it is deleted. Back is ignored until the task finishes; the activity
 * then either launches the installer or shows a network error and closes.
 */
package ru.torlerel.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import ru.torlerel.app.R;
import ru.torlerel.app.update.UpdateUtils;

public class UpdateActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST = 1001;
    private ProgressBar mProgressBar;
    private TextView mTextViewSize;
    /**
     * Non-null once a download has started; both entry points check it, so at most one task starts
     * per activity instance.
     */
    private DownloadTask mDownloadTask;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set only in onPostExecute; until then onBackPressed swallows the back press.
     */
    private boolean mCanExit = false;

    public static void start(final Context context){
        Intent starter = new Intent(context, UpdateActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_downloading);
        mTextViewSize = (TextView) findViewById(R.id.textView_size);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again after every pause, so the null check stops a returning user from
        // starting a second download.
        if (mDownloadTask == null) {
            mDownloadTask = new DownloadTask();
            mDownloadTask.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST:
                // An empty grantResults array, as after a cancelled request, counts as a refusal
                // and closes the screen.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (mDownloadTask == null) {
                        mDownloadTask = new DownloadTask();
                        mDownloadTask.execute();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mCanExit) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when the archive parses, declares this app's package name and has exactly
     * the same set of signatures as the installed package.
     */
    private boolean matchesInstalledSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing as sets ignores order and duplicates: signatures {A, B} and {B, A} match,
            // while {A} and {A, B} do not.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // Not finding the installed package counts as a mismatch.
            return false;
        }
    }

    /**
     * The result is the path of the verified file, or null on any failure; onPostExecute uses it
     * to choose between the installer and the error toast.
     */
    public class DownloadTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... voids) {

            BufferedInputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            String result = null;

            String strUrl = UpdateUtils.getDownloadUrl(getApplicationContext());

            try {
                URL url = new URL(strUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // the result is used as the path of the downloaded file, so an error response yields none
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                // getContentLength returns -1 when the server sends no length; onProgressUpdate
                // then switches the bar to indeterminate.
                int fileLength = connection.getContentLength();

                input = new BufferedInputStream(connection.getInputStream());
                String filePath = UpdateUtils.getUpdateFilePath(UpdateActivity.this);
                output = new FileOutputStream(filePath);

                byte data[] = new byte[4096];
                int total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Cancellation stops mid-file and returns null, because result has not been
                    // set yet.
                    if (isCancelled()) {
                        input.close();
                        return result;
                    }
                    total += count;
                    // publishing the progress....
                    publishProgress(total, fileLength);
                    output.write(data, 0, count);
                }
                // The stream is closed before the signature check, so the archive parser reads a
                // complete file.
                output.close();
                if (!matchesInstalledSignature(filePath)) {
                    UpdateUtils.removeUpdateFile(UpdateActivity.this);
                    return null;
                }
                result = filePath;
            } catch (Exception e) {
                UpdateUtils.removeUpdateFile(UpdateActivity.this);
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running while the screen is off, so the download
            // continues; it is released in onPostExecute.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            Integer downloadSize = progress[0];
            Integer fileSize = progress[1];
            if (fileSize != null && fileSize != -1) {
                mProgressBar.setIndeterminate(false);
                mProgressBar.setMax(100);
                // Multiplying as a long avoids int overflow: 30,000,000 bytes times 100 is
                // 3,000,000,000, beyond int's 2,147,483,647. For 512,000 of 1,024,000 bytes the
                // bar shows 50 and the text reads 500 Kb / 1000 Kb.
                mProgressBar.setProgress((int) ((downloadSize * 100L) / fileSize));

                float downloaded = (float) downloadSize / 1024;
                float total = (float) fileSize / 1024;
                mTextViewSize.setText(String.format("%.0f Kb\t/\t%.0f Kb", downloaded, total));
            } else {
                mProgressBar.setIndeterminate(true);
                float downloaded = (float) downloadSize / 1024;
                mTextViewSize.setText(String.format("%.0f Kb", downloaded));
            }
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            // From here the back button works again.
            mCanExit = true;
            if (result != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Android 7+ refuses file:// URIs to other apps: the file goes through a FileProvider.
                Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(UpdateActivity.this, getPackageName() + ".update", new File(result)) : Uri.fromFile(new File(result));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK lets the installer run outside this activity's task, and the read grant
                // lets it open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                finish();
                // The activity finishes and the process exits right after the installer is
                // launched.
                System.exit(0);
            } else {
                Toast.makeText(UpdateActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

}
