/*
 * A launcher written as a test. It starts ForumServer on the port in the first module's configured
 * url instead of a free one and opens MainActivity with its real executors. It then polls until
 * the forum card is visible and prints the label rows of the account and forum cards. The server
 * is stopped even if this fails.
 */
package com.wellaren;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.muhammad.programs.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.file.Paths;

/**
 * The README's start command (mvn -B test -Dtest=Start): starts the stand-in forum server where the
 * app's settings point, runs MainActivity, waits for the cards to load and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // URI.getPort() gives -1 when the url names no port, so the configured url has to carry
        // one.
        ForumServer server = new ForumServer(URI.create(app.configManager.modules.get(0).url).getPort(),
                Paths.get(ForumTestCase.DATA));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // This waits at most 1000 rounds of 10 ms, about ten seconds. It ends silently on
            // timeout and prints whatever is shown.
            for (int i = 0; i < 1000 && activity.findViewById(R.id.card_forum).getVisibility() != View.VISIBLE; i++) {
                // Here tasks run on real threads, so the loop sleeps to let them finish, and
                // idle() then delivers their results.
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
            for (int card : new int[] {R.id.card_account, R.id.card_forum}) {
                System.out.println(ForumTestCase.title(activity, card) + ": "
                        + ForumTestCase.rows(activity, card, R.id.row_label));
            }
        } finally {
            server.stop();
        }
    }
}
