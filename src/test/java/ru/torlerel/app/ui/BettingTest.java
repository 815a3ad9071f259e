/*
 * Places bets through the real screens against the local test server. It covers the match page's
 * market list, the stake dialog and the basket with its express and system bets, and ends with the
 * video page and the guest view. The tests log in or fill the basket through the API. They then
 * open activities on intents, find rows by text after forcing a layout, and reach each
 * `DialogFragment` by its tag. Results are checked through the server's balance, the bet history
 * and the app's basket manager. Amounts are traced from the known starting balance, and each odds
 * product is worked out in the test.
 */
package ru.torlerel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.torlerel.app.BuildConfig;
import ru.torlerel.app.R;
import ru.torlerel.app.accounts.ServerTestBase;
import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.response.api2.Basket2Response;
import ru.torlerel.app.api.response.api2.History2Response;
import ru.torlerel.app.api.response.api2.common.Stake2;
import ru.torlerel.app.ui.activities.BasketActivity;
import ru.torlerel.app.ui.activities.LoginActivity;
import ru.torlerel.app.ui.activities.StakesActivity;
import ru.torlerel.app.viewmodels.BasketViewModel;
import ru.torlerel.app.viewmodels.StakesViewModel;

/** The match page, the stake dialog and the basket (jobs 4-6), logged in as the seed user 100001 (balance 5000). */
public class BettingTest extends ServerTestBase {
    /**
     * The API of the current test's Application, taken in `setUp` after the factory reset.
     */
    private TorlerelApi api;

    @Before
    public void setUp() throws Exception {
        // ViewModelProviders' AndroidViewModelFactory is a static singleton: it would hand the first test's Application on
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is private, so it must be made accessible before it is cleared.
        factory.setAccessible(true);
        // With the singleton cleared, the next `ViewModelProviders.of` builds a fresh factory
        // around this test's Application.
        factory.set(null, null);
        api = api();
    }

    /**
     * Opens the match page for the given sport and match and waits for the market list to load.
     */
    private StakesActivity openMatch(long sportId, long matchId) throws Exception {
        Intent i = new Intent(app, StakesActivity.class).putExtra(StakesActivity.Companion.getKEY_SPORT_ID(), sportId)
                .putExtra(StakesActivity.Companion.getKEY_MATCH_ID(), matchId);
        StakesActivity a = setup(StakesActivity.class, i).get();
        until("markets shown", () -> rows(a) > 0);
        return a;
    }

