/*
 * A base class that gives each test a fresh ForumServer, built from the data file on a port the
 * system picks, and points the application's first module at it. AsyncTask work is routed to a
 * paused executor, so nothing runs in the background until a test calls runTasks(). After each
 * test the server and executor are stopped. The static helpers read texts and views out of a card
 * view by resource id.
 */
package com.wellaren;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.muhammad.programs.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModuleInfo;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The app against the stand-in forum server on a free port, its background tasks run on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    static final String DATA = "stubs/forum-server/forumserver/forum.txt";
    protected ForumServer server;
    protected ApplicationContext app;
    protected ForumModuleInfo module;
    /**
     * Holds submitted tasks until runAll() is called, so tests decide when loading happens.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and port() reports the chosen one.
        server = new ForumServer(0, Paths.get(DATA));
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Rewriting the first module's url sends the app's requests to this test's server.
        module = app.configManager.modules.get(0);
        module.url = "http://127.0.0.1:" + server.port();
        // This must happen before an activity is built, or its tasks would go to the default
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopServer() {
        server.stop();
        // Drops any tasks a test left queued.
        executor.shutdownNow();
    }

    /** Runs the queued background tasks and what they hand to the main thread; gives how many ran. */
    protected int runTasks() {
        // The loop is needed because a result handled on the main looper may queue further tasks.
        // It repeats until a round leaves none, and the count covers every round; a single
        // refresh, for example, gives 1.
        int ran = 0;
        do {
            ran += executor.runAll();
            shadowOf(getMainLooper()).idle();
        } while (executor.hasQueuedTasks());
        return ran;
    }

    protected void storeCredentials(String userName, String password) {
        app.credentialStore.setUserName(module, userName);
        app.credentialStore.setPassword(module, password);
    }

    static String title(Activity activity, int cardId) {
        return ((TextView) activity.findViewById(cardId).findViewById(R.id.card_header_title)).getText().toString();
    }

    /** The texts of the card's rows in the view with the given id (row_label or row_value). */
    static List<String> rows(Activity activity, int cardId, int textId) {
        List<String> texts = new ArrayList<>();
        ViewGroup card = (ViewGroup) activity.findViewById(cardId);
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView text = (TextView) card.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * The first child whose label equals the text wins. With no match an AssertionError fails the
     * calling test.
     */
    static View row(Activity activity, int cardId, String label) {
        ViewGroup card = (ViewGroup) activity.findViewById(cardId);
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView text = (TextView) card.getChildAt(i).findViewById(R.id.row_label);
            if (text != null && text.getText().toString().equals(label)) {
                return card.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + label);
    }
}
