/*
 * Runs MainActivity and the screens it hosts under Robolectric against the local server from
 * ServerTestBase. The tests cover the sports line, live slices, search, favourites, special
 * offers, bet history with its filters, cash-out, deep links, the drawer, the chat extras and the
 * rules page. The helpers find the fragment shown in R.id.container, fire drawer items directly,
 * and measure and lay out RecyclerViews by hand so rows exist and can be matched by text.
 * Background loads are awaited by polling with until(). Every helper reads the activity field, so
 * start() or a direct assignment must come first. Locale changes are undone in finally blocks
 * because Locale.setDefault is global to the JVM.
 */
package ru.torlerel.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import ru.torlerel.app.BuildConfig;
import ru.torlerel.app.R;
import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.accounts.ServerTestBase;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.response.api2.History2Response;
import ru.torlerel.app.ui.adapters.viewholders.HistoryItemViewHolder;
import ru.torlerel.app.ui.adapters.viewholders.HistoryListItemViewHolder;
import ru.torlerel.app.ui.fragments.SpecialOfferFragment;
import ru.torlerel.app.ui.fragments.favorites.FavoritesFragment;
import ru.torlerel.app.ui.fragments.histoty.HistoryFragment;
import ru.torlerel.app.ui.fragments.line.ChampsFragment;
import ru.torlerel.app.ui.fragments.line.LiveFragment;
import ru.torlerel.app.ui.fragments.line.MatchesFragment;
import ru.torlerel.app.ui.fragments.line.SearchFragment;
import ru.torlerel.app.ui.fragments.line.SliceFragment;
import ru.torlerel.app.ui.fragments.promo.promo16.Promo16DetailFragment;
import ru.torlerel.app.update.TorlerelAdminConfig;
import ru.torlerel.app.viewmodels.HistoryViewModel;

/** Issue 7: the app shell and the screens that live in MainActivity, against the local server. */
public class MainActivityTest extends ServerTestBase {
    /**
     * Client built in setUp for direct server calls such as placing bets or joining a promotion
     * without going through the UI.
     */
    private TorlerelApi api;
    /**
     * The MainActivity under test, set by start() or assigned by tests that keep the controller;
     * top(), nav(), nextStarted() and the menu helpers all read it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Turns on the admin-config flag named by getKEY_ACT16_ACTIVE before any activity is
        // built, so the act16 promotion parts of the UI can appear.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(TorlerelAdminConfig.getKEY_ACT16_ACTIVE(), true).commit();
        api = api();
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity start(Intent intent) {
        // A null intent gives the default launch; passing an intent with extras is how
        // deepLinksOpenTheHistory exercises the "goto" path.
        activity = setup(MainActivity.class, intent).get();
        return activity;
    }

    private Fragment top() {
        // The fragment currently in the container, which is the screen shown; it is null before
        // the first transaction runs.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void nav(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the listener directly instead of tapping the drawer, then idles the main looper so
        // the fragment transaction it posts has run before the caller looks at top().
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    private static String texts(View v) {
        // Each TextView contributes its text plus a newline and is not descended into; a
        // non-TextView leaf contributes "". For example, a row holding two labels "FOOTBALL (3)"
        // and "x" yields "FOOTBALL (3)\nx\n".
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The row of the list that shows the text, laid out on screen; null when none does. */
    private static View row(RecyclerView rv, String text) {
        // Robolectric does not lay out views on its own, so the list is forced to an exact
        // 480x4000 box; only rows that fit in that height get bound as children, and rows beyond
        // it are never found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        // Returns the first child whose texts contain the text; an empty string therefore matches
        // the first laid-out row.
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        return null;
    }

    private View waitRow(Class<? extends Fragment> screen, String text) throws InterruptedException {
        // The screen type and its view are rechecked on each poll because the transaction and the
        // data load finish asynchronously; row() returns null until the text shows up.
        until(() -> screen.isInstance(top()) && top().getView() != null && row(list(top()), text) != null);
        // The list is laid out again to hand back the matched view itself.
        return row(list(top()), text);
    }

