/*
 * Drives the offshore deposit and withdrawal screens under Robolectric against the test server.
 * Each test logs in through helpers of MoneyTestBase and launches DepositActivity from a throwaway
 * host Activity. It then waits for the payment-method list the server returns and clicks a row to
 * reach DepositWebActivity, whose WebView URL is checked and then fetched with page(). The
 * "countryPref" preference is the shared state that steers the flow. Two tests store KZ before
 * starting, and the withdrawal test without a country checks that the country dialog writes it.
 */
package ru.torlerel.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.torlerel.app.BuildConfig;
import ru.torlerel.app.R;

/** Offshore deposit and withdrawal: the payment-method grid, the server's web form, the country asked first. */
@RunWith(RobolectricTestRunner.class)
public class DepositActivityTest extends MoneyTestBase {

    @Test
    public void depositListsServerMethodsAndOpensTheFormWithTheSession() throws Exception {
        // On builds with BuildConfig.CUPIS set, the assumption skips the test rather than failing
        // it, since the assertions below expect the offshore form.
        Assume.assumeFalse("CUPIS builds pay through CUPIS", BuildConfig.CUPIS);
        logInAs(LOGIN, PASSWORD);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("countryPref", "KZ").commit();
        DepositActivity.startDeposit(Robolectric.setupActivity(Activity.class)); // as the drawer header does
        ActivityController<DepositActivity> deposit = started(DepositActivity.class);
        RecyclerView list = deposit.get().findViewById(R.id.recyclerView);
        // The list is filled asynchronously from the server, so the count is polled; asserting at
        // once would see an empty adapter.
        until(() -> list.getAdapter().getItemCount() == 2); // card and wallet, as the server lists them
        clickRow(list, 0);

        ActivityController<DepositWebActivity> web = started(DepositWebActivity.class);
        // The row passes its payment key as the "pay_key" extra, so the expected URL is built from
        // that key rather than fixed.
        String key = web.getIntent().getStringExtra("pay_key");
        WebView view = web.get().findViewById(R.id.webview);
        until(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals(server.url() + "/api/pay/in/form?pay-sys=" + key + "&platforma=ANDROID1&session=" + api.getSessionId(),
                shadowOf(view).getLastLoadedUrl());
        // Loading the form with no body checks that the server accepts the session embedded in the
        // URL.
        page(shadowOf(view).getLastLoadedUrl(), null); // the server takes the session for this account
    }

    @Test
    public void withdrawBeforeACountryIsChosenAsksForTheCountry() throws Exception {
        logInAs(ANNA, ANNA_PW); // not approved: the withdrawal opens, no profile edit
        DepositActivity.startWithdraw(Robolectric.setupActivity(Activity.class), accountManager());
        ActivityController<DepositActivity> withdraw = started(DepositActivity.class);
        DialogFragment ask = (DialogFragment) withdraw.get().getSupportFragmentManager().findFragmentByTag("dialog");
        ListView countries = ((AlertDialog) ask.getDialog()).getListView();
        // Six rows are expected in the country list the dialog shows.
        assertEquals("every country but none", 6, countries.getCount());
        countries.performItemClick(null, 0, 0);
        assertEquals("RU", PreferenceManager.getDefaultSharedPreferences(app).getString("countryPref", "---"));

        // The pause/resume cycle plus the looper idle give the activity a chance to ask again;
        // with "countryPref" now RU it must not, and the screen keeps the withdraw title.
        withdraw.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("asked once", withdraw.get().getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(app.getString(R.string.title_withdraw), withdraw.get().getTitle().toString());
    }

    @Test
    public void withdrawOfAnApprovedAccountEditsTheProfileThenWithdraws() throws Exception {
        Assume.assumeFalse("CUPIS builds withdraw through CUPIS (CupisPaymentsTest)", BuildConfig.CUPIS);
        logInAs(LOGIN, PASSWORD); // approved
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("countryPref", "KZ").commit();
        // withdrawAfterTheProfileEdit() comes from the base class and returns the DepositActivity
        // reached once the profile step is done.
        RecyclerView list = withdrawAfterTheProfileEdit().get().findViewById(R.id.recyclerView);
        // The API read runs through bg() off the main thread and checks that the profile edit
        // reached the server.
        assertEquals("Pavel", bg(() -> api.getCall().getUserInfo().data.getFn()));
        until(() -> list.getAdapter().getItemCount() == 1); // the server's one out method
        clickRow(list, 0);
        WebView view = started(DepositWebActivity.class).get().findViewById(R.id.webview);
        until(() -> shadowOf(view).getLastLoadedUrl() != null);
        String form = shadowOf(view).getLastLoadedUrl();
        assertTrue(form, form.startsWith(server.url() + "/api/pay/out/form?pay-sys=card&"));
        page(form, "session=" + api.getSessionId() + "&pay-sys=card&amount=1000"); // the out-form, submitted
        // Submitting the out-form with amount=1000 must leave 4000 on the account; the delta of 0
        // demands an exact match.
        assertEquals(4000, server.balance(LOGIN), 0);
    }
}
