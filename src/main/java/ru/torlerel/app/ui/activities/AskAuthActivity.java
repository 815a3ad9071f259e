/*
 * Shows a dialog-style screen asking the user to sign in again, either with the stored account or
 * through LoginActivity. The screen is wrapped in the AuthHelper's startAskAuth and stopAskAuth
 * calls, made in onResume and onPause. When the API has no account, onResume hides the reuse
 * button. The reuse path refreshes authentication on a background thread, marks the helper as
 * authenticated and closes the screen.
 */
package ru.torlerel.app.ui.activities;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.helpers.askHelper.AuthHelper;

public class AskAuthActivity extends AppCompatActivity implements View.OnClickListener {

	private AuthHelper mAuthHelper;

	public static void start(Context context) {
		Intent starter = new Intent(context, AskAuthActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context such as the
		// application or a service.
		starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside the dialog does not close it, so the user must press one of the two
		// buttons.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_dialog_auth);
		findViewById(R.id.button_auth_enter).setOnClickListener(this);
		findViewById(R.id.button_auth_another).setOnClickListener(this);
		mAuthHelper = TorlerelApplication.getAuthHelper(getApplicationContext());
	}

	@Override
	public void onClick(View view) {

		final AuthHelper helper;

		helper = TorlerelApplication.getAuthHelper(getApplicationContext());

		switch (view.getId()) {
			case R.id.button_auth_enter:
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.dialog_wait));
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.show();

				// The API call runs on this worker thread rather than the main thread. setAuth,
				// dismiss and finish follow it in order, after realInvalidateAuth returns.
				Thread thread = new Thread() {
					@Override
					public void run() {
						TorlerelApi api = TorlerelApplication.getApi(getApplicationContext());
						api.realInvalidateAuth();
						helper.setAuth(true);
						dialog.dismiss();
						finish();
					}
				};
				thread.start();

				break;

			case R.id.button_auth_another:
				LoginActivity.startLogin(this);
				finish();
				break;
		}
	}

	@Override
	protected void onResume() {
		mAuthHelper.startAskAuth();
		TorlerelApi api = TorlerelApplication.getApi(getApplicationContext());
		Account account = api.getAccount();
		if(account == null) {
			// Without a stored account only the "another account" button stays, which leads to
			// LoginActivity.
			findViewById(R.id.button_auth_enter).setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		mAuthHelper.stopAskAuth();
		super.onPause();
	}
}
