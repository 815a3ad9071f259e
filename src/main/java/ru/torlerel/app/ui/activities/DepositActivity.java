package ru.torlerel.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import ru.torlerel.app.BuildConfig;
import ru.torlerel.app.R;
import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.ui.dialogs.SelectCountryDialogFragment;
import ru.torlerel.app.ui.fragments.CupisDepositMethodFragment;
import ru.torlerel.app.ui.fragments.DepositMethodFragment;

/**
 * Hosts DepositMethodFragment (CupisDepositMethodFragment in CUPIS builds) for either a deposit or a withdrawal, chosen by the KEY_TYPE extra.
 */
public class DepositActivity
		extends BaseTorlerelActivity {

	public static final String KEY_TYPE = "type";

	public static final int TYPE_DEPOSIT = 1;
	public static final int TYPE_WITHDRAW = 2;

	private int mType;

	public static void startDeposit(Context context) {
		start(context, TYPE_DEPOSIT);
	}

	public static void startWithdraw(Context context, TorlerelAccountManager accountManager) {
		// When approve is true, the user is sent to UserEditActivity instead. Null or false opens
		// the withdrawal screen.
		Boolean approve = accountManager.getRestrictionInfo().getValue().getApprove();
		if(approve != null && approve) {
			UserEditActivity.start(context);
		} else {
			start(context, TYPE_WITHDRAW);
		}
	}

	private static void start(Context context, int type) {
		Intent starter = new Intent(context, DepositActivity.class);
		starter.putExtra(KEY_TYPE, type);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit_withdraw);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		// The intent extra is read after saved state, so it wins whenever it is present. If
		// neither has a type, mType stays 0 and the title shown is withdraw.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_TYPE)) {
			mType = savedInstanceState.getInt(KEY_TYPE);
		}

		if ((intent != null) && (intent.getExtras() != null) && intent.getExtras().containsKey(KEY_TYPE)) {
			mType = intent.getIntExtra(KEY_TYPE, TYPE_DEPOSIT);
		}

		// CUPIS builds pay through the CUPIS wallet methods instead of the web-form grid.
		Fragment fragment = BuildConfig.CUPIS ? CupisDepositMethodFragment.Companion.newInstance(mType)
				: DepositMethodFragment.Companion.newInstance(mType);

		// replace() runs on every onCreate, including recreation, so a restored fragment is
		// swapped for a new instance.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, fragment)
				.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUI();
	}

	/**
	 * The dialog is shown here, after fragment state is restored. It shows on every resume while
	 * countryPref is missing or still "---" and it is not already shown.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		String country = preferences.getString("countryPref", "---");

		// A dialog already shown (or restored) is not shown twice.
		if ("---".equals(country) && getSupportFragmentManager().findFragmentByTag("dialog") == null) {
			SelectCountryDialogFragment dialogFragment = new SelectCountryDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "dialog");
		}
	}

	private void updateUI() {
		// Any type other than TYPE_DEPOSIT gets the withdraw title.
		if (mType == TYPE_DEPOSIT) {
			setTitle(R.string.title_deposit);
		} else {
			setTitle(R.string.title_withdraw);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
