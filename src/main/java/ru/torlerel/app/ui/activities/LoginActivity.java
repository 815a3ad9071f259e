/*
 * Puts the login or the registration fragment on screen, chosen by an intent flag. When opened
 * through AccountManager it answers the waiting authenticator response in finish, with the saved
 * account or a cancel, so the caller always hears back once the screen closes.
 */
package ru.torlerel.app.ui.activities;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.torlerel.app.R;
import ru.torlerel.app.ui.fragments.LoginFragment;
import ru.torlerel.app.ui.fragments.RegisterFragment;

/**
 * Hosts the login and registration screens. Started by the app or, for the account authenticator,
 * with its response: the result set by the login screen goes back to it when this screen closes.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String EXTRA_REGISTER = "register";

    private AccountAuthenticatorResponse mResponse;
    private Bundle mResult;

    public static void startLogin(Context context) {
        start(context, false);
    }

    public static void startRegistration(Context context) {
        start(context, true);
    }

    private static void start(Context context, boolean register) {
        Intent starter = new Intent(context, LoginActivity.class).putExtra(EXTRA_REGISTER, register);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs a new task.
        if (!(context instanceof Activity)) starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        mResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // Tells the waiting AccountManager caller that the request is still in progress while the
        // user fills in the form.
        if (mResponse != null) mResponse.onRequestContinued();
        // Only on first creation; after recreation the fragment manager restores the fragment
        // already shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    getIntent().getBooleanExtra(EXTRA_REGISTER, false) ? RegisterFragment.Companion.newInstance()
                            : LoginFragment.Companion.newInstance()).commit();
        }
    }

    /** The account the login screen saved, for the authenticator's caller. */
    public void setAccountAuthenticatorResult(Bundle result) {
        mResult = result;
    }

    @Override
    public void finish() {
        if (mResponse != null) {
            // No saved result means the user left without logging in, which is reported as a
            // cancel.
            if (mResult != null) mResponse.onResult(mResult);
            else mResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            // Cleared so that a second call to finish cannot answer the same response twice.
            mResponse = null;
        }
        super.finish();
    }
}
