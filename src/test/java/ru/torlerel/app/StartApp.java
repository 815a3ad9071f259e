/*
 * Runs the app against a local test server and records its first screen. Both resources are opened
 * in try-with-resources: the server first, then the activity controller, so the activity ends
 * before the server stops. The server URL is written to the default preferences before the
 * activity is built. The test then drives the main looper until the list shows a row or 20 seconds
 * pass. Finally it walks the view tree for visible texts and draws the decor view into a PNG.
 */
package ru.torlerel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import ru.torlerel.app.ui.activities.MainActivity;
import ru.torlerel.app.update.TorlerelAdminConfig;
import ru.torlerel.testserver.TestServer;

/**
 * The app's start command (README, "Start"): starts the local server, points the app at it, starts the launcher
 * activity under Robolectric, prints the texts shown on its first screen and saves a screenshot,
 * target/start/MainActivity.png. Its name matches none of surefire's test patterns, so it runs only when named:
 * {@code mvn -B -o test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (TestServer server = new TestServer().start()) {
            System.out.println("server: " + server.url());
            Application app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the URLs are stored before buildActivity runs on the
            // next line.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(TorlerelAdminConfig.getKEY_API_URL(), server.url())
                    .putString("KEY_DEV_API_URL", server.url())
                    .putString("KEY_VIDEO_KZ_URL", server.url())
                    .putString("KEY_VIDEO_KZ_EMBED_URL", server.url()).commit();
            // setup takes the activity through create, start and resume, so its views exist when
            // the list is looked up.
            try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
                MainActivity activity = controller.get();
                RecyclerView list = activity.findViewById(R.id.recyclerView);
                // The loop stops as soon as the list exists and has a child, or when 20,000 ms
                // have passed. For example, rows that appear after about 300 ms end it after
                // roughly 30 rounds. A timeout does not fail the test; the texts and screenshot
                // are still taken.
                for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end
                        && (list == null || list.getChildCount() == 0); ) {
                    Thread.sleep(10);
                    // Runs the tasks queued on the main thread, such as results posted back from
                    // background work. Without this, nothing queued would run while the test
                    // thread sleeps.
                    shadowOf(Looper.getMainLooper()).idle();
                    // Looked up again on each round because the list may be added to the view tree
                    // only after some queued work has run.
                    list = activity.findViewById(R.id.recyclerView);
                }
                View decor = activity.getWindow().getDecorView();
                System.out.println("screen texts:");
                printTexts(decor);
                // The bitmap takes the decor view's laid-out size. Native graphics mode makes draw
                // produce real pixels.
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                File out = new File("target/start/MainActivity.png");
                // Creates the target/start directory if it is missing; the return value is not
                // checked.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                System.out.println("screenshot: " + out.getAbsolutePath());
            }
        }
    }

    /** Texts of the views on screen (the closed drawer is off screen). */
    private static void printTexts(View view) {
        // A view that is hidden or has no visible area on screen is skipped together with all its
        // children, which is how the closed drawer's texts are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // TextViews with empty text are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
