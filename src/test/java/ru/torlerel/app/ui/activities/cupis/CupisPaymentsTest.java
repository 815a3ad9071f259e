/*
 * Runs the CUPIS deposit and withdrawal flows against the server, and only on builds where
 * BuildConfig.CUPIS is set. Both flows go through pay: it picks a payment method row on
 * DepositActivity and enters a sum in the dialog that opens. The server then asks for an SMS code,
 * which answerSms enters. A deposit ends on the redirect page with a grown balance. A withdrawal
 * ends in PayoutSmsActivity, whose result must close the deposit screen. The last test holds
 * AsyncTask work so that the withdrawal runs after its screen is destroyed, and a finally block
 * always puts the executor back.
 */
package ru.torlerel.app.ui.activities.cupis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ru.torlerel.app.BuildConfig;
import ru.torlerel.app.R;
import ru.torlerel.app.ui.activities.AskSmsActivity;
import ru.torlerel.app.ui.activities.DepositActivity;
import ru.torlerel.app.ui.activities.MoneyTestBase;
import ru.torlerel.app.ui.activities.PayoutSmsActivity;

/** CUPIS builds: deposit through the redirect page, withdrawal to a saved card, both after the SMS step. */
@RunWith(RobolectricTestRunner.class)
public class CupisPaymentsTest extends MoneyTestBase {

    @Before
    public void cupisLogIn() throws Exception {
        // On other builds Assume skips each test instead of failing it.
        Assume.assumeTrue("DepositActivity pays through CUPIS only in CUPIS builds", BuildConfig.CUPIS);
        logInAs(LOGIN, PASSWORD);
        // commit writes the preference synchronously, so the value is stored before any test opens
        // a screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("countryPref", "RU").commit();
    }

    /** On the DepositActivity, waits for the method rows, chooses one and enters the sum. */
    private ActivityController<DepositActivity> pay(ActivityController<DepositActivity> screen, int rows, int row, String sum) {
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        // The rows load asynchronously. The count is checked exactly, so a different number of
        // methods keeps the test waiting.
        until(() -> list.getAdapter().getItemCount() == rows);
        // clickRow measures and lays out the list first. Without that, no view holder exists for
        // the row.
        clickRow(list, row);
        // The row click opens the sum dialog, which is taken as the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(sum);
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        return screen;
    }

    @Test
    public void depositOpensTheRedirectPageAndTheBalanceGrows() throws Exception {
        // Four method rows are expected; the first one is chosen and 700 is entered.
        pay(setup(DepositActivity.class, new Intent(app, DepositActivity.class).putExtra(DepositActivity.KEY_TYPE, DepositActivity.TYPE_DEPOSIT)), 4, 0, "700");
        ActivityController<DepositCupisWebActivity> web = started(DepositCupisWebActivity.class);
        answerSms(LOGIN); // the server asks for the SMS code (89) first
        WebView view = web.get().findViewById(R.id.webview);
        until(() -> shadowOf(view).getLastLoadedUrl() != null);
        // The page loaded must be the server's own /cps/pay address with an id query.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.url() + "/cps/pay?id="));

        page(shadowOf(view).getLastLoadedUrl(), null); // the payment page, as the WebView shows it
        web.pause();
        // 5000 + 700 = 5700, read from the account manager's balance once the web screen is
        // paused.
        until(() -> accountManager().getBalanceInfo().getValue().getSum() == 5700f);
    }

    @Test
    public void withdrawAfterTheProfileEditToASavedCardWithTheSmsCode() {
        // Qiwi, mobile, then the saved wallet and the saved card
        ActivityController<DepositActivity> screen = pay(withdrawAfterTheProfileEdit(), 4, 3, "1000");
        // The server asks for an SMS code before the payout confirmation screen starts.
        answerSms(LOGIN);
        ActivityController<PayoutSmsActivity> confirm = started(PayoutSmsActivity.class);
        EditText code = confirm.get().findViewById(R.id.edittext_code);

        // A leading "0" makes the code differ from the one sent, so the server refuses and the
        // balance stays at 5000.
        code.setText("0" + server.lastSms(LOGIN)); // a wrong code
        confirm.get().findViewById(R.id.button_ok).performClick();
        until(() -> ShadowToast.showedToast(app.getString(R.string.error_code_not_valid)));
        assertEquals(5000, server.balance(LOGIN), 0);

        code.setText(server.lastSms(LOGIN));
        confirm.get().findViewById(R.id.button_ok).performClick();
        until(() -> confirm.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm.get()).getResultCode());
        // With the right code, 5000 - 1000 = 4000.
        assertEquals(4000, server.balance(LOGIN), 0);
        // Hands PayoutSmsActivity's OK result back to the deposit screen, which must then finish.
        shadowOf(screen.get()).receiveResult(confirm.getIntent(), Activity.RESULT_OK, null);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aWithdrawalWhoseSmsCodeNeverComesEndsWithTheServersMessage() {
        pay(withdrawAfterTheProfileEdit(), 4, 3, "1000");
        // Each poll takes at most one started intent and destroys any AskSmsActivity without
        // entering a code. Polling stops once the server's message is shown as a toast.
        until(() -> { // the user backs out of every SMS screen
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && AskSmsActivity.class.getName().equals(next.getComponent().getClassName()))
                setup(AskSmsActivity.class, next).pause().stop().destroy();
            return ShadowToast.showedToast("89 Confirm the operation with the SMS code");
        });
        assertEquals(5000, server.balance(LOGIN), 0);
    }

    @Test
    public void leavingWhileTheWithdrawalRunsIsNoCrash() throws Exception {
        ActivityController<DepositActivity> screen = withdrawAfterTheProfileEdit();
        // The wallet auth and the SMS check are done straight through the API. As a result,
        // pressing OK leads to the withdrawal task itself, with no SMS screen in between.
        bg(() -> api.getCall().cpsAuth()); // the wallet is confirmed already: the withdrawal is answered at once
        bg(() -> api.getCall().cpsSmscheck(server.lastSms(LOGIN)));
        List<Runnable> held = new ArrayList<>();
        // From here on, AsyncTask work is queued in held instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            pay(screen, 4, 3, "1000");
            until(() -> !held.isEmpty()); // OK pressed: the task waits to run
            // The activity is fully torn down while its task is still queued.
            screen.pause().stop().destroy();
            // The queued tasks then run, and the test passes as long as running them throws
            // nothing.
            bg(() -> { held.forEach(Runnable::run); return null; }); // the withdrawal task, after the user has left
        } finally {
            // A null executor restores the normal AsyncTask executor, so the tests that follow are
            // not affected.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }
}
