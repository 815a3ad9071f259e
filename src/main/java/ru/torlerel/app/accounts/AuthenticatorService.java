/*
 * Creates one authenticator when the service starts and returns that authenticator's binder on
 * every bind.
 */
package ru.torlerel.app.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds {@link TorlerelAuthenticator} for the system AccountManager (res/xml/authenticator.xml).
 */
public class AuthenticatorService extends Service {
    private TorlerelAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new TorlerelAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