    /**
     * Counts the adapter's items, including headers; it is 0 until an adapter is attached.
     */
    private static int rows(FragmentActivity a) {
        RecyclerView r = a.findViewById(R.id.recyclerView);
        return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    /** The list row showing this text (a market header or a stake name). */
    private static View row(FragmentActivity a, String text) {
        RecyclerView r = a.findViewById(R.id.recyclerView);
        // Robolectric runs no layout pass of its own, so the list is measured and laid out by
        // hand. At 480×4000 px it is tall enough for every row to get a child view.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 4000);
        for (int i = 0; i < r.getChildCount(); i++) {
            View v = r.getChildAt(i);
            // A stake row carries a stake name and a market row a header, and the lookup tries the
            // name first.
            TextView t = v.findViewById(R.id.textView_stakename);
            if (t == null) t = v.findViewById(R.id.textView_stakeheader);
            if (text.equals(t.getText().toString())) return v;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Waits for the tagged `DialogFragment` to be added, then returns the dialog it shows.
     */
    private static AlertDialog dialog(FragmentActivity a, String tag) throws InterruptedException {
        until(tag + " dialog", () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps a stake, types the sum into the stake dialog and presses one of its buttons. */
    private void stake(StakesActivity a, String outcome, String sum, int button) throws InterruptedException {
        row(a, outcome).performClick();
        AlertDialog d = dialog(a, "dialog");
        ((EditText) d.findViewById(R.id.editText_sum)).setText(sum);
        d.getButton(button).performClick();
        // The stake dialog is shown under the tag "dialog", and the wait ends when that fragment
        // is removed.
        until("dialog closed", () -> a.getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }

    private History2Response.HistoryBetItem lastBet() throws Exception {
        // Takes the first item of the history reply as the newest bet.
        return bg(() -> api.getCall().getHistory("0100", 0)).data.bet_list.get(0);
    }

    @Test
    public void matchPageShowsMarketsAndGroupStaysCollapsed() throws Exception {
        logIn(LOGIN, PASSWORD);
        StakesActivity a = openMatch(1, 1001);
        // the first group opens, the second starts collapsed: Match result, 3 stakes, Total goals
        assertEquals(5, rows(a));
        assertEquals("2.10", ((TextView) row(a, "Win 1").findViewById(R.id.textView_stakerate)).getText().toString());
        // Collapsing Match result leaves 2 headers; opening Total goals adds its stakes, two of
        // them, since the count reaches 4.
        row(a, "Match result").performClick();
        row(a, "Total goals").performClick();
        assertEquals(4, rows(a));
        // the state is kept in the settings and across the next refresh of the line
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("map", "").contains("\"1\":true"));
        server.setOdds("1001_2_0", 2.5);
        // Asks the page's view model to reload the line now instead of waiting for its periodic
        // refresh.
        ViewModelProviders.of(a.getSupportFragmentManager().findFragmentById(R.id.container)).get(StakesViewModel.class).update();
        // The new odds show only after the reload, and the row count must survive it.
        until("new odds", () -> "2.50".equals(((TextView) row(a, "Over (2.5)").findViewById(R.id.textView_stakerate)).getText().toString()));
        assertEquals(4, rows(a));
    }

    @Test
    public void theSameStakeOfTwoRepliesIsEqual() throws Exception {
        // Two separate requests give two separate objects, so this checks that `Stake2` equality
        // compares values.
        Stake2 first = bg(() -> api.getCall().getStakes2(false, 1001, 1)).data.it.get(0).i.get(0);
        assertEquals(first, bg(() -> api.getCall().getStakes2(false, 1001, 1)).data.it.get(0).i.get(0));
    }

    @Test
    public void singleBetWithTheStepLowersBalanceAndShowsInHistory() throws Exception {
        // With a step of 50, the sum starts at 50 and each press of add raises it by 50.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("stepPref", "50").commit();
        logIn(LOGIN, PASSWORD);
        StakesActivity a = openMatch(1, 1001);
        row(a, "Win 1").performClick();
        AlertDialog d = dialog(a, "dialog");
        EditText sum = d.findViewById(R.id.editText_sum);
        assertEquals("50", sum.getText().toString());
        d.findViewById(R.id.imageButton_add).performClick();
        assertEquals("100", sum.getText().toString());
        // The possible win is sum × odds, 100 × 2.10 = 210.
        assertEquals(app.getString(R.string.dialog_text_possible_win, 210), ((TextView) d.findViewById(R.id.textView_possible_win)).getText().toString());
        assertEquals("5000 KZT", ((TextView) d.findViewById(R.id.textView_balance)).getText().toString());
        // The neutral button places the bet at once; the positive one is the "add to basket"
        // button used in the tests below.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        until("bet accepted", () -> ShadowToast.showedToast(app.getString(R.string.stake_accepted)));
        // 5000 − 100 = 4900.
        assertEquals(4900, server.balance(LOGIN), 0.001);
        History2Response.HistoryBetItem bet = lastBet();
        assertEquals(100, bet.total_bet.intValue());
        assertEquals("2.10", bet.final_odd);
    }

    @Test
    public void sumAboveMaxBetOrBalanceIsRefusedWithServerMessage() throws Exception {
        logIn(LOGIN, PASSWORD);
        StakesActivity a = openMatch(1, 1001);
        // 60000 is above the server's 50000 maximum.
        stake(a, "Win 1", "60000", DialogInterface.BUTTON_NEUTRAL);
        until("max bet", () -> ShadowToast.showedToast("The maximum bet is 50000"));
        // 6000 is under the maximum but above the 5000 balance.
        stake(a, "Win 1", "6000", DialogInterface.BUTTON_NEUTRAL);
        until("balance", () -> ShadowToast.showedToast("Insufficient funds"));
        // Neither refused bet charged anything.
        assertEquals(5000, server.balance(LOGIN), 0.001);
    }

    @Test
    public void twoStakesInTheBasketMakeAnExpressAtTheirProduct() throws Exception {
        logIn(LOGIN, PASSWORD);
        // The positive button puts the stake in the basket instead of betting.
        stake(openMatch(1, 1001), "Win 1", "100", DialogInterface.BUTTON_POSITIVE);
        until("one in the basket", () -> TorlerelApplication.getBasketManager(app).getCount() == 1);
        StakesActivity b = openMatch(3, 1005);
        stake(b, "Win 1", "100", DialogInterface.BUTTON_POSITIVE);
        // The wait also covers the badge, which updates apart from the basket manager's count.
        until("badge", () -> TorlerelApplication.getBasketManager(app).getCount() == 2
                && "2".equals(((TextView) b.findViewById(R.id.textView_badge)).getText().toString()));
        BasketActivity basket = openBasket(2);
        // Express is the selected mode by default, shown by the white text on its button.
        assertEquals(Color.WHITE, ((Button) basket.findViewById(R.id.button_express)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((Button) basket.findViewById(R.id.button_system)).getCurrentTextColor());
        basket.findViewById(R.id.button_make_bet).performClick();
        AlertDialog d = dialog(basket, "express");
        // The express odds are the product 2.1 × 1.4 = 2.94.
        assertEquals(app.getString(R.string.express_coef, 2.94), ((TextView) d.findViewById(R.id.textView_coefficient)).getText().toString());
        ((EditText) d.findViewById(R.id.editText_sum)).setText("200");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 5000 − 200 = 4800.
        until("express placed", () -> server.balance(LOGIN) == 4800);
        assertEquals("2.94", lastBet().final_odd);
        // A placed express takes its stakes out of the basket.
        until("basket empty", () -> rows(basket) == 0);
    }

    @Test
    public void expressOpensForABasketWithoutMaxBetOrRate() throws Exception {
        logIn(LOGIN, PASSWORD);
        fill("1001_1_0", 2.1, "1005_1_0", 1.4);
        BasketActivity basket = openBasket(2);
        BasketViewModel model = ViewModelProviders.of(basket.getSupportFragmentManager().findFragmentById(R.id.container)).get(BasketViewModel.class);
        Basket2Response response = model.getData().getValue();
        // Both fields are cleared on the reply the view model already holds, as if the server had
        // left them out.
        response.basket.max_bet_for_express = null; // keys the reply may omit
        response.basket.express_rate = null;
        // Setting the value again makes the observers see the changed reply.
        model.getData().setValue(response);
        basket.findViewById(R.id.button_make_bet).performClick();
        // The test passes only if the express dialog still appears with those fields null.
        dialog(basket, "express");
    }

    @Test
    public void systemBet() throws Exception {
        logIn(LOGIN, PASSWORD);
        // Three stakes allow a system bet of 2 out of 3.
        fill("1001_1_0", 2.1, "1004_1_0", 2.3, "1005_1_0", 1.4);
        BasketActivity basket = openBasket(3);
        basket.findViewById(R.id.button_system).performClick();
        assertEquals(Color.WHITE, ((Button) basket.findViewById(R.id.button_system)).getCurrentTextColor());
        basket.findViewById(R.id.button_make_bet).performClick();
        AlertDialog d = dialog(basket, "express");
        // "2/3 (3)" is the default: 2 of 3 gives 3 combinations.
        assertEquals("2/3 (3)", ((Spinner) d.findViewById(R.id.spinner)).getSelectedItem());
        ((EditText) d.findViewById(R.id.editText_sum)).setText("3000000000"); // beyond int: refused, the dialog stays
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog stays open after the refused press, and no request is sent.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.editText_sum)).setText("300");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 5000 − 300 = 4700.
        until("system placed", () -> server.balance(LOGIN) == 4700);
        assertEquals("2/3", lastBet().sys_size_text);
    }

    @Test
    public void changedOddsAreConfirmedAgainstTheOldValue() throws Exception {
        logIn(LOGIN, PASSWORD);
        fill("1001_1_0", 2.1, "1005_1_0", 1.4);
        // The odds change on the server after the basket was filled at 2.1, so the basket holds
        // the old value.
        server.setOdds("1001_1_0", 2.3);
        BasketActivity basket = openBasket(2);
        basket.findViewById(R.id.button_make_bet).performClick();
        dialog(basket, "express").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server reports the change, and a confirm dialog appears instead of the bet being
        // placed.
        AlertDialog confirm = dialog(basket, "confirm");
        assertTrue(ShadowToast.showedToast("The odds have changed: Win 1 2.30"));
        RecyclerView list = confirm.findViewById(R.id.recyclerView);
        // The confirm list gets no layout pass either, and must be laid out by hand before
        // `getChildAt` finds rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Each row's match name decides whether it is the changed stake; only that row may
            // show the change panel.
            boolean moved = "Northfield - Eastbrook".contentEquals(((TextView) item.findViewById(R.id.textView_matchname)).getText());
            assertEquals(moved, item.findViewById(R.id.linearLayout_stake_changed).getVisibility() == View.VISIBLE);
            if (moved) assertEquals("2.10", ((TextView) item.findViewById(R.id.textView_old_rate)).getText().toString());
        }
        // Nothing is charged until the change is confirmed.
        assertEquals(5000, server.balance(LOGIN), 0.001);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("express at the new odds", () -> server.balance(LOGIN) == 4750);
        // The express goes through at the new product, 2.3 × 1.4 = 3.22.
        assertEquals("3.22", lastBet().final_odd);
    }

    @Test
    public void deleteOneItemThenClearTheBasket() throws Exception {
        logIn(LOGIN, PASSWORD);
        fill("1001_1_0", 2.1, "1005_1_0", 1.4);
        BasketActivity basket = openBasket(2);
        RecyclerView list = basket.findViewById(R.id.recyclerView);
        // The delete icon of the first laid-out row removes that stake.
        list.getChildAt(0).findViewById(R.id.imageView_delete).performClick();
        // The list and the basket manager both have to drop to one.
        until("one left", () -> rows(basket) == 1 && TorlerelApplication.getBasketManager(app).getCount() == 1);
        shadowOf(basket).clickMenuItem(R.id.action_basket_clear);
        until("cleared", () -> rows(basket) == 0 && TorlerelApplication.getBasketManager(app).getCount() == 0);
        // The server's basket is empty too, and not only the app's view of it.
        assertEquals(0, bg(() -> api.getCall().getBasket()).basket.stakes_list.size());
    }

    @Test
    public void basketItemBetsWithTheWelcomeBonusOrFromItsEditDialog() throws Exception {
        logIn(LOGIN, PASSWORD);
        fill("1001_1_0", 2.1, "1005_1_0", 1.4);
        BasketActivity basket = openBasket(2);
        Button welcome = basketRow(basket, "Northfield - Eastbrook").findViewById(R.id.button_make_bet_bonus_welcome);
        // The welcome button's visibility depends on the build flag, so the assertion covers both
        // kinds of build.
        assertEquals(BuildConfig.CUPIS ? View.GONE : View.VISIBLE, welcome.getVisibility()); // CUPIS builds show no bonus buttons
        if (!BuildConfig.CUPIS) {
            welcome.performClick();
            until("bonus bet", () -> ShadowToast.showedToast(app.getString(R.string.stake_accepted)));
            // The bonus bet uses its own 200 and leaves the 5000 balance untouched.
            assertEquals(200, lastBet().total_bet.intValue());
            assertEquals(5000, server.balance(LOGIN), 0.001);
        }
        // edit mode: the dialog offers no "add to basket"; its bet takes the stake out of the basket
        basketRow(basket, "A. Novak - M. Reyes").performClick();
        AlertDialog d = dialog(basket, "dialog");
        // In edit mode the positive ("add to basket") button is hidden.
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // A 100 bet leaves 5000 − 100 = 4900, and the stake leaves the basket, so one row is left.
        until("bet from the basket", () -> server.balance(LOGIN) == 4900 && rows(basket) == 1);
    }

    @Test
    public void welcomeBonusBetFromABasketItemWithNoSum() throws Exception {
        assumeFalse(BuildConfig.CUPIS); // CUPIS builds show no bonus buttons
        logIn(LOGIN, PASSWORD);
        // The stake goes in with an empty sum string; `err_code` 0 means the server accepted it.
        assertEquals(0, (int) bg(() -> api.getCall().addToBasket(1, "1001_1_0", 2.1, false, "")).error.err_code);
        fill("1005_1_0", 1.4);
        basketRow(openBasket(2), "Northfield - Eastbrook").findViewById(R.id.button_make_bet_bonus_welcome).performClick();
        until("bonus bet", () -> ShadowToast.showedToast(app.getString(R.string.stake_accepted)));
        assertEquals(200, lastBet().total_bet.intValue()); // the bonus's sum
    }

    /**
     * Lays the list out and returns the row whose match name equals the given text.
     */
    private static View basketRow(BasketActivity basket, String match) {
        RecyclerView list = basket.findViewById(R.id.recyclerView);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (match.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.textView_matchname)).getText())) return list.getChildAt(i);
        throw new AssertionError("no basket row " + match);
    }

