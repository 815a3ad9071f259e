/*
 * Dialog-style screen that asks for an SMS code to confirm a payout and reports the outcome to its
 * caller as an activity result. The caller builds the intent with start, passing the payout id and
 * uid. onClick sends a non-empty code to the cpsPayoutSms API on a background task, and
 * onPostExecute turns the response into a result. RESULT_OK is set only when err_code is 0. Cancel
 * and back give RESULT_CANCELED. Any error leaves the dialog open with a toast, so the user can
 * enter the code again.
 */
package ru.torlerel.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.response.api2.cps.CpsPayoutSmsResponse;
import ru.torlerel.app.ui.helpers.WaitAsyncTask;

public class PayoutSmsActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String KEY_ID = "id";
	private static final String KEY_UID = "uid";
	private EditText mEditTextCode;
	private String mId;
	private String mUid;

	/**
	 * Despite its name this only builds the intent. The caller must launch it for a result to
	 * receive RESULT_OK or RESULT_CANCELED.
	 */
	public static Intent start(Context context, String id, String uid) {
		Intent starter = new Intent(context, PayoutSmsActivity.class);
		starter.putExtra(KEY_ID, id);
		starter.putExtra(KEY_UID, uid);
		return starter;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_dialog_payout_sms);
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
		mEditTextCode = (EditText) findViewById(R.id.edittext_code);

		Intent intent = getIntent();
		mId = intent.getStringExtra(KEY_ID);
		mUid = intent.getStringExtra(KEY_UID);
	}

	@Override
	public void onClick(View view) {

		TorlerelApplication.getAuthHelper(getApplicationContext());

		switch (view.getId()) {
			case R.id.button_ok:
				// An empty field does nothing: no request is sent and no message is shown.
				if (!TextUtils.isEmpty(mEditTextCode.getText())) {
					String code = mEditTextCode.getText().toString();
					SmsCheckTask task = new SmsCheckTask(this);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
				}
				break;

			case R.id.button_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private class SmsCheckTask extends WaitAsyncTask<String, Void, CpsPayoutSmsResponse> {

		public SmsCheckTask(Context context) {
			super(context);
		}

		@Override
		protected CpsPayoutSmsResponse doInBackground(String... strings) {
			String code = strings[0];
			// mId and mUid come from the enclosing activity and were read from the intent in
			// onCreate.
			return TorlerelApplication.getApi(getApplicationContext()).getCall().cpsPayoutSms(mId, mUid, code);
		}

		@Override
		protected void onPostExecute(CpsPayoutSmsResponse result) {
			super.onPostExecute(result);
			if (result != null) {
				// err_code is an object, so it is null-checked before comparing. For example, 0
				// finishes with RESULT_OK, 83 or 400 shows the invalid-code toast, and any other
				// value, null included, shows the parser error.
				if (result.err_code != null && result.err_code == 0) {
					setResult(RESULT_OK);
					finish();
				} else if (result.err_code != null && (result.err_code == 83 || result.err_code == 400)) {
					Toast.makeText(PayoutSmsActivity.this, R.string.error_code_not_valid, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(PayoutSmsActivity.this, R.string.error_parser, Toast.LENGTH_LONG).show();
				}
			} else {
				// A null response is reported as a network error, and the dialog stays open.
				Toast.makeText(PayoutSmsActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
			}
		}
	}
}
