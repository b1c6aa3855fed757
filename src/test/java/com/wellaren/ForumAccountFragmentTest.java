/*
 * Runs MainActivity under Robolectric and checks the account screen it shows for the first module:
 * the rows the account and forum cards list for guests and signed-in users, how the server's
 * "1"/"0" flags hide rows, both themes, the screens each row starts and their extras, sign-out,
 * the refresh and search menu items, and the drawer. Each test changes server flags, stored
 * credentials or config before starting the activity so the first load sees them. The helpers
 * start the activity, run the queued background work, click rows and check the intent that was
 * started.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.muhammad.programs.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumModuleInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForumAccountFragmentTest extends ForumTestCase {

    /**
     * setup drives the activity through create, start and resume, which queues the screen's loads;
     * running the tasks before returning lets each test assert on loaded data.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
        return activity;
    }

    /** Whether the account card's header image view asks for the image at the given address. */
    private static boolean showsAvatar(MainActivity activity, Uri uri) {
        SimpleDraweeView avatar = (SimpleDraweeView) activity.findViewById(R.id.card_header_ico);
        return ((PipelineDraweeController) avatar.getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build()).build());
    }

    private static int icon(MainActivity activity, int itemId) {
        // getCreatedFromResId gives the drawable resource the menu icon came from, so tests
        // compare R.drawable ids.
        return shadowOf(shadowOf(activity).getOptionsMenu().findItem(itemId).getIcon()).getCreatedFromResId();
    }

    private Intent tap(MainActivity activity, int cardId, String label) {
        // Returns the next activity started through the application, or null when the click
        // started none, which then fails in assertOpens.
        row(activity, cardId, label).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, long moduleId, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A missing extra reads as 0 and fails the check for module 1.
        assertEquals(moduleId, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void startShowsTheSignedOutCardsInTheLightTheme() {
        MainActivity activity = start();
        assertEquals("Account", title(activity, R.id.card_account));
        assertEquals(asList("Sign in", "Sign up"), rows(activity, R.id.card_account, R.id.row_label));
        assertEquals(asList("People", "Statistics"), rows(activity, R.id.card_forum, R.id.row_label));
        assertTrue(showsAvatar(activity, UriUtil.getUriForResourceId(R.drawable.default_avatar_light)));
        TextView title = (TextView) activity.findViewById(R.id.card_header_title);
        assertEquals(activity.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
        assertEquals(R.drawable.ic_refresh_white_24dp, icon(activity, R.id.menu_refresh));
    }

    @Test
    public void darkThemePicksTheDarkLayoutsAndBlackIconsOnALightBar() {
        // "DARK" selects the dark layouts, and a white bar gets black icons: #FFFFFF has
        // brightness (299 + 587 + 114) * 255 / 1000 = 255, which is at least 128, so ColorUtils
        // counts it as light and gives black.
        app.configManager.config.PrimaryBgColor = "DARK";
        app.configManager.config.ActionBarBgColor = "#FFFFFF";
        MainActivity activity = start();
        TextView title = (TextView) activity.findViewById(R.id.card_header_title);
        TextView label = (TextView) row(activity, R.id.card_forum, "Statistics").findViewById(R.id.row_label);
        int dark = activity.getResources().getColor(R.color.theme_dark_title);
        assertEquals(dark, title.getCurrentTextColor());
        assertEquals(dark, label.getCurrentTextColor());
        assertTrue(showsAvatar(activity, UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)));
        assertEquals(R.drawable.ic_refresh_black_24dp, icon(activity, R.id.menu_refresh));
    }

    @Test
    public void signedOutRowsFollowTheServersFlags() {
        // signUpEnabled "0" removes "Sign up" and guestMemberList "0" removes "People", but only
        // for a guest.
        server.config.put("signUpEnabled", "0");
        server.config.put("guestMemberList", "0");
        MainActivity activity = start();
        assertEquals(asList("Sign in"), rows(activity, R.id.card_account, R.id.row_label));
        assertEquals(asList("Statistics"), rows(activity, R.id.card_forum, R.id.row_label));
    }

    @Test
    public void storedCredentialsSignInAndShowTheUser() {
        server.config.put("guestMemberList", "0");
        storeCredentials("alice", "secret");
        MainActivity activity = start();
        assertEquals("alice", title(activity, R.id.card_account));
        assertEquals(asList("Messages", "Conversations", "Profile", "Sign out"),
                rows(activity, R.id.card_account, R.id.row_label));
        // guestMemberList is "0" here, yet "People" stays because the user is signed in.
        assertEquals(asList("People", "Statistics"), rows(activity, R.id.card_forum, R.id.row_label));
        // The avatar comes from the user's own image under the module's address, not the default
        // drawable.
        assertTrue(showsAvatar(activity, Uri.parse(module.url + "/avatars/alice.png")));
    }

    @Test
    public void signedInRowsFollowTheServersFlags() {
        // messageEnabled "0" removes "Messages", and peopleDisabled "1" removes "People" even for
        // a signed-in user.
        server.config.put("messageEnabled", "0");
        server.config.put("peopleDisabled", "1");
        storeCredentials("bob", "hunter2");
        MainActivity activity = start();
        assertEquals(asList("Conversations", "Profile", "Sign out"), rows(activity, R.id.card_account, R.id.row_label));
        assertEquals(asList("Statistics"), rows(activity, R.id.card_forum, R.id.row_label));
    }

    @Test
    public void aWrongStoredPasswordLeavesTheAccountSignedOut() {
        // The server refuses the wrong password, so loadUser throws before signedIn is set and the
        // card keeps its signed-out title.
        storeCredentials("alice", "wrong");
        MainActivity activity = start();
        assertEquals("Account", title(activity, R.id.card_account));
        assertFalse(app.forumService.isLoggedIn());
    }

    @Test
    public void signedInRowsOpenTheirScreens() {
        storeCredentials("alice", "secret");
        MainActivity activity = start();
        assertOpens(ForumMessageActivity.class, 1, tap(activity, R.id.card_account, "Messages"));
        assertOpens(ForumConversationActivity.class, 1, tap(activity, R.id.card_account, "Conversations"));
        Intent profile = tap(activity, R.id.card_account, "Profile");
        assertOpens(ForumProfileActivity.class, 1, profile);
        // The profile screen also gets the signed-in user's name and id as extras.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
        assertOpens(ForumPeopleActivity.class, 1, tap(activity, R.id.card_forum, "People"));
        assertOpens(ForumStatisticsActivity.class, 1, tap(activity, R.id.card_forum, "Statistics"));
    }

    @Test
    public void signInAndSignUpOpenForResults() {
        MainActivity activity = start();
        row(activity, R.id.card_account, "Sign in").performClick();
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertOpens(ForumSignInActivity.class, 1, signIn.intent);
        // Sign-in and sign-up are told apart by request codes 3 and 7; neither is the code that
        // reloads the screen.
        assertEquals(3, signIn.requestCode);
        row(activity, R.id.card_account, "Sign up").performClick();
        IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertOpens(ForumSignUpActivity.class, 1, signUp.intent);
        assertEquals(7, signUp.requestCode);
    }

    @Test
    public void signOutForgetsTheUserAndEndsTheSession() {
        storeCredentials("alice", "secret");
        MainActivity activity = start();
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.drawer)).getAdapter();
        row(activity, R.id.card_account, "Sign out").performClick();
        // Sign-out first asks for confirmation; only the positive button starts the background
        // work that runTasks then runs.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        assertNull(module.user);
        assertNull(app.credentialStore.getUserName(module));
        assertNull(app.credentialStore.getPassword(module));
        assertFalse(app.forumService.isLoggedIn());
        // Every session the test server holds is empty afterwards, showing that the sign-out
        // request reached it.
        assertTrue(server.sessions.values().stream().allMatch(session -> session.length == 0));
        // The drawer is rebuilt with a new adapter so the module's entry loses the user name.
        assertNotSame(drawer, ((ListView) activity.findViewById(R.id.drawer)).getAdapter());
        assertEquals("Account", title(activity, R.id.card_account));
        assertEquals(asList("Sign in", "Sign up"), rows(activity, R.id.card_account, R.id.row_label));
    }

    @Test
    public void refreshReloadsTheCardsOneLoadAtATime() {
        // Built without start, so the first load is still queued when refresh is clicked; exactly
        // one task runs, meaning the refresh added no second load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(1, runTasks());
        storeCredentials("alice", "secret");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // After credentials are stored, one refresh runs one load, and that load signs in and
        // shows the user.
        assertEquals(1, runTasks());
        assertEquals("alice", title(activity, R.id.card_account));
    }

    @Test
    public void onlyResult111Reloads() {
        MainActivity activity = start();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Result code 3, the sign-in request code, starts nothing; only 111 queues a reload.
        fragment.onActivityResult(3, 0, null);
        assertEquals(0, runTasks());
        fragment.onActivityResult(111, 0, null);
        assertEquals(1, runTasks());
    }

    @Test
    public void searchOpensTheSearchScreenWithTheQuery() {
        MainActivity activity = start();
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("phishing", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertOpens(ForumSearchActivity.class, 1, intent);
        assertEquals("phishing", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void searchNeedsGuestSearchOrASignedInUser() {
        // With guest search off, the search item is hidden for a guest and shown once a refresh
        // has signed the user in.
        server.config.put("guestSearchEnabled", "0");
        MainActivity activity = start();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        storeCredentials("alice", "secret");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        runTasks();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void drawerListsTheModulesAndShowsTheChosenOne() {
        // The second module shares the first one's address; only its id and title differ.
        app.configManager.modules.add(new ForumModuleInfo(2, "Second Forum", module.url));
        storeCredentials("alice", "secret");
        MainActivity activity = start();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        assertEquals("Security Forum (alice)", drawer.getItemAtPosition(0));
        assertEquals("Second Forum", drawer.getItemAtPosition(1));
        // Clicking position 1 replaces the fragment with one whose ARG_MODULE_ID is 2, the id of
        // the module at that index.
        shadowOf(drawer).performItemClick(1);
        runTasks();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(2L, fragment.getArguments().getLong("ARG_MODULE_ID"));
    }
}
