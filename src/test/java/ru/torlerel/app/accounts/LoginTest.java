/*
 * Drives the login, registration, password and logout screens against the local test server,
 * checking what each step leaves behind: the accounts in AccountManager, their auth tokens, the
 * preferences, the toasts and the SMS the server recorded. Each test opens its screen through the
 * app's own static starters, so the screen runs on the intent the app would really send. The
 * helpers then fill the fields and press the buttons. `until` idles the main looper while server
 * calls finish on other threads. Several tests call `logIn` first to get a session and an account
 * before opening settings.
 */
package ru.torlerel.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceFragment;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.preference.PreferenceManager;
import android.text.InputType;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.torlerel.app.R;
import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.ui.activities.AskAuthActivity;
import ru.torlerel.app.ui.activities.LoginActivity;
import ru.torlerel.app.ui.activities.SettingsActivity;
import ru.torlerel.app.ui.fragments.LoginFragment;

/**
 * Log in, register, restore and change the password, log out, and log in again when the session expires
 * (the system asks the authenticator for a missing session: {@link AuthenticatingAccountManager}).
 */
public class LoginTest extends ServerTestBase {

    /**
     * Hands back the live activity of the controller built by `screen`, for tests that never need
     * to drive its lifecycle.
     */
    private LoginActivity open(boolean register) {
        return screen(register).get();
    }

    /**
     * Lets the app's own starter build the intent, takes it back from Robolectric's record of
     * started activities and builds the activity on it. The controller is registered in the base
     * class, so it is closed after the test.
     */
    private ActivityController<LoginActivity> screen(boolean register) {
        if (register) LoginActivity.startRegistration(app);
        else LoginActivity.startLogin(app);
        // `getNextStartedActivity` also removes the intent from the queue, so the next call in the
        // same test sees only later starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return setup(LoginActivity.class, intent);
    }

    /**
     * Types a phone number, ticks each of the three confirmation boxes and presses register.
     */
    private static void register(LoginActivity activity) {
        ((EditText) activity.findViewById(R.id.editText_phone)).setText("9001234567");
        for (int id : new int[]{R.id.checkBox_confirm1, R.id.checkBox_confirm2, R.id.checkBox_confirm3})
            ((CheckBox) activity.findViewById(id)).setChecked(true);
        activity.findViewById(R.id.button_register).performClick();
    }

    /**
     * Whatever fragment currently fills the container; the tests use it to notice when
     * registration gives way to the login form.
     */
    private static Fragment shown(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Fills the login and password fields and presses the login button.
     */
    private static void enter(LoginActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.editText_login)).setText(login);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void registerThenLogInWithTheIssuedPassword() throws Exception {
        LoginActivity activity = open(true);
        // Registration ends by switching the container to `LoginFragment`, and the test waits for
        // that switch before it reads the issued login.
        register(activity);
        until(() -> shown(activity) instanceof LoginFragment);

        // Mode 0 is `MODE_PRIVATE`; the login is null until the registration reply has been
        // stored.
        String login = app.getSharedPreferences("Answers", 0).getString("login", null);
        assertNotNull(login);
        // The password is the text the test server last sent by SMS to the new login.
        enter(activity, login, server.lastSms(login));
        // The activity finishes only after a successful login, so this wait also checks that the
        // login worked.
        until(activity::isFinishing);
        assertEquals(login, accounts()[0].name);
        assertNotNull(AccountManager.get(app).peekAuthToken(accounts()[0], AccountHelper.TOKEN_TYPE));
    }

