package ru.torlerel.app.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The logged-in user is one Android account of type {@link #ACCOUNT_TYPE}: its password lets the
 * authenticator log in again, its auth token of type {@link #TOKEN_TYPE} is the session.
 */
public class AccountHelper {
    public static final String ACCOUNT_TYPE = "ru.torlerel.app";
    public static final String TOKEN_TYPE = "all";

    /**
     * Adds the account or updates its password, and stores the session as its token. The app uses
     * the first account of its type, so any other one is removed.
     */
    @SuppressWarnings("deprecation")
    public static void saveAccount(Context context, String login, String password, String session) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(login, ACCOUNT_TYPE);
        boolean exists = false;
        for (Account a : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (a.equals(account)) exists = true;
            else accountManager.removeAccount(a, null, null);
        }
        if (exists) accountManager.setPassword(account, password);
        else accountManager.addAccountExplicitly(account, password, null);
        accountManager.setAuthToken(account, TOKEN_TYPE, session);
    }
}
