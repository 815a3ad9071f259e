/*
 * Fills the form from UserInfoHelper. On first open with no code pending, it asks the server to
 * open an edit. Save stores the trimmed fields and sends them, and confirm sends the typed code.
 * Each step runs as an EditTask on the thread pool. Its result either shows an error toast,
 * reveals the code field, or clears the stored code and moves on to withdrawal.
 */
package ru.torlerel.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.torlerel.app.R;
import ru.torlerel.app.api.response.api2.Base2Response;
import ru.torlerel.app.helpers.UserInfo;
import ru.torlerel.app.helpers.UserInfoHelper;
import ru.torlerel.app.ui.helpers.WaitAsyncTask;

/**
 * Profile edit, in the server's three steps: 0 opens the edit, 1 sends the fields (the server then
 * mails a code), 2 confirms the e-mail code. The fields are kept by UserInfoHelper, so they survive
 * leaving the screen; so does the state "code sent". It opens in place of the withdrawal
 * (DepositActivity.startWithdraw) and goes on to it once the code is confirmed.
 */
public class UserEditActivity extends BaseTorlerelActivity implements View.OnClickListener {

	/**
	 * doInBackground treats any step other than OPEN or SEND as CONFIRM.
	 */
	private static final int STEP_OPEN = 0;
	private static final int STEP_SEND = 1;
	private static final int STEP_CONFIRM = 2;

	private EditText mLastName, mFirstName, mMiddleName, mPassport, mPhone, mEmail, mQuestion, mAnswer, mCode;

	public static void start(Context context) {
		context.startActivity(new Intent(context, UserEditActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit);
		setTitle(R.string.title_user_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mLastName = (EditText) findViewById(R.id.editText_last_name);
		mFirstName = (EditText) findViewById(R.id.editText_first_name);
		mMiddleName = (EditText) findViewById(R.id.editText_middle_name);
		mPassport = (EditText) findViewById(R.id.editText_passport);
		mPhone = (EditText) findViewById(R.id.editText_phone);
		mEmail = (EditText) findViewById(R.id.editText_email);
		mQuestion = (EditText) findViewById(R.id.editText_question);
		mAnswer = (EditText) findViewById(R.id.editText_answer);
		mCode = (EditText) findViewById(R.id.editText_code);
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_confirm).setOnClickListener(this);

		UserInfo info = UserInfoHelper.getUserInfo(this);
		mLastName.setText(info.lastName);
		mFirstName.setText(info.firstName);
		mMiddleName.setText(info.middleName);
		mPassport.setText(info.passport);
		mPhone.setText(info.phone);
		mEmail.setText(info.email);
		mQuestion.setText(info.question);
		mAnswer.setText(info.answer);
		// The code box shows only while UserInfoHelper records a sent code, so it is back when the
		// user returns to the screen.
		updateUI();

		// Skipped on recreation and while a code is pending, so neither rotation nor coming back
		// mid-edit sends step 0 again.
		if (savedInstanceState == null && !UserInfoHelper.isCodeSent(this)) {
			new EditTask(STEP_OPEN).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void updateUI() {
		findViewById(R.id.layout_code).setVisibility(UserInfoHelper.isCodeSent(this) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_save:
				UserInfo info = new UserInfo();
				info.lastName = mLastName.getText().toString().trim();
				info.firstName = mFirstName.getText().toString().trim();
				info.middleName = mMiddleName.getText().toString().trim();
				info.passport = mPassport.getText().toString().trim();
				info.phone = mPhone.getText().toString().trim();
				info.email = mEmail.getText().toString().trim();
				info.question = mQuestion.getText().toString().trim();
				info.answer = mAnswer.getText().toString().trim();
				// Stored before sending, because EditTask reads the fields back from
				// UserInfoHelper, not from the views; they stay stored even if the send fails.
				UserInfoHelper.setUserInfo(this, info);
				new EditTask(STEP_SEND).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case R.id.button_confirm:
				// An empty code is ignored without any message.
				if (!TextUtils.isEmpty(mCode.getText())) {
					new EditTask(STEP_CONFIRM).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class EditTask extends WaitAsyncTask<Void, Void, Base2Response> {
		private final int mStep;
		private final UserInfo mInfo;
		private final String mCodeText;

		/**
		 * Fields and code are captured on the main thread when the task is built, so
		 * doInBackground never touches the views.
		 */
		EditTask(int step) {
			super(UserEditActivity.this);
			mStep = step;
			mInfo = UserInfoHelper.getUserInfo(UserEditActivity.this);
			mCodeText = mCode.getText().toString().trim();
		}

		@Override
		protected Base2Response doInBackground(Void... voids) {
			switch (mStep) {
				case STEP_OPEN:
					return getApi().getCall().userEdit();
				case STEP_SEND:
					// Arguments go in userEdit's order: last, middle and first name, e-mail,
					// question, answer, passport, phone. This differs from the form's order, so
					// keep the two aligned when changing either.
					return getApi().getCall().userEdit(mInfo.lastName, mInfo.middleName, mInfo.firstName, mInfo.email,
							mInfo.question, mInfo.answer, mInfo.passport, mInfo.phone);
				default:
					return getApi().getCall().userEdit(mCodeText);
			}
		}

		@Override
		protected void onPostExecute(Base2Response result) {
			super.onPostExecute(result);
			// A null result or one without an error block counts as a network failure; err_code 0
			// is success, and a successful step 0 changes nothing on screen.
			if (result == null || result.error == null) {
				Toast.makeText(UserEditActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
			} else if (result.error.err_code != 0) {
				Toast.makeText(UserEditActivity.this, result.error.err_desc, Toast.LENGTH_LONG).show();
			} else if (mStep == STEP_SEND) {
				// The server has mailed the code; no code has been entered yet.
				UserInfoHelper.setCode(UserEditActivity.this, "");
				updateUI();
			} else if (mStep == STEP_CONFIRM) {
				// Clearing the code ends the pending state, so the next open starts over with step
				// 0.
				UserInfoHelper.clearCode(UserEditActivity.this);
				Toast.makeText(UserEditActivity.this, R.string.user_edit_done, Toast.LENGTH_LONG).show();
				// Withdrawal opens in place of this screen, which finishes so that back does not
				// return to the form.
				startActivity(new Intent(UserEditActivity.this, DepositActivity.class)
						.putExtra(DepositActivity.KEY_TYPE, DepositActivity.TYPE_WITHDRAW));
				finish();
			}
		}
	}
}