    @Test
    public void leavingWhileTheRegistrationRunsIsNoCrash() throws Exception {
        ActivityController<LoginActivity> screen = screen(true);
        Throwable[] crash = new Throwable[1];
        // The previous handler is kept so the `finally` block can put it back even when an
        // assertion throws.
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e); // where the UI coroutines' errors go
        try {
            register(screen.get());
            // One idle pass lets the register request leave before the screen is destroyed;
            // otherwise nothing would run after the destroy.
            shadowOf(android.os.Looper.getMainLooper()).idle(); // the request is sent
            screen.pause().stop().destroy();
            // The server has sent its SMS, so its reply is on the way back to a screen that no
            // longer exists.
            until(() -> server.lastSms("200001") != null); // the account the server made
            // Fifty passes of 10 ms each give about half a second for the reply to arrive and be
            // handled on the main thread.
            for (int i = 0; i < 50; i++) { // the answer reaches the UI thread
                Thread.sleep(10);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        // Any exception thrown on the main thread while the reply was handled would have been
        // stored here.
        assertNull(crash[0]);
    }

    @Test
    public void aSavedPhoneLoginKeepsItsCountryAndThePasswordStaysInTheAccount() throws Exception {
        // The phone is sent as the country code and the number joined together, the same split
        // that `LoginData` saves below.
        String login = bg(() -> api().getCall().register("995555123456", 981, null)).data.l;
        String password = server.lastSms(login);
        // Saving the data before the screen opens makes the form fill itself from it.
        new LoginFragment.LoginData("995", "555123456", password, LoginFragment.LoginType.PHONE).save(app);
        LoginActivity activity = open(false);
        assertEquals("+995", ((TextView) activity.findViewById(R.id.button_phone)).getText().toString());
        enter(activity, "555123456", password);
        until(activity::isFinishing);
        assertEquals(login, accounts()[0].name);
        // The password must not sit in the default preferences, though the next line shows the
        // form can still restore it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getAll().containsValue(password));
        // A second, fresh login screen refills the password field.
        assertEquals(password, ((EditText) open(false).findViewById(R.id.editText_password)).getText().toString());
    }

    @Test
    public void theEmailLoginTypeTakesTextWithTheEmailKeyboard() {
        LoginActivity activity = open(false);
        ((Spinner) activity.findViewById(R.id.spinner_login_type)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) activity.findViewById(R.id.editText_login)).getInputType());
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndSavesNoAccount() throws Exception {
        LoginActivity activity = open(false);
        enter(activity, LOGIN, "wrong");
        // The test waits for the server's error text anywhere in the view tree, since the reply
        // arrives asynchronously.
        until(() -> findText(activity.getWindow().getDecorView(), "Invalid login or password") != null);
        assertFalse(activity.isFinishing());
        assertEquals(0, accounts().length);
    }

    @Test
    public void restorePasswordRefusesAnEmptyField() throws Exception {
        LoginActivity activity = open(false);
        activity.findViewById(R.id.textView_recovery).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The recovery dialog is taken as the latest dialog Robolectric recorded after the click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editText_phone_or_email);
        // With the field empty, the press must set an error on the field instead of sending a
        // request.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertNotNull(field.getError());
        // The same dialog is still the latest, so it stayed open and nothing replaced it.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(server.lastSms(LOGIN));

