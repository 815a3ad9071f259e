/*
 * Checks the toto screen against the server with the seed account logged in. Each test waits for
 * the three loaded matches, picks outcomes (or not), presses the bet button and then drives the
 * bet dialog that the activity shows as a fragment tagged "TAG". Every balance check starts from
 * the 5000 the server holds for LOGIN: a 150 bet must leave 4850, and a refused or unpaid bet must
 * leave 5000.
 */
package ru.torlerel.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.torlerel.app.R;
import ru.torlerel.app.ui.adapters.TotoAdapter;

/** Toto: the draw from the server, a random pick, the check, then the bet from the dialog. */
@RunWith(RobolectricTestRunner.class)
public class TotoActivityTest extends MoneyTestBase {
    /**
     * Kept as the controller, not just the activity, so that a test can drive lifecycle steps such
     * as turning the screen.
     */
    private ActivityController<TotoActivity> screen;
    private TotoActivity toto;
    private TotoAdapter adapter;

    @Before
    public void openToto() throws Exception {
        // Login comes first, so the account's data is already on the screens when TotoActivity is
        // created.
        logInAs(LOGIN, PASSWORD);
        screen = setup(TotoActivity.class, null);
        toto = screen.get();
        adapter = (TotoAdapter) toto.mRecyclerView.getAdapter();
        // The picks and the check later in each test assume the draw has loaded, so the test waits
        // for the adapter to hold all three rows.
        until(() -> adapter.getItemCount() == 3);
    }

    @Test
    public void randomPickCheckedAndBetMovesTheBalance() {
        // The random menu item fills in a pick for every match, so the check passes and the bet
        // dialog can open.
        shadowOf(toto).clickMenuItem(R.id.action_random);
        toto.findViewById(R.id.button_make_toto).performClick();
        // The dialog fragment is added asynchronously, so the test polls for the "TAG" fragment
        // before it reads the dialog.
        until(() -> toto.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        Dialog dialog = ((DialogFragment) toto.getSupportFragmentManager().findFragmentByTag("TAG")).getDialog();
        ((EditText) dialog.findViewById(R.id.editText_sum)).setText("150");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // 5000 - 150 = 4850. The test polls because the bet reaches the server off the main
        // thread.
        until(() -> server.balance(LOGIN) == 4850);
        until(() -> ShadowToast.showedToast(app.getString(R.string.stake_accepted)));
    }

    @Test
    public void theScreenTurnsWhileTheBetIsSent() throws Exception {
        shadowOf(toto).clickMenuItem(R.id.action_random);
        toto.findViewById(R.id.button_make_toto).performClick();
        until(() -> toto.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        Dialog dialog = ((DialogFragment) toto.getSupportFragmentManager().findFragmentByTag("TAG")).getDialog();
        // pressThenTurn presses the positive button and turns the screen through the controller.
        // The dialog it returns must not be showing after the activity is recreated.
        assertFalse(pressThenTurn(((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE), screen).isShowing()); // the spinner
    }

    @Test
    public void betWithNoPickIsRefused() {
        // With no menu pick, the check must refuse with a toast, before any dialog fragment is
        // added.
        toto.findViewById(R.id.button_make_toto).performClick();
        until(() -> ShadowToast.showedToast("Pick at least one outcome in every match"));
        assertNull(toto.getSupportFragmentManager().findFragmentByTag("TAG"));
        // The delta of 0 makes the double comparison exact.
        assertEquals(5000, server.balance(LOGIN), 0);
    }

    @Test
    public void betAboveTheBalanceConfirmsTheSessionThenOffersADeposit() {
        shadowOf(toto).clickMenuItem(R.id.action_random);
        toto.findViewById(R.id.button_make_toto).performClick();
        until(() -> toto.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        Dialog dialog = ((DialogFragment) toto.getSupportFragmentManager().findFragmentByTag("TAG")).getDialog();
        ((EditText) dialog.findViewById(R.id.editText_sum)).setText("6000");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // the server's 403 is first taken for a rejected session: the app asks, "enter as" logs in again, the bet is retried
        started(AskAuthActivity.class).get().findViewById(R.id.button_auth_enter).performClick();
        // 6000 is above the 5000 balance, so the retried bet is refused again. This time the offer
        // comes as a support-library AlertDialog, not the framework dialog used for the bet, and
        // its positive button must start DepositActivity.
        until(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(DepositActivity.class);
        assertEquals(5000, server.balance(LOGIN), 0);
    }
}
