package ru.torlerel.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.accounts.ServerTestBase;
import ru.torlerel.app.api.response.api2.Champs2Response;
import ru.torlerel.app.api.response.api2.Matches2Response;
import ru.torlerel.app.api.response.api2.Sports2Response;
import ru.torlerel.app.api.response.api2.Stakes2Response;
import ru.torlerel.app.api.response.api2.UserInfo2Response;
import ru.torlerel.app.helpers.askHelper.AuthHelper;

/** The API as the app joins it (TorlerelApplication.getApi), against the local server named by the API URL setting. */
public class TorlerelApiServerTest extends ServerTestBase {
    private TorlerelApi api;

    @Before
    public void setUp() {
        api = api();
    }

    @Test
    public void logInThenUserInfo() throws Exception {
        logIn(LOGIN, PASSWORD);
        UserInfo2Response info = bg(() -> api.getCall().getUserInfo());
        assertEquals(0, (int) info.error.err_code);
        assertEquals(LOGIN, info.data.getL());
        assertEquals(5000f, info.data.getS(), 0.001f);
        assertEquals("KZT", info.data.getCur());
    }

    @Test
    public void sportsChampsMatchesStakes() throws Exception {
        Sports2Response sports = bg(() -> api.getCall().getSports(false));
        assertEquals("Football", sports.data.get(0).name);
        long sportId = sports.data.get(0).id;
        Champs2Response champs = bg(() -> api.getCall().getChamps(false, sportId));
        Champs2Response.ChampsItem champ = champs.champs.get(0);
        assertEquals("England. Premier League", champ.name);
        Matches2Response matches = bg(() -> api.getCall().getMatches(false, sportId, champ.id));
        Matches2Response.MatchItem match = matches.data.it.get(0);
        assertEquals((int) champ.count, matches.data.it.size());
        assertEquals("Football", match.sport_name); // copied onto every match by the app's Gson adapter
        Stakes2Response stakes = bg(() -> api.getCall().getStakes2(false, match.id, sportId));
        assertEquals(match.name, stakes.data.n);
        assertEquals("Match result", stakes.data.it.get(0).n);
        assertEquals(2.1, stakes.data.it.get(0).i.get(0).v, 0.001);
        assertEquals(Long.valueOf(sportId), stakes.data.it.get(0).i.get(0).sport_id);
    }

    @Test
    public void wrongPasswordGivesServerError() throws Exception {
        TorlerelApi.AuthResult r = bg(() -> api.auth(app, LOGIN, "wrong"));
        assertFalse(r.getOk());
        assertEquals(Integer.valueOf(2), r.getCode());
        assertEquals("Invalid login or password", r.getError());
    }

    @Test
    public void expiredSessionAsksToLogInAgainAndRetries() throws Exception {
        logIn(LOGIN, PASSWORD);
        server.expireSessions(LOGIN);
        Future<UserInfo2Response> info = worker.submit(() -> api.getCall().getUserInfo());
        until("action_reauth broadcast", () -> asked());
        // AskAuthActivity takes the question up and the user logs in again
        AuthHelper helper = TorlerelApplication.getAuthHelper(app);
        helper.startAskAuth();
        logIn(LOGIN, PASSWORD);
        helper.setAuth(true);
        helper.stopAskAuth();
        UserInfo2Response retried = info.get(20, TimeUnit.SECONDS);
        assertEquals(0, (int) retried.error.err_code);
        assertEquals(LOGIN, retried.data.getL());
    }

    private boolean asked() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("action_reauth".equals(i.getAction())) return true;
        return false;
    }
}
