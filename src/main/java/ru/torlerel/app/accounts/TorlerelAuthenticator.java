/*
 * Implements the account authenticator callbacks that the system routes here through the bound
 * service. Each callback that needs the user returns the same login-screen bundle from
 * loginIntent. getAuthToken is the only callback that does network work: it calls the app's API
 * client with the stored password.
 */
package ru.torlerel.app.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.api.TorlerelApi;

/**
 * Adds the account through the login screen, and gives a session for it: the stored one, or a new
 * one from logging in again with the stored password; failing that, the login screen.
 */
public class TorlerelAuthenticator extends AbstractAccountAuthenticator {
    /**
     * The activity is named by a string, so a renamed or moved activity fails only when the intent
     * is started.
     */
    private static final String LOGIN_ACTIVITY = "ru.torlerel.app.ui.activities.LoginActivity";

    private final Context mContext;

    public TorlerelAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    private Bundle loginIntent(AccountAuthenticatorResponse response) {
        Intent intent = new Intent().setComponent(new ComponentName(mContext, LOGIN_ACTIVITY));
        // Carrying the response lets the login screen send its result back to whoever asked the
        // account manager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return loginIntent(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        AccountManager accountManager = AccountManager.get(mContext);
        // peekAuthToken returns the cached token without calling back into this authenticator, so
        // it cannot recurse.
        String session = accountManager.peekAuthToken(account, authTokenType);
        String password = accountManager.getPassword(account);
        // A new login is tried only when there is no cached token and a password is stored; with
        // neither, the login screen is returned.
        if (TextUtils.isEmpty(session) && !TextUtils.isEmpty(password)) {
            try {
                TorlerelApi.AuthResult result = TorlerelApplication.getApi(mContext).auth(mContext, account.name, password);
                if (result.getOk()) session = result.getSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty session at this point means the user must log in again through the activity.
        if (TextUtils.isEmpty(session)) return loginIntent(response);
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, session);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return loginIntent(response);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }
}
