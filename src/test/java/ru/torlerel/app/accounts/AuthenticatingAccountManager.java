package ru.torlerel.app.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Robolectric's AccountManager keeps tokens only; the system asks the account type's authenticator
 * for a missing one and keeps what it returns. Set for all tests in robolectric.properties.
 */
@Implements(AccountManager.class)
public class AuthenticatingAccountManager extends ShadowAccountManager {
    @Implementation
    @Override
    protected String blockingGetAuthToken(Account account, String type, boolean notify) {
        String token = super.blockingGetAuthToken(account, type, notify);
        if (token == null && AccountHelper.ACCOUNT_TYPE.equals(account.type)) {
            Bundle b = new TorlerelAuthenticator(RuntimeEnvironment.getApplication()).getAuthToken(null, account, type, null);
            token = b.getString(AccountManager.KEY_AUTHTOKEN);
            if (token != null) setAuthToken(account, type, token);
        }
        return token;
    }
}
