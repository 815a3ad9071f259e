/*
 * Drives IdentificationActivity's button, which sends an SMS, and checks the two outcomes. For the
 * seed account, answering the code must finish the screen, mark the account approved, hide the
 * main screen's banner on CUPIS builds, and let a deposit go through with error code 0. For ANNA,
 * the same code must bring a dialog saying the owner is not identified, and the account must stay
 * unapproved.
 */
package ru.torlerel.app.ui.activities.cupis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.torlerel.app.BuildConfig;
import ru.torlerel.app.R;
import ru.torlerel.app.ui.activities.AskSmsActivity;
import ru.torlerel.app.ui.activities.MainActivity;
import ru.torlerel.app.ui.activities.MoneyTestBase;

/** Identification: the button sends an SMS; the right code identifies the account, an unknown owner is told so. */
@RunWith(RobolectricTestRunner.class)
public class IdentificationActivityTest extends MoneyTestBase {

    private IdentificationActivity identify() {
        IdentificationActivity screen = setup(IdentificationActivity.class, null).get();
        View button = screen.findViewById(R.id.button_identification);
        // The button must still be visible, which the message ties to the account having no CUPIS
        // id yet.
        assertEquals("no CUPIS id yet", View.VISIBLE, button.getVisibility());
        button.performClick();
        return screen;
    }

    @Test
    public void rightSmsCodeIdentifiesTheAccountAndTheBannerGoes() throws Exception {
        logInAs(LOGIN, PASSWORD);
        ActivityController<MainActivity> main = setup(MainActivity.class, null);
        View banner = main.get().findViewById(R.id.banner_verification);
        // The banner checks run only on CUPIS builds. On other builds only the approval flag and
        // the deposit are checked.
        if (BuildConfig.CUPIS) until("banner shown", () -> banner.getVisibility() == View.VISIBLE);
        IdentificationActivity screen = identify();
        answerSms(LOGIN);
        until(screen::isFinishing);
        Thread.sleep(1000); // the account is asked for at most once a second
        // Pausing and resuming takes MainActivity through onResume again, as when the user returns
        // to it.
        main.pause().resume(); // back on the main screen
        if (BuildConfig.CUPIS) until("banner hidden", () -> banner.getVisibility() == View.GONE);
        assertTrue(accountManager().getRestrictionInfo().getValue().getApprove());
        // the wallet takes payments now without asking for a code (89)
        int code = Executors.newSingleThreadExecutor().submit(() -> api.getCall().cpsDeposit(100, "card").err_code).get();
        assertEquals(0, code);
    }

    @Test
    public void walletOwnerNotIdentifiedIsTold() throws Exception {
        logInAs(ANNA, ANNA_PW);
        identify();
        ActivityController<AskSmsActivity> sms = started(AskSmsActivity.class);
        until(() -> server.lastSms(ANNA) != null);
        ((EditText) sms.get().findViewById(R.id.editText_code)).setText(server.lastSms(ANNA));
        sms.get().findViewById(R.id.button_ok).performClick();
        // The test waits until a dialog is actually showing, not just created, before reading its
        // message.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.identification_text_not_identificated),
                ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        assertFalse(accountManager().getRestrictionInfo().getValue().getApprove());
    }
}