    private static boolean refreshing(Fragment f) {
        return ((SwipeRefreshLayout) f.getView().findViewById(R.id.pullToRefresh)).isRefreshing();
    }

    private Intent nextStarted(Class<?> activityClass) {
        // getNextStartedActivity consumes the recorded intent, so successive calls check
        // successive launches in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(activityClass.getName(), next.getComponent().getClassName());
        return next;
    }

    private static AlertDialog latestDialog() {
        // The cast assumes the latest dialog is a support AlertDialog; tests that open platform
        // dialogs use android.app.AlertDialog instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The history shows its rows, and the page after them (which a short list asks for at once) has been answered,
     * so no request is in flight.
     */
    private boolean loaded(HistoryViewModel model, int rows) {
        // All three must hold: the adapter shows exactly rows items, the update flag is FALSE
        // (null and TRUE both fail), and the paging offset has reached 2.
        return list(top()).getAdapter().getItemCount() == rows && Boolean.FALSE.equals(model.getUpdate().getValue())
                && ((HistoryViewModel.HistoryLiveData) model.getData()).getOffset() == 2;
    }

    /** Toggles a history filter and waits for the list loaded under it. */
    private void filter(int id, int rows) throws InterruptedException {
        HistoryViewModel model = ((HistoryFragment) top()).model;
        // Snapshot of the current list object; the reference comparison below ensures a new value
        // was posted after the toggle, so the wait cannot pass on the list that was already
        // showing.
        Object before = model.getData().getValue();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when the item is missing or unhandled, so a wrong
        // id fails here rather than timing out in until().
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        until(() -> model.getData().getValue() != before && loaded(model, rows));
    }

    private void selectMenu(int id) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        // Waits for the pull-to-refresh spinner to stop, which marks the reload under the new sort
        // or filter as done.
        until(() -> !refreshing(top()));
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void startsToTheLineLoggedOutThenShowsTheAccountAfterLogin() throws Exception {
        start(null);
        // Sport rows show the name with the match count in brackets, three football matches here.
        assertTrue(texts(waitRow(ru.torlerel.app.ui.fragments.line.SportsFragment.class, "FOOTBALL")).contains("FOOTBALL (3)"));
        assertNotNull(row(list(top()), "TENNIS (1)"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_enter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_user).getVisibility());

        logIn(LOGIN, PASSWORD);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so no frames need to be run.
        drawer.openDrawer(GravityCompat.START, false); // opening the drawer refreshes the account
        TextView name = activity.findViewById(R.id.textView_header_user_name);
        TextView money = activity.findViewById(R.id.textView_header_user_money);
        // The header balance is the number followed by a space, so startsWith("5000 ") checks the
        // amount without the rest of the text.
        until(() -> LOGIN.contentEquals(name.getText()) && money.getText().toString().startsWith("5000 "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_user).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_enter).getVisibility());

        // the freebet icon -> FreebetDialog -> the freebet's match
        View freebet = activity.findViewById(R.id.imageView_freebet);
        // The freebet icon only becomes visible once the account data has arrived, hence the wait.
        until(() -> freebet.getVisibility() == View.VISIBLE);
        freebet.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text carries the odds of 1.70 exactly as the server formats them.
        assertEquals("2. Выберите исход с коэффициентом не ниже 1.70", // the odds as the server sent them
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_freebet_koef)).getText().toString());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must open the freebet's match, id 1003; a default of 0 makes a
        // missing extra fail.
        assertEquals(1003L, nextStarted(StakesActivity.class).getLongExtra(StakesActivity.Companion.getKEY_MATCH_ID(), 0));
    }

    @Test
    public void sportsChampsMatchesOpenTheMatchPage() throws Exception {
        start(null);
        waitRow(ru.torlerel.app.ui.fragments.line.SportsFragment.class, "FOOTBALL").performClick();
        waitRow(ChampsFragment.class, "England. Premier League").performClick();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The sort items only exist in the toolbar once the matches screen has put its menu there.
        assertNotNull(toolbar.getMenu().findItem(R.id.action_sort_alphabet)); // the champs' sort menu shows
        View match = waitRow(MatchesFragment.class, "Northfield - Eastbrook");
        assertEquals(2, list(top()).getAdapter().getItemCount());
        match.performClick();
        Intent stakes = nextStarted(StakesActivity.class);
        assertEquals(1001L, stakes.getLongExtra(StakesActivity.Companion.getKEY_MATCH_ID(), 0));
        assertEquals(1L, stakes.getLongExtra(StakesActivity.Companion.getKEY_SPORT_ID(), 0));
        // The default of true makes a missing extra fail, so the line match must be sent
        // explicitly as not live.
        assertFalse(stakes.getBooleanExtra(StakesActivity.Companion.getKEY_LIVE(), true));

        // the sort by name puts Northfield before Riverton; the day filter "today" drops the match in 27 hours
        selectMenu(R.id.action_sort_alphabet);
        assertTrue(texts(list(top()).getChildAt(0)).contains("Northfield"));
        selectMenu(R.id.action_filter_today);
        // After the "today" filter, the Riverton match (27 hours away) has no laid-out row.
        assertNull(row(list(top()), "Riverton - Lakeside"));
        selectMenu(R.id.action_filter_all);
        // Switching back to "all" restores both matches of the championship.
        assertEquals(2, list(top()).getAdapter().getItemCount());
    }

    @Test
    public void liveSliceListsLiveMatchesAndItsVideoButtonStartsVideo() throws Exception {
        start(null);
        nav(R.id.nav_live);
        assertTrue(top() instanceof LiveFragment);
        // The slice is a child fragment of LiveFragment created later, so sliceRow() stays null
        // until it and its view exist.
        until(() -> sliceRow("Westford - Southport") != null);
        RecyclerView rv = list(slice());
        assertEquals(3, rv.getAdapter().getItemCount());
        assertNotNull(row(rv, "J. Park - L. Moreau"));

        // The video button is shown only once the match data says video is available; the match
        // without video keeps it GONE.
        until(() -> sliceRow("Westford - Southport").findViewById(R.id.imageButton_video).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sliceRow("Steel Hawks - Red Foxes").findViewById(R.id.imageButton_video).getVisibility());
        sliceRow("Westford - Southport").findViewById(R.id.imageButton_video).performClick();
        // The click starts the activity asynchronously; peekNextStartedActivity polls without
        // consuming, and nextStarted() then consumes and checks the intent.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent stakes = nextStarted(StakesActivity.class);
        assertEquals(2001L, stakes.getLongExtra(StakesActivity.Companion.getKEY_MATCH_ID(), 0));
        assertTrue(stakes.getBooleanExtra(StakesActivity.Companion.getKEY_LIVE(), false));
        assertTrue(stakes.getBooleanExtra(StakesActivity.Companion.getKEY_START_VIDEO(), false));
    }

    @Test
    public void theLiveSliceStarStoresTheMatchAndShowsIt() throws Exception {
        logIn(LOGIN, PASSWORD);
        start(null);
        nav(R.id.nav_live);
        until(() -> sliceRow("Westford - Southport") != null);
        sliceRow("Westford - Southport").findViewById(R.id.imageButton_star).performClick();
        // Both the stored favourite and the icon must change; getCreatedFromResId tells which
        // drawable resource the button now shows.
        until(() -> TorlerelApplication.getFavoriteHelper(app).isFavorite(2001) && R.drawable.ic_star_black_24dp
                == shadowOf(((ImageButton) sliceRow("Westford - Southport").findViewById(R.id.imageButton_star)).getDrawable()).getCreatedFromResId());
        sliceRow("Westford - Southport").findViewById(R.id.imageButton_star).performClick();
        // A second click on the same star must remove the match from the favourites.
        until(() -> !TorlerelApplication.getFavoriteHelper(app).isFavorite(2001));
    }

    private SliceFragment slice() {
        // Returns the first SliceFragment among LiveFragment's children, or null while none has
        // been added.
        for (Fragment f : top().getChildFragmentManager().getFragments()) if (f instanceof SliceFragment) return (SliceFragment) f;
        return null;
    }

    private View sliceRow(String text) {
        SliceFragment f = slice();
        // Null-safe so until() can poll before the child fragment or its view exists.
        return f == null || f.getView() == null ? null : row(list(f), text);
    }

    @Test
    public void searchFindsAMatchByPartOfItsNameAndNothingUnderThreeCharacters() throws Exception {
        start(null);
        // The toolbar menu is inflated after the first load, so the search item is awaited.
        until(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanding the action view is what adds the SearchFragment under the tag "search".
        item.expandActionView();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
        SearchView view = (SearchView) item.getActionView();

        // Two characters are below the three-character minimum; the sleep and idle let any delayed
        // search run, and the list must still be empty.
        view.setQuery("ea", true);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(search).getAdapter().getItemCount());

        // Five characters, matching only Northfield - Eastbrook.
        view.setQuery("eastb", true);
        until(() -> list(search).getAdapter().getItemCount() > 0);
        assertEquals(1, list(search).getAdapter().getItemCount());
        View found = row(list(search), "Northfield - Eastbrook");
        // The found row also shows its sport and championship names.
        assertTrue(texts(found).contains("Football England. Premier League"));
        found.performClick();
        assertEquals(1001L, nextStarted(StakesActivity.class).getLongExtra(StakesActivity.Companion.getKEY_MATCH_ID(), 0));

        item.collapseActionView(); // closing the search pops it
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("search"));
    }

    @Test
    public void starringAMatchPutsItInFavouritesAndUnstarringRemovesIt() throws Exception {
        logIn(LOGIN, PASSWORD);
        start(null);
        waitRow(ru.torlerel.app.ui.fragments.line.SportsFragment.class, "FOOTBALL").performClick();
        waitRow(ChampsFragment.class, "England. Premier League").performClick();
        waitRow(MatchesFragment.class, "Northfield - Eastbrook").findViewById(R.id.imageButton_star).performClick();
        // Starring from the matches list stores match 1001 in the favourites.
        until(() -> TorlerelApplication.getFavoriteHelper(app).isFavorite(1001));

        nav(R.id.nav_favorites);
        View favourite = waitRow(FavoritesFragment.class, "Northfield - Eastbrook");
        assertEquals(1, list(top()).getAdapter().getItemCount());
        // Unstarring from the favourites screen removes the stored match.
        favourite.findViewById(R.id.imageButton_star).performClick();
        until(() -> !TorlerelApplication.getFavoriteHelper(app).isFavorite(1001));

        // Reopening the screen reloads it; the count is read only after the refresh spinner stops.
        nav(R.id.nav_favorites);
        until(() -> top() instanceof FavoritesFragment && top().getView() != null && !refreshing(top()));
        assertEquals(0, list(top()).getAdapter().getItemCount());
    }

    @Test
    public void aSpecialOfferBetMovesTheBalanceAndSumZeroIsRefused() throws Exception {
        logIn(LOGIN, PASSWORD);
        start(null);
        nav(R.id.nav_promo);
        String offer = "Northfield and Riverton both win";
        // Clicking the offer opens the stake dialog whose input field takes the sum.
        waitRow(SpecialOfferFragment.class, offer).performClick();
        ((EditText) latestDialog().findViewById(R.id.input)).setText("0");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A sum of 0 is refused with a toast and the balance stays at 5000.
        until(() -> ShadowToast.showedToast("The minimum bet is 10"));
        assertEquals(5000, server.balance(LOGIN), 0.001);

        row(list(top()), offer).performClick();
        ((EditText) latestDialog().findViewById(R.id.input)).setText("100");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ShadowToast.showedToast(app.getString(R.string.stake_accepted)));
        // An accepted stake of 100 takes the balance from 5000 to 4900.
        assertEquals(4900, server.balance(LOGIN), 0.001);
    }

    /** Places a single bet on Northfield - Eastbrook, as the stake dialog does. */
    private void placeBet() throws Exception {
        // The last argument is the stake "100", and error code 0 means the bet was accepted; later
        // checks expect 4900 on the account after this call.
        assertEquals(Integer.valueOf(0), bg(() -> api.getCall().makeFastBet(1L, "1001_1_0", 2.1, false, "100")).error.err_code);
    }

    @Test
    public void aPlacedBetIsInHistoryAndTheFiltersShowOrHideIt() throws Exception {
        logIn(LOGIN, PASSWORD);
        placeBet();
        start(null);
        nav(R.id.nav_history);
        String placed = "Northfield - Eastbrook";
        // Waiting for the placed bet's row first ensures the history screen is open before its
        // model is read.
        waitRow(HistoryFragment.class, placed);
        until(() -> loaded(((HistoryFragment) top()).model, 3)); // with the two settled bets of the account

        filter(R.id.action_filter_calculated, 3); // off: still every bet, the won and lost flags are on
        filter(R.id.action_filter_not_calculated, 2); // off: the placed bet is hidden
        assertNull(row(list(top()), placed));
        filter(R.id.action_filter_won, 1); // off: the lost bet only
        filter(R.id.action_filter_not_calculated, 2); // on: the placed bet shows again
        assertNotNull(row(list(top()), placed));
        filter(R.id.action_filter_won, 3);

        // a settled single bet opens its match result
        row(list(top()), "Old Town - Harbour City").findViewById(R.id.frameLayoutMainColor).performClick();
        // Idling lets the click show the result dialog.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog result = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The score is filled in after a server reply, so the text is polled.
        until(() -> ((TextView) result.findViewById(R.id.textview_match_results)).getText().toString().equals("Old Town - Harbour City 2:1"));
        // Dismissing keeps the next getLatestDialog() from returning this result dialog.
        result.dismiss();

        // the lost express: each event shows its own result, and a settled event opens its match result
        RecyclerView bets = list(top());
        View express = null;
        // A btype of 2 marks the express; if several match, the last laid-out one is kept.
        for (int i = 0; i < bets.getChildCount(); i++)
            if (((HistoryItemViewHolder) bets.getChildViewHolder(bets.getChildAt(i))).getItem().btype.equals(2)) express = bets.getChildAt(i);
        // Expanding the bet binds its nested list of events.
        express.findViewById(R.id.imageButton_expand).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView events = express.findViewById(R.id.recyclerView_items);
        View event = row(events, "Frost Giants - Blue Lines");
        // The won event shows the done icon and the lost one the clear icon.
        assertEquals(R.drawable.ic_done_white_24dp, shadowOf(((ImageView) event.findViewById(R.id.image_view_result)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_clear_white_24dp, shadowOf(((ImageView) row(events, "Old Town").findViewById(R.id.image_view_result))
                .getDrawable()).getCreatedFromResId());
        event.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog eventResult = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        until(() -> ((TextView) eventResult.findViewById(R.id.textview_match_results)).getText().toString().equals("Frost Giants - Blue Lines 2:3"));

        // the rows are reused: an event with no result shows no icon, and a collapsed row bound to an expanded bet shows its list
        HistoryListItemViewHolder eventRow = (HistoryListItemViewHolder) events.getChildViewHolder(event);
        History2Response.HistoryEvent pending = eventRow.getItem();
        // Clearing the result and rebinding the same holder checks that the icon left by the
        // previous bind is removed.
        pending.result = null;
        eventRow.bind(pending);
        assertNull(((ImageView) event.findViewById(R.id.image_view_result)).getDrawable());
        express.findViewById(R.id.imageButton_expand).performClick();
        // Idling for one second lets the collapse animation finish before rebinding.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the collapse animation
        HistoryItemViewHolder expressRow = (HistoryItemViewHolder) bets.getChildViewHolder(express);
        // Rebinding a collapsed view with a bet marked expanded must give the nested list
        // WRAP_CONTENT height again.
        expressRow.getItem().expanded = true;
        expressRow.bind(expressRow.getItem());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, events.getLayoutParams().height);
    }

    @Test
    public void aHistoryPageThatFailsIsAskedForAgain() throws Exception {
        logIn(LOGIN, PASSWORD);
        start(null);
        nav(R.id.nav_history);
        // Without a placed bet the account history holds two rows.
        until(() -> top() instanceof HistoryFragment && top().getView() != null && loaded(((HistoryFragment) top()).model, 2));
        HistoryViewModel model = ((HistoryFragment) top()).model;
        server.close(); // the next page finds no server
        model.loadMore();
        // A failed page posts null as the data.
        until(() -> model.getData().getValue() == null);
        // The offset stays at 2, so the next loadMore asks for the same page again.
        assertEquals(2, ((HistoryViewModel.HistoryLiveData) model.getData()).getOffset());
    }

    @Test
    public void cashOutCreditsTheOfferedAmountAfterConfirm() throws Exception {
        assumeFalse(BuildConfig.CUPIS); // CUPIS builds offer no cash-out
        logIn(LOGIN, PASSWORD);
        placeBet();
        start(null);
        nav(R.id.nav_history);
        View placed = waitRow(HistoryFragment.class, "Northfield - Eastbrook");
        History2Response.HistoryBetItem bet = ((HistoryItemViewHolder) list(top()).getChildViewHolder(placed)).getItem();
        // The offered amount comes as a string and is parsed; a non-numeric value would throw
        // here.
        int amount = Integer.parseInt(bet.cashout_amount);
        assertEquals(View.VISIBLE, placed.findViewById(R.id.imageButton_cashout).getVisibility());

        placed.findViewById(R.id.imageButton_cashout).performClick();
        // The confirm message must end with the offered amount.
        assertTrue(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().endsWith(" " + amount));
        assertEquals(4900, server.balance(LOGIN), 0.001); // nothing before the confirm
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The credit arrives asynchronously, so the test waits for any rise before asserting the
        // exact sum.
        until(() -> server.balance(LOGIN) > 4900);
        assertEquals(4900 + amount, server.balance(LOGIN), 0.001);
    }

    @Test
    public void aJoinedBetShowsOnThePromotionLadder() throws Exception {
        logIn(LOGIN, PASSWORD);
        placeBet();
        start(null);
        nav(R.id.nav_history);
        View placed = waitRow(HistoryFragment.class, "Northfield - Eastbrook");
        // Builds with BuildConfig.CUPIS join through the API using the bet's cid; the others tap
        // the join button in the history row.
        if (BuildConfig.CUPIS) { // CUPIS builds show no join button in the history
            long cid = ((HistoryItemViewHolder) list(top()).getChildViewHolder(placed)).getItem().cid;
            assertEquals(Integer.valueOf(0), bg(() -> api.getCall().act16Join(cid)).error.err_code);
        } else {
            assertEquals(View.VISIBLE, placed.findViewById(R.id.button_act16_join).getVisibility());
            placed.findViewById(R.id.button_act16_join).performClick();
            until(() -> ShadowToast.showedToast(app.getString(R.string.stake_accepted)));
        }

        nav(R.id.nav_actions);
        // The promotions list must have a laid-out row before its banner can be clicked.
        until(() -> top() instanceof ru.torlerel.app.ui.fragments.promo.PromoListFragment && list(top()).getChildCount() > 0);
        // The empty text matches the first laid-out row, whose banner opens the promotion.
        row(list(top()), "").findViewById(R.id.imageView_banner).performClick();
        View step = waitRow(Promo16DetailFragment.class, "Northfield - Eastbrook");
        // The ladder step shows the joined bet with its odds of 2.1.
        assertTrue(texts(step).contains("2.1"));
    }

    @Test
    public void deepLinksOpenTheHistory() throws Exception {
        logIn(LOGIN, PASSWORD);
        // The "goto" extra with "history" must open the history on launch.
        start(new Intent(app, MainActivity.class).putExtra("goto", "history"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof HistoryFragment);

        // After popping the history, a new intent whose "data" JSON has action "cash" must open it
        // again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertFalse(top() instanceof HistoryFragment);
        activity.onNewIntent(new Intent().putExtra("data", "{\"action\":\"cash\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof HistoryFragment);
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        start(null);
        nav(R.id.nav_favorites); // back first returns to the line
        // The first back press only pops favourites to the line and does not finish the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top() instanceof FavoritesFragment);
        assertFalse(activity.isFinishing());

        // On the root screen, back shows the exit confirmation instead of finishing.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.dialog_exit_text), ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsAndHeaderButtonsOpenTheirScreens() throws Exception {
        start(null);
        int[] items = {R.id.nav_toto, R.id.nav_basket, R.id.nav_bet_games, R.id.nav_identification};
        Class<?>[] screens = {TotoActivity.class, BasketActivity.class, BetGamesActivity.class,
                ru.torlerel.app.ui.activities.cupis.IdentificationActivity.class};
        // The arrays are parallel: item i must start screen i, and nextStarted() consumes each
        // launch in turn.
        for (int i = 0; i < items.length; i++) {
            nav(items[i]);
            nextStarted(screens[i]);
        }
        nav(R.id.nav_help);
        // Help launches an ACTION_SENDTO intent to a mailto address.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@bookmaker.example", mail.getDataString());
        nav(R.id.nav_actions); // promotions need a login: a dialog offers it
        // Confirming the login offer opens LoginActivity.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(LoginActivity.class);

        int[] buttons = {R.id.button_login, R.id.button_registration, R.id.button_deposit, R.id.button_withdraw,
                R.id.button_rules, R.id.button_settings};
        Class<?>[] opened = {LoginActivity.class, LoginActivity.class, LoginActivity.class, LoginActivity.class,
                RulesActivity.class, SettingsActivity.class}; // a guest's deposit and withdraw go to the login
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            nextStarted(opened[i]);
        }
        activity.findViewById(R.id.button_info).performClick();
        // The info button launches an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.fab).performClick(); // the FAB and the toolbar badge open the basket
        nextStarted(BasketActivity.class);
        // One basket update must reach both the toolbar badge and the drawer's basket item.
        ru.torlerel.app.TorlerelApplication.getBasketManager(app).onBasketUpdate(2);
        until(() -> "2".contentEquals(((TextView) activity.findViewById(R.id.textView_badge)).getText()));
        assertEquals("2", ((TextView) ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_basket).getActionView()).getText().toString());
    }

    @Test
    public void betGamesShowsItsPage() throws Exception {
        BetGamesActivity games = setup(BetGamesActivity.class, null).get();
        android.webkit.WebView web = games.findViewById(R.id.webview);
        // The page is loaded with loadDataWithBaseURL, which happens after the activity starts, so
        // it is polled.
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Bet games"));
    }

    @Test
    public void aRecreatedMainScreenKeepsItsScreenAndTheOldOneTakesNoBasketCountNorError() throws Exception {
        // The controller is kept so the activity can be recreated.
        ActivityController<MainActivity> main = setup(MainActivity.class, null);
        activity = main.get();
        nav(R.id.nav_favorites);
        FavoritesFragment old = (FavoritesFragment) top();
        // The old drawer's basket count view is captured before recreation so its text can be
        // checked afterwards.
        TextView oldCount = (TextView) ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_basket).getActionView();
        main.recreate();
        activity = main.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof FavoritesFragment);
        // The recreated activity restores favourites as the single back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        TorlerelApplication.getBasketManager(app).onBasketUpdate(2);
        // A late error on the detached fragment must not crash.
        old.showError(null); // a late network error of the screen that is gone
        shadowOf(Looper.getMainLooper()).idle();
        // The old badge stays empty, so the gone activity no longer receives basket counts.
        assertEquals("", oldCount.getText().toString());
    }

    @Test
    public void theMatchPageTakesAnEmptyResultAndLeavesTheBasketWhenClosed() throws Exception {
        ActivityController<StakesActivity> match = setup(StakesActivity.class, new Intent(app, StakesActivity.class)
                .putExtra(StakesActivity.Companion.getKEY_SPORT_ID(), 1L).putExtra(StakesActivity.Companion.getKEY_MATCH_ID(), 1001L));
        // A cancelled result with null data must be handled without throwing.
        match.get().getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(1, android.app.Activity.RESULT_CANCELED, null);
        TextView badge = match.get().findViewById(R.id.textView_badge);
        // After destroy, a basket update must not reach the closed page's badge.
        match.pause().stop().destroy();
        TorlerelApplication.getBasketManager(app).onBasketUpdate(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("3", badge.getText().toString());
    }

    @Test
    public void theChatGetsTheFlavoursGroupAndTheVisitor() throws Exception {
        logIn(LOGIN, PASSWORD);
        start(null);
        ru.torlerel.app.controllers.account.TorlerelAccountManager account = ((TorlerelApplication) app).getTorlerelAccountManager();
        // The chat extras use the account's first name, so the test waits until the user info has
        // loaded.
        until(() -> account.getUserInfo().getValue() != null && "Ivan".equals(account.getUserInfo().getValue().getFirstName()));
        nav(R.id.nav_live_chat);
        Intent chat = nextStarted(ru.torlerel.app.livechat.ChatWindowActivity.class);
        assertEquals(BuildConfig.CUPIS ? "17" : "11", chat.getStringExtra("group")); // KZ in English: 11; CUPIS: 17
        assertEquals("Ivan", chat.getStringExtra("visitor_name"));
        assertEquals(LOGIN, chat.getStringExtra("login"));
    }

    @Test
    public void kazakhGetsTheKazakhLanguageAndChatGroup() {
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            java.util.Locale.setDefault(new java.util.Locale("kk", "KZ"));
            // The kk locale maps to language id 1.
            assertEquals(1, api.getLangId());
            assertEquals(BuildConfig.CUPIS ? 17 : 10, api.getChatGroup()); // KZ in Kazakh: 10
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /** Records what the app posts, as the rules page is posted, not loaded. */
    @Implements(android.webkit.WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Last URL passed to postUrl, left null if the app never posts.
         */
        String url;
        /**
         * Body bytes passed with the last postUrl call.
         */
        byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // Records the request instead of loading it, so the test can send it to the server
            // itself.
            this.url = url;
            this.data = data;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void theRulesPageComesBackInTheAppsLanguage() throws Exception {
        // Each pair is a locale language code and a heading the rules page must contain in that
        // language.
        String[][] languages = {{"en", "Betting rules"}, {"ru", "Правила приёма ставок"}};
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            for (String[] language : languages) {
                java.util.Locale.setDefault(new java.util.Locale(language[0]));
                // Shadow.extract returns the PostingWebView shadow that recorded the rules
                // activity's post.
                PostingWebView web = Shadow.extract(setup(RulesActivity.class, null).get().findViewById(R.id.webview));
                assertEquals(server.url() + "/rules", web.url);
                // The recorded body is decoded as UTF-8 and sent to the same URL; the reply must
                // be in the locale's language.
                assertTrue(page(web.url, new String(web.data, "UTF-8")).contains(language[1]));
            }
        } finally {
            java.util.Locale.setDefault(before);
        }
    }
}
