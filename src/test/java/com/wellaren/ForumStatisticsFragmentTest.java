/*
 * Tests the forum statistics screen against the local ForumServer, whose lists each test may
 * change before or after opening the activity. Every test opens ForumStatisticsActivity through
 * open(), which drains the queued background work so the statistics card is filled before any
 * assertion. The tests cover the row order with grouped digits and a tap toast, the cutting of
 * long values, the failure path when guests may not see statistics, and a refresh from the menu.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.muhammad.programs.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.ForumStatisticsFragment.StatisticsCard;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForumStatisticsFragmentTest extends ForumTestCase {

    /**
     * setup() takes the activity through create, start and resume, which queues the load;
     * runTasks() then runs it and delivers its result, so callers see the finished card.
     */
    private ForumStatisticsActivity open() {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        runTasks();
        return activity;
    }

    @Test
    public void statisticsShowEachFigureInOrderWithGroupedDigits() {
        // The data file already holds three posts, so 1234 more give 1,237. The third field, which
        // the server counts for active members, is "3" in every added post, and the expected
        // active count stays 3.
        for (int i = 0; i < 1234; i++) {
            server.posts.add(new String[] {"post", "2", "3", "Spam"});
        }
        ForumStatisticsActivity activity = open();
        assertNotNull(module.forumInfo);
        assertEquals(asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
                rows(activity, R.id.card_statistics_stats, R.id.row_label));
        // Online and Guests online are both 1 because the server counts one open session, and it
        // is a guest one.
        assertEquals(asList("2", "1,237", "3", "3", "1", "1"), rows(activity, R.id.card_statistics_stats, R.id.row_value));
        // Tapping a row toasts that row's full value.
        row(activity, R.id.card_statistics_stats, "Posts").performClick();
        assertEquals("1,237", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aValueOver20CharactersIsCut() {
        CardViewNative cardView = (CardViewNative) open().findViewById(R.id.card_statistics_stats);
        StatisticsCard card = (StatisticsCard) cardView.getCard();
        // StatisticsRow is an inner class, so it is built on the card instance and then filled
        // directly.
        StatisticsCard.StatisticsRow row = card.new StatisticsRow(card);
        row.label = "Posts";
        row.value = "12345678901234567890";
        View view = LayoutInflater.from(app).inflate(card.d(), null);
        // Twenty characters pass unchanged. Twenty-one keep the first 19 and gain "...", so
        // "123456789012345678901" becomes "1234567890123456789...".
        assertEquals("12345678901234567890", ((TextView) card.a(row, view).findViewById(R.id.row_value)).getText().toString());
        row.value = "123456789012345678901";
        assertEquals("1234567890123456789...", ((TextView) card.a(row, view).findViewById(R.id.row_value)).getText().toString());
    }

    @Test
    public void aFailureShowsTheEmptyViewAndTheServersMessage() {
        // The server serves statistics to guests only when this flag is "1", so "0" makes it
        // answer with a failure.
        server.config.put("guestStatistics", "0");
        ForumStatisticsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Statistics are for members only", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsTheStatistics() {
        ForumStatisticsActivity activity = open();
        // The server reads its lists on each request, so this thread counts at the next load.
        server.threads.add(new String[] {"thread", "3", "Phishing", "3"});
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // A refresh queues exactly one background task, and Threads goes from 2 to 3.
        assertEquals(1, runTasks());
        assertEquals("3", rows(activity, R.id.card_statistics_stats, R.id.row_value).get(0));
    }
}
