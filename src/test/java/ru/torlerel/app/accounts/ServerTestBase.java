package ru.torlerel.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.testserver.TestServer;

/** The app pointed at the local server (API and admin hosts). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final String LOGIN = "100001", PASSWORD = "qwerty1";
    protected TestServer server;
    protected Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();
    protected final ExecutorService worker = Executors.newCachedThreadPool();

    @Before
    public void startServer() throws Exception {
        server = new TestServer().start();
        app = RuntimeEnvironment.getApplication();
        // No Play services here: the Facebook SDK (Reports) would otherwise wait forever for their ad-id service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_API_URL", server.url())
                .putString("KEY_DEV_API_URL", server.url()).putString("KEY_VIDEO_KZ_URL", server.url())
                .putString("KEY_VIDEO_KZ_EMBED_URL", server.url()).commit();
    }

    @After
    public void stopServer() {
        worker.shutdownNow();
        // closed, so that their periodic updates stop before the next test's server starts
        for (ActivityController<?> c : started) c.close();
        server.close();
    }

    /** Robolectric.buildActivity(cls, intent).setup(), closed after the test. */
    protected <T extends Activity> ActivityController<T> setup(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Idles the main looper while background work runs, until the condition holds (at most ~20 s). */
    protected static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    protected static void until(BooleanSupplier condition) {
        until("condition not reached", condition);
    }

    /**
     * Presses the button, then turns the screen (recreates its activity) before the AsyncTask the press started has
     * run; then lets it run and its reply reach the main thread. Returns the dialog shown last before the turn.
     */
    protected Dialog pressThenTurn(View button, ActivityController<?> screen) throws Exception {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Dialog shown;
        try {
            button.performClick();
            shown = ShadowDialog.getLatestDialog();
            screen.recreate();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        bg(() -> { held.forEach(Runnable::run); return null; });
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** Runs a call off the main thread, as the app does, idling the main looper until it ends. */
    protected <T> T bg(Callable<T> call) throws Exception {
        Future<T> f = worker.submit(call);
        until("background call", f::isDone);
        return f.get(1, TimeUnit.SECONDS);
    }

    /** The page at this URL as a WebView gets it: GET, or a form POST of post; it must come back (200). */
    protected static String page(String url, String post) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(url, 200, c.getResponseCode());
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    protected TorlerelApi api() {
        return TorlerelApplication.getApi(app);
    }

    /** Logs in as LoginFragment does: the session, then the account. */
    protected void logIn(String login, String password) throws Exception {
        TorlerelApi.AuthResult r = bg(() -> api().auth(app, login, password));
        assertTrue(r.getError(), r.getOk());
        AccountHelper.saveAccount(app, r.getLogin(), r.getPassword(), r.getSession());
    }

    protected Account[] accounts() {
        return AccountManager.get(app).getAccountsByType(AccountHelper.ACCOUNT_TYPE);
    }

    protected static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