    @Test
    public void startVideoOpensTheVideoPageWithThePlayerForTheUser() throws Exception {
        logIn(LOGIN, PASSWORD);
        Intent i = new Intent(app, StakesActivity.class).putExtra(StakesActivity.Companion.getKEY_LIVE(), true) // as the slice's video icon
                .putExtra(StakesActivity.Companion.getKEY_SPORT_ID(), 3L).putExtra(StakesActivity.Companion.getKEY_MATCH_ID(), 2003L)
                .putExtra(StakesActivity.Companion.getKEY_START_VIDEO(), true);
        StakesActivity a = setup(StakesActivity.class, i).get();
        // Page 1 of the pager is the video page, and the extra opens it on its own.
        until("video page", () -> ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem() == 1);
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.action_video).isVisible());
        WebView player = a.findViewById(R.id.webview_video);
        // The player's URL is loaded asynchronously, so the test waits until the WebView has one.
        until("player loaded", () -> shadowOf(player).getLastLoadedUrl() != null);
        String url = shadowOf(player).getLastLoadedUrl(); // RU: provider 2 takes the size and the user; KZ: the embed page
        // The URL's start depends on the country the build targets.
        assertTrue(url, url.startsWith(server.url() + ("RU".equals(BuildConfig.COUNTRY) ? "/video/player/2003?" : "/embeded/?match_id=2003")));
        if ("RU".equals(BuildConfig.COUNTRY)) assertTrue(url, url.endsWith("&userId=" + LOGIN + "&mobile=true"));
        // The page fetched from that URL must name the match.
        assertTrue(page(url, null).contains("J. Park - L. Moreau"));
    }

    @Test
    public void guestSeesTheLoginPrompt() throws Exception {
        // No login here, so the page shows the guest prompt.
        StakesActivity a = openMatch(1, 1001);
        until("login prompt", () -> a.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        row(a, "Win 1").performClick();
        // Tapping a stake as a guest starts the login screen instead of opening the stake dialog.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Stakes put in the basket by the app's API: apid, odds, ... */
    private void fill(Object... stakes) throws Exception {
        // Items come in pairs: apid at even positions, odds right after. Each is added with the
        // sum "100".
        for (int i = 0; i < stakes.length; i += 2) {
            String apid = (String) stakes[i];
            // The odds must be written as double literals: an int would box to `Integer`, and this
            // cast would throw.
            double v = (Double) stakes[i + 1];
            assertEquals(0, (int) bg(() -> api.getCall().addToBasket(1, apid, v, false, "100")).error.err_code);
        }
    }

    /**
     * Opens the basket and waits until it shows the given number of rows and its bet button is
     * enabled.
     */
    private BasketActivity openBasket(int items) throws InterruptedException {
        BasketActivity basket = setup(BasketActivity.class, null).get();
        until("basket", () -> rows(basket) == items && basket.findViewById(R.id.button_make_bet).isEnabled());
        RecyclerView r = basket.findViewById(R.id.recyclerView);
        // Measuring and laying out creates the row views that the tests reach through
        // `getChildAt`.
        r.measure(0, 0);
        r.layout(0, 0, 480, 2000);
        return basket;
    }
}