        field.setText("7011234567");
        // With a phone filled in, the request goes out; the dialog closes once the reply comes
        // back.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        until(() -> !dialog.isShowing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.dialog_password_sent)));
        // The server logs this SMS under `LOGIN`, so the phone typed above belongs to that account
        // on the test server.
        assertNotNull(server.lastSms(LOGIN));
    }

    /**
     * The preference screen lives in the framework fragment manager, and running its pending
     * transactions makes the fragment findable right away.
     */
    private SettingsActivity settings() {
        SettingsActivity activity = setup(SettingsActivity.class, null).get();
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    /**
     * Calls the preference's click listener directly, since no preference list is laid out to be
     * tapped.
     */
    private static void click(SettingsActivity activity, String key) {
        Preference pref = ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container)).findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        // A password change needs a logged-in session, so the account is saved first.
        logIn(LOGIN, PASSWORD);
        SettingsActivity activity = settings();
        click(activity, "changePasswordPref");
        // The change dialog is a support `DialogFragment`; the pending transaction must run before
        // it can be found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CHANGE_PASS");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.editText_old_password)).setText(PASSWORD);
        ((EditText) dialog.findViewById(R.id.editText_new_password)).setText("secret77");
        ((EditText) dialog.findViewById(R.id.editText_retype_password)).setText("secret77");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        until(() -> !dialog.isShowing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.dialog_password_changed)));
        // Each log message Robolectric captured during the test is checked for the new password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("secret77")); // no password in the log
        // After the change, the server rejects the old password and accepts the new one.
        assertFalse(api().auth(app, LOGIN, PASSWORD).getOk());
        assertTrue(api().auth(app, LOGIN, "secret77").getOk());
    }

    @Test
    public void passwordRequestsRunningWhenTheScreenTurnsAreDroppedWithTheirSpinner() throws Exception {
        LoginActivity.startLogin(app);
        ActivityController<LoginActivity> login = setup(LoginActivity.class, shadowOf(app).getNextStartedActivity());
        login.get().findViewById(R.id.textView_recovery).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog restore = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) restore.findViewById(R.id.editText_phone_or_email)).setText("7011234567");
        // The restore dialog's request is held until the screen has been recreated; the progress
        // dialog shown at the press must be gone once the reply arrives.
        assertFalse(pressThenTurn(restore.getButton(Dialog.BUTTON_POSITIVE), login).isShowing());

        logIn(LOGIN, PASSWORD);
        ActivityController<SettingsActivity> settings = setup(SettingsActivity.class, null);
        settings.get().getFragmentManager().executePendingTransactions();
        click(settings.get(), "changePasswordPref");
        settings.get().getSupportFragmentManager().executePendingTransactions();
        AlertDialog change = (AlertDialog) ((DialogFragment) settings.get().getSupportFragmentManager().findFragmentByTag("CHANGE_PASS")).getDialog();
        ((EditText) change.findViewById(R.id.editText_old_password)).setText(PASSWORD);
        ((EditText) change.findViewById(R.id.editText_new_password)).setText("secret77");
        ((EditText) change.findViewById(R.id.editText_retype_password)).setText("secret77");
        // The same check for the change-password dialog, with the settings screen recreated
        // mid-request.
        assertFalse(pressThenTurn(change.getButton(Dialog.BUTTON_POSITIVE), settings).isShowing());
    }

    @Test
    public void logOutRemovesTheAccount() throws Exception {
        logIn(LOGIN, PASSWORD);
        SettingsActivity activity = settings();
        click(activity, "logoutPref");
        // The account is removed asynchronously, so the test waits for it before checking that
        // settings finished and the API session ended.
        until(() -> accounts().length == 0);
        assertTrue(activity.isFinishing());
        assertFalse(api().isLoggedIn());
    }

    @Test
    public void expiredSessionAsksAuthAndEnterAsLogsInAgain() throws Exception {
        logIn(LOGIN, PASSWORD);
        // The token saved at login is kept so the test can tell when a new one replaces it.
        String old = AccountManager.get(app).peekAuthToken(accounts()[0], AccountHelper.TOKEN_TYPE);
        settings();
        // The server drops every session of this login, so the next state check finds the session
        // missing.
        server.expireSessions(LOGIN);
        ((TorlerelApplication) app).torlerelAccountManager.updateAccountState();
        // `peek` only looks, so the intent stays queued for `getNextStartedActivity` below.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AskAuthActivity.class.getName(), intent.getComponent().getClassName());

        AskAuthActivity ask = setup(AskAuthActivity.class, intent).get();
        ask.findViewById(R.id.button_auth_enter).performClick();
        // The wait ends only when a token is present and differs from the old one, so reading it
        // during a retry does not end it early.
        until(() -> {
            String token = AccountManager.get(app).peekAuthToken(accounts()[0], AccountHelper.TOKEN_TYPE);
            return token != null && !token.equals(old);
        });
        until(ask::isFinishing);
        // The API's current session id must differ from the old token.
        assertNotEquals(old, api().getSessionId());
    }
}
