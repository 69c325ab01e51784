/*
 * Robolectric tests of the first-launch name post, the rate prompt and the exit screen. A local
 * HTTP server records each decoded request body in posted. The "gm" preference in the Glob.P_Name
 * file tracks the post: "1" after it succeeds, "0" when the first launch is offline. Later online
 * launches show the rate prompt, and offline launches show nothing.
 */
package jsn.ziplockthemewaterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StatsRateExitTest {
    /**
     * Written from the server's handler thread and read from the test thread, hence a thread-safe
     * list.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** The stats server: stubs/hosts (surefire's argLine) sends its name to this listener. */
    @Before
    public void listen() throws Exception {
        // Binds port 80 on loopback with the default backlog, and stop must release it after each
        // test so the next one can bind again.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/destiny_gcm/gcm_jsn_insert.php", exchange -> {
            posted.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            // A JSON success reply, with Content-Length set to the byte count of the body.
            byte[] body = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String gm() {
        return App.app().getSharedPreferences(Glob.P_Name, 0).getString("gm", "");
    }

    @Test
    public void theFirstOnlineLaunchPostsTheNameOnceAndTheNextOnesShowTheRatePrompt() throws Exception {
        App.launch();
        // Waits for the post, which runs on AsyncTask's serial executor, before checking what the
        // server received.
        App.awaitBackgroundTasks();
        assertEquals(Arrays.asList("name=Zipper Lock Theme Waterfall"), posted);
        assertEquals("1", gm());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        App.launch();
        App.awaitBackgroundTasks();
        // The count stays at one: once gm is "1" the name is not sent again, and the rate prompt
        // shows instead.
        assertEquals(1, posted.size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowAlertDialog.reset();
        App.offline();
        App.launch();
        App.awaitBackgroundTasks();
        assertEquals(1, posted.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anOfflineFirstLaunchPostsNothing() throws Exception {
        App.offline();
        App.launch();
        App.awaitBackgroundTasks();
        assertEquals(0, posted.size());
        assertEquals("0", gm());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A launch after the one that posted the name, which shows the rate prompt. */
    private static AlertDialog ratePrompt() {
        // Setting gm to "1" skips the first-launch post, so this online launch goes straight to
        // the prompt.
        App.app().getSharedPreferences(Glob.P_Name, 0).edit().putString("gm", "1").commit();
        App.launch();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rateNowOpensTheStorePageAndLaterClosesThePrompt() {
        ratePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        Intent store = shadowOf(App.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(Glob.package_name), store.getData());

        AlertDialog later = ratePrompt();
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertFalse(later.isShowing());
    }

    @Test
    public void backOpensExitWhereYesClosesAndNoReturns() {
        ScanSettingActivity settings = App.launch();
        settings.onBackPressed();
        // A back press on the settings screen starts Exit, and App.start builds it from the
        // recorded intent.
        Exit exit = App.start(App.started(Exit.class));
        exit.findViewById(R.id.no).performClick();
        assertTrue(exit.isFinishing());
        // No finishes only Exit, leaving the settings screen running.
        assertFalse(settings.isFinishing());

        settings.onBackPressed();
        exit = App.start(App.started(Exit.class));
        exit.findViewById(R.id.yes).performClick();
        // Yes finishes Exit as well, because finishAffinity also takes the task's other activities
        // with it.
        assertTrue(exit.isFinishing());
    }
}
