/*
 * Shows a dialog with old, new and repeated password fields and, once they pass local checks,
 * sends the change request on a background task. The OK button's listener is attached in onStart
 * instead of through the builder, so a failed check leaves the dialog open. onClick validates the
 * input and starts ChangePasswordTask, which shows a spinner, calls the API off the main thread
 * and reports the reply as a toast. While a request runs the dialog can't be cancelled: the task
 * restores cancelability when it finishes, and onDestroy cancels a running task and closes its
 * spinner.
 */
package ru.torlerel.app.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.response.api2.ChangePassword2Response;

public class ChangePasswordDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private TorlerelApi mApi;
    private AppCompatEditText mEditTextOldPassword;
    private AppCompatEditText mEditTextNewPassword;
    private AppCompatEditText mEditTextRetypePassword;
    /**
     * Last task started from onClick, kept so onDestroy can cancel it and close its spinner; null
     * until the first valid submit.
     */
    private ChangePasswordTask mTask;

    /**
     * The arguments bundle is empty; the dialog takes no parameters.
     */
    public static ChangePasswordDialogFragment newInstance() {
        Bundle args = new Bundle();
        ChangePasswordDialogFragment fragment = new ChangePasswordDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained once here, before onCreateDialog runs, so the task's background call already
        // has it.
        mApi = TorlerelApplication.getApi(getActivity().getApplicationContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With a null listener the button would close the dialog on any tap; onStart replaces the
        // positive button's listener so that only a successful change dismisses it.
        builder.setPositiveButton(R.string.dialog_ok, null);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        mEditTextOldPassword = (AppCompatEditText) root.findViewById(R.id.editText_old_password);
        mEditTextNewPassword = (AppCompatEditText) root.findViewById(R.id.editText_new_password);
        mEditTextRetypePassword = (AppCompatEditText) root.findViewById(R.id.editText_retype_password);
        builder.setView(root);
        builder.setCancelable(true);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only after the dialog is shown, which happens in super.onStart, so
        // they are looked up here rather than in onCreateDialog.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            final Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setOnClickListener(this);
            positive.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            final Button negative = d.getButton(AlertDialog.BUTTON_NEGATIVE);
            negative.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onClick(View v) {
        // Made cancelable first, so rejected input never leaves the dialog locked; only the branch
        // that starts the task locks it again.
        setCancelable(true);
        // Checks run in order and stop at the first failure: empty old password, then empty new
        // password, then mismatch. For example, old "a", new "b" and retype "c" give only the
        // mismatch toast and send nothing.
        if (TextUtils.isEmpty(mEditTextOldPassword.getText())) {
            mEditTextOldPassword.setError(getString(R.string.error_field_required));
        } else {
            String old_pass = mEditTextOldPassword.getText().toString();
            String new_pass = mEditTextNewPassword.getText().toString();
            String retype_pass = mEditTextRetypePassword.getText().toString();
            if (TextUtils.isEmpty(new_pass)) {
                mEditTextNewPassword.setError(getString(R.string.error_field_required));
            } else {
                if (!new_pass.equals(retype_pass)) {
                    Toast.makeText(getContext(), R.string.error_passwords_dont_match, Toast.LENGTH_LONG).show();
                } else {
                    setCancelable(false);
                    mTask = new ChangePasswordTask();
                    // Both passwords travel as one array in the first varargs slot and are read
                    // back as params[0][0] and params[0][1].
                    mTask.execute(new String[][]{{old_pass, new_pass}});
                }
            }
        }
    }

    /**
     * A request still running when the fragment goes (e.g. the screen turns) is dropped with its
     * spinner: its reply would reach a fragment with no context.
     */
    @Override
    public void onDestroy() {
        if (mTask != null) {
            mTask.cancel(false);
            mTask.waitingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Inner and non-static so it can reach the fragment's mApi, context and dialog methods; the
     * lint warning about holding the outer instance is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class ChangePasswordTask extends AsyncTask<String[], Void, ChangePassword2Response> {

        private ProgressDialog waitingDialog;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; the spinner covers the dialog while
            // the request runs.
            setCancelable(false);
            waitingDialog = new ProgressDialog(getContext());
            waitingDialog.setMessage(getContext().getString(R.string.dialog_wait));
            waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected ChangePassword2Response doInBackground(String[]... params) {
            // Runs off the main thread; a null reply is handled in onPostExecute as a network
            // failure.
            return mApi.getCall().changePassword(params[0][0], params[0][1]);
        }

        @Override
        protected void onPostExecute(ChangePassword2Response result) {
            // err_code 0 means success and closes the dialog; any other code shows the server's
            // err_desc and keeps the fields for another try.
            if (result != null && result.error != null) {
                if (result.error.err_code == 0) {
                    Toast.makeText(getContext(), R.string.dialog_password_changed, Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    Toast.makeText(getContext(), result.error.err_desc, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
            // Runs on every outcome, so the spinner never stays up; onDestroy closes it for a
            // dropped request.
            waitingDialog.dismiss();
            // Unlocks the dialog after every reply so the user can close it or retry.
            ChangePasswordDialogFragment.this.setCancelable(true);
        }
    }
}
