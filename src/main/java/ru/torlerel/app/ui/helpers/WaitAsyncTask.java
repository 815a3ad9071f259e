package ru.torlerel.app.ui.helpers;

import android.content.Context;
import android.os.AsyncTask;

import ru.torlerel.app.ui.dialogs.WaitDialog;

/**
 * An AsyncTask that shows a WaitDialog while it runs. Subclasses that override onPreExecute,
 * onPostExecute or onCancelled call super.
 */
public abstract class WaitAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
    private final WaitDialog mDialog;

    public WaitAsyncTask(Context context) {
        mDialog = new WaitDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog.show();
    }

    @Override
    protected void onPostExecute(R result) {
        super.onPostExecute(result);
        mDialog.dismiss();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mDialog.dismiss();
    }
}
