/*
 * Shows a dialog that asks for a phone number or e-mail and requests password recovery for it. The
 * OK listener is attached in onStart, so empty input keeps the dialog open, and it starts a
 * RecoverPasswordTask. The task shows a spinner, chooses "email" or "phone" by the presence of
 * '@', calls the API off the UI thread, then toasts the outcome and closes the dialog only on
 * error code 0. While a request runs the dialog cannot be cancelled, and onDestroy cancels a
 * pending task and closes its spinner.
 */
package ru.torlerel.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.torlerel.app.BuildConfig;
import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.response.api2.PasswordRecovery2Response;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public class RestorePasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText mEditTextPhoneOrEmail;

    private TorlerelApi mApi;
    /**
     * Holds the most recently started task, so that onDestroy can cancel it and close its spinner.
     */
    private RecoverPasswordTask mTask;

    public static RestorePasswordDialogFragment newInstance(){
        Bundle args = new Bundle();

        RestorePasswordDialogFragment fragment = new RestorePasswordDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApi = TorlerelApplication.getApi(getActivity().getApplicationContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Base_Theme_AppCompat_Dialog_Alert);

        builder.setPositiveButton(R.string.dialog_ok, null);
        builder.setNegativeButton(R.string.dialog_cancel, null);

        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_recover_password, null);

        mEditTextPhoneOrEmail = (EditText)root.findViewById(R.id.editText_phone_or_email);

        // In builds with the CUPIS flag the field takes only a phone number: each underscore is a
        // digit slot, and the terminated mask accepts nothing past the last slot.
        if(BuildConfig.CUPIS){
        /*
        маска телефона
         */
            UnderscoreDigitSlotsParser parser = new UnderscoreDigitSlotsParser();
            Slot[] slotArray = parser.parseSlots("+7 (___) ___-__-__");
            MaskImpl mask = MaskImpl.createTerminated(slotArray);
            MaskFormatWatcher maskFormatWatcher = new MaskFormatWatcher(mask);
            maskFormatWatcher.installOn(mEditTextPhoneOrEmail);
        }

        builder.setView(root);
        builder.setCancelable(true);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog d = (AlertDialog)getDialog();
        if(d != null)
        {
            // Only OK gets a custom listener; Cancel keeps the default behaviour, which dismisses.
            Button positive = d.getButton(Dialog.BUTTON_POSITIVE);
            positive.setOnClickListener(this);
            positive.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            Button negative = d.getButton(Dialog.BUTTON_NEGATIVE);
            negative.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog becomes non-cancelable only when a request actually starts.
        setCancelable(true);
        if(TextUtils.isEmpty(mEditTextPhoneOrEmail.getText())) {
            mEditTextPhoneOrEmail.setError(getString(R.string.error_field_required));
        }else {
            setCancelable(false);
            mTask = new RecoverPasswordTask();
            mTask.execute(mEditTextPhoneOrEmail.getText().toString());
        }
    }

    /**
     * A request still running when the fragment goes (e.g. the screen turns) is cancelled and its
     * spinner closed: its reply would reach a fragment with no context.
     */
    @Override
    public void onDestroy() {
        if (mTask != null) {
            mTask.cancel(false);
            mTask.waitingDialog.dismiss();
        }
        super.onDestroy();
    }

    public class RecoverPasswordTask extends AsyncTask<String, Void, PasswordRecovery2Response> {
        private ProgressDialog waitingDialog;

        @Override
        protected void onPreExecute() {
            setCancelable(false);

            waitingDialog = new ProgressDialog(getContext());
            waitingDialog.setMessage(getContext().getString(R.string.dialog_wait));
            waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitingDialog.show();

            super.onPreExecute();
        }

        @Override
        protected PasswordRecovery2Response doInBackground(String... params) {
            if(isCancelled()){
                return null;
            }else {
                String kind="phone";
                if(params[0].contains("@")) {
                    kind="email";
                }
                return mApi.getCall().recoverPassword(kind,params[0]);
            }
        }

        @Override
        protected void onPostExecute(PasswordRecovery2Response result) {
            if(!isCancelled()) {
                // A null result, or one without an error block, is reported as a network error.
                if(result != null && result.error != null) {
                    // Code 0 means the password was sent; any other code shows the server's
                    // err_desc and leaves the dialog open for another try.
                    if (result.error.err_code == 0) {
                        Toast.makeText(getContext(), R.string.dialog_password_sent, Toast.LENGTH_SHORT).show();
                        RestorePasswordDialogFragment.this.dismiss();
                    } else {
                        Toast.makeText(getContext(), result.error.err_desc, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
                }
                // In every outcome that is not cancelled, the spinner closes and the dialog can be
                // cancelled again.
                waitingDialog.dismiss();
                setCancelable(true);
            }
        }
    }
}
