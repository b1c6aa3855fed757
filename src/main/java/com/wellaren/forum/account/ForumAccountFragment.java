/*
 * Shows a forum module's account screen as two cards, one with sign-in, sign-up, messages,
 * conversations, profile and sign-out rows and one with people and statistics rows, plus refresh
 * and search actions. onActivityCreated reads the module id, looks up the module's session info,
 * hides both cards and starts LoadCardsTask. That task loads any missing config and user in the
 * background, then rebuilds both cards from forumSession on the main thread and asks for the menu
 * to be built again. The refresh action and result code 111 start a new load. Confirming sign-out
 * clears the user and stored credentials, then RefreshTask signs out and starts a load.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumModuleInfo;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BaseAsyncTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.muhammad.programs.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * The load currently running or last started; refresh checks its state so that two loads never
     * run at once from the menu.
     */
    private LoadCardsTask loadTask;
    /**
     * Stays null until the options menu is created, and the search submit handler collapses it.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    /**
     * Module id from the fragment arguments; each activity started from this screen receives it as
     * ARG_MODULE_ID.
     */
    protected long moduleId;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Session info for this module, shared by the cards, the menu and both tasks; loadData reads
     * it on a background thread and the card builders read it on the main thread.
     */
    private ForumModuleInfo forumSession;
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView, so the theme check
     * there can use it.
     */
    protected ApplicationContext app;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would never run, and there would be
        // no refresh or search action.
        setHasOptionsMenu(true);
        app = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any config value other than exactly "DARK" picks the light layout.
        if (app.configManager.config.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when the key is missing, so a fragment created without this
        // argument works with module id 0.
        moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        forumSession = app.forumService.getModuleInfo(moduleId);
        // The cards are looked up through the activity, which works because the fragment's views
        // are already attached to the activity's view tree by the time this callback runs.
        accountCard = (CardViewNative)getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the first load finishes, when onPostExecute makes them
        // visible.
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative)getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // Any exception in here, a null session or an invalid color string included, is logged and
        // the menu keeps whatever state it had reached.
        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Java binds && tighter than ||, so search is hidden when both guest search is off and
            // the user is signed out, or when the host is not MainActivity. For example, with
            // guest search off but the user signed in inside MainActivity, the condition is false
            // and search is shown.
            if (!forumSession.isGuestSearchEnabled() && !forumSession.isSignedIn() || !(getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                // A failure while setting up the search view is logged here, so the icon tinting
                // below still runs.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    SearchManager searchManager = (SearchManager) app.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        // Links the search view to the searchable config of the host activity's
                        // component, if the system search service is available.
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // The contrast color of the configured action bar background decides the icon set:
                // white icons when the contrast color is white, black icons for any other result.
                if (ColorUtils.getContrastColor(Color.parseColor(app.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                    item.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    item.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh: {
                // A new load starts only when none exists or the last one has finished; a tap
                // during a running load does nothing.
                if (loadTask == null || loadTask.state == BaseAsyncTask.AsyncTaskState.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
            }
        }
        // Refresh is handled above but still falls through to the superclass, which decides the
        // returned value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload; other results are ignored here.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false leaves the SearchView's own close behavior in place, clearing the query
        // and collapsing it.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Hands the query and module id to the search screen instead of searching here.
        Intent intent = new Intent(app, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        app.startActivity(intent);
        // Collapses the search action so that the bar is back in its normal state when the user
        // returns.
        searchItem.collapseActionView();
        // Returning true marks the submit as handled, so the SearchView does not also run its
        // default search action.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // False keeps the SearchView's default handling of typing; no live filtering happens here.
        return false;
    }

    // Fades the progress bar out and hides it when the animation ends
    private void hideProgress() {
        try {
            // The view can be gone if the fragment was detached while loading, so nothing is
            // animated then.
            if (getView() != null) {
                ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                // The bar is hidden only when the fade finishes, through ProgressFadeOutListener,
                // not right away.
                animation.setAnimationListener(new ProgressFadeOutListener(bar));
                bar.startAnimation(animation);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Makes the progress bar visible at the start of each load. If getView() is null, the
     * resulting exception is caught and logged, not thrown.
     */
    private void showProgress() {
        try {
            ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Signs out of the module in the background, drops the service's cached session data, then
     * reloads the cards.
     */
    private final class RefreshTask extends BaseAsyncTask {
        /**
         * Holds what signOut returned for this task.
         */
        private boolean hasSession;

        private RefreshTask() {
        }

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final Object doInBackground() {
            // Runs on the background thread, so the network sign-out does not block the UI; the
            // cache is cleared only after it returns.
            hasSession = app.forumService.signOut(moduleId);

            // Clear the cached forum data
            // Both session cache fields are cleared together after sign-out.
            app.forumService.sessionCache = null;
            app.forumService.sessionCacheIndex = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                // The cards are rebuilt for the signed-out state while the fragment is shown.
                if (isAdded()) {
                    // The reload reads the cleared user, so the account card comes back with
                    // sign-in rows instead of account rows.
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {

        }
    }

    /**
     * Background load that fills in missing forum data, then builds both cards; started on first
     * display, by refresh, after result 111 and after sign-out.
     */
    private final class LoadCardsTask extends BaseAsyncTask {

        private LoadCardsTask() {
        }

        @Override
        protected final void onPreExecute() {
            // Runs on the main thread before the background work, so the bar is showing while the
            // data loads.
            showProgress();
        }

        @Override
        protected final Object doInBackground() {
            return loadData();
        }

        // Loads the forum configuration and restores the signed-in user when missing
        private Boolean loadData() {
            Boolean result;
            try {
                if (forumSession.forumConfig == null) {
                    app.forumService.loadForumConfig(moduleId);
                }
                if (forumSession.user == null) {
                    // After a sign-out the stored credentials were set to null, so this restore
                    // hands null values to the service rather than the old account.
                    if (!app.forumService.isLoggedIn()) {
                        String userName = app.credentialStore.getUserName(forumSession);
                        String password = app.credentialStore.getPassword(forumSession);
                        app.forumService.setCredentials(userName, password);
                    }
                    // The user is loaded even when the credential restore was skipped because the
                    // service was already logged in.
                    app.forumService.loadUser(moduleId);
                }
                result = true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                result = false;
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result of loadData is not checked: the cards are rebuilt from whatever
            // forumSession now holds, and skipped only when the fragment is no longer attached.
            if (isAdded()) {
                AccountCard accountCardContent = new AccountCard(app);
                accountCardContent.w();
                // setCard is used only when the view has no card yet; on later loads the new
                // content goes to the existing view through a instead.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(accountCardContent);
                } else {
                    accountCard.a(accountCardContent);
                }
                accountCard.setVisibility(View.VISIBLE);
                // The forum card is rebuilt with the same steps as the account card, so both cards
                // always come from the same finished load.
                ForumCard forumCardContent = new ForumCard(app);
                forumCardContent.w();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(forumCardContent);
                } else {
                    forumCard.a(forumCardContent);
                }
                forumCard.setVisibility(View.VISIBLE);
                // Hidden after both cards are visible, so the fade-out overlaps the cards
                // appearing.
                hideProgress();
                // The search action depends on the loaded config and user, so the menu is built
                // again.
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        protected final void onCancelled() {

        }
    }

    /**
     * Card listing forum-wide links. Its rows come from c, are drawn by a(object, view) with the
     * layout from d, and react to taps through each ForumCardItem.
     */
    public final class ForumCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The header gets a fixed title; iconUrl is not set here, so the header's icon view is
            // hidden.
            ForumCardHeader header = new ForumCardHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // The list is built again on each call, so it follows the session state at that
            // moment.
            items = new ArrayList<>();
            // People is listed only if the config is loaded, people is not disabled, and either
            // guests may see the member list (the value is exactly "1") or the user is signed in.
            // For example, a signed-out guest with guestMemberList "0" gets only the Statistics
            // row.
            if (forumSession.forumConfig != null && !forumSession.isPeopleDisabled()
                    && ((forumSession.forumConfig.guestMemberList != null && forumSession.forumConfig.guestMemberList.equals("1"))
                    || forumSession.isSignedIn())) {
                ForumCardItem listItem = new ForumCardItem(this);
                listItem.label = getString(R.string.people);
                listItem.key = "PEOPLE";
                listItem.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(listItem);
            }
            // Statistics is added with no conditions, so this card always has at least one row.
            ForumCardItem listItem = new ForumCardItem(this);
            listItem.label = getString(R.string.statistics);
            listItem.key = "STATISTICS";
            listItem.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(listItem);
            return items;
        }

        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View view) {
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            ForumCardItem listItem = (ForumCardItem) object;
            labelView.setText(listItem.label);
            // value is never set for these rows, so the value text is empty.
            valueView.setText(listItem.value);
            iconView.setImageResource(listItem.iconResId);
            // The same translucent tint (alpha 200 of 255) is put on every row icon, on both
            // cards.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            return app.configManager.config.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_account_cardwithlist_item_dark
                    : R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Header with an optional icon loaded from iconUrl and a title whose color follows the
         * theme.
         */
        public final class ForumCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                // Each view lookup is null-checked, so a header layout without the icon or title
                // view just skips that part.
                if (view != null) {
                    SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (iconView != null) {
                        // With no URL the icon view is removed from the layout rather than showing
                        // an empty image.
                        if (TextUtils.isEmpty(iconUrl)) {
                            iconView.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets Fresco reuse it when the header
                                // is bound again; animated images do not play on their own.
                                iconView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setAutoPlayAnimations(false)
                                        .setOldController(iconView.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(A);
                        if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Row for the forum card. key picks the target screen when the row is tapped; label, value
         * and iconResId are what a(object, view) shows.
         */
        public final class ForumCardItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconResId;
            public String key;

            public ForumCardItem(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                // The listener given here opens the screen for the tapped row's key. Any key other
                // than STATISTICS or PEOPLE does nothing.
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object) {
                        ForumCardItem listItem = (ForumCardItem) object;
                        if (listItem.key.equals("STATISTICS")) {
                            Intent intent = new Intent(app, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(intent);
                        } else if (listItem.key.equals("PEOPLE")) {
                            Intent intent = new Intent(app, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Card whose rows depend on whether the user is signed in; it is rebuilt from forumSession
     * after each load.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            AccountCardHeader header = new AccountCardHeader(v);
            // The user name becomes the title only when signed in with a non-empty name. Otherwise
            // the generic account title is used and avatarUrl stays null, so the header shows the
            // default avatar.
            if (forumSession.isSignedIn() && !TextUtils.isEmpty(forumSession.user.userName)) {
                header.A = forumSession.user.userName;
                header.avatarUrl = forumSession.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // Row order when signed out: Sign in, then Sign up if the config's signUpEnabled is
            // exactly "1". When signed in: Messages and Conversations if each is enabled, then
            // Profile and Sign out. For example, a signed-in user with messages on and
            // conversations off gets Messages, Profile, Sign out.
            items = new ArrayList<>();
            if (!forumSession.isSignedIn()) {
                AccountCardItem listItem = new AccountCardItem(this);
                listItem.label = getString(R.string.sign_in);
                listItem.key = "SIGNIN";
                listItem.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(listItem);
            }
            if (!forumSession.isSignedIn()) {
                // A missing config or flag hides Sign up rather than throwing.
                if (forumSession.forumConfig != null && forumSession.forumConfig.signUpEnabled != null
                        && forumSession.forumConfig.signUpEnabled.equals("1")) {
                    AccountCardItem listItem = new AccountCardItem(this);
                    listItem.label = getString(R.string.sign_up);
                    listItem.key = "SIGNUP";
                    listItem.iconResId = R.drawable.ic_person_grey600_18dp;
                    items.add(listItem);
                }
            }
            if (forumSession.isSignedIn() && forumSession.isMessageEnabled()) {
                AccountCardItem listItem = new AccountCardItem(this);
                listItem.label = getString(R.string.messages);
                listItem.key = "MESSAGE";
                listItem.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(listItem);
            }
            if (forumSession.isSignedIn() && forumSession.isConversationEnabled()) {
                AccountCardItem listItem = new AccountCardItem(this);
                listItem.label = getString(R.string.conversations);
                listItem.key = "CONVERSATION";
                listItem.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(listItem);
            }
            if (forumSession.isSignedIn()) {
                AccountCardItem listItem = new AccountCardItem(this);
                listItem.label = getString(R.string.profile);
                listItem.key = "PROFILE";
                listItem.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(listItem);
            }
            if (forumSession.isSignedIn()) {
                AccountCardItem listItem = new AccountCardItem(this);
                listItem.label = getString(R.string.sign_out);
                listItem.key = "SIGNOUT";
                listItem.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(listItem);
            }
            return items;
        }

        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View view) {
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            AccountCardItem listItem = (AccountCardItem) object;
            labelView.setText(listItem.label);
            valueView.setText(listItem.value);
            iconView.setImageResource(listItem.iconResId);
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            return app.configManager.config.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_account_cardwithlist_item_dark
                    : R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Header with an avatar and a title; it falls back to a default avatar for the theme when
         * no URL is set.
         */
        public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String avatarUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatarView != null) {
                        try {
                            // An empty or null avatarUrl loads a bundled drawable chosen by the
                            // same "DARK" check instead of a network image.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    avatarView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                            .build()).setAutoPlayAnimations(false).setOldController(avatarView.getController()).build());
                                } else {
                                    avatarView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                            .build()).setAutoPlayAnimations(false).setOldController(avatarView.getController()).build());
                                }
                            } else {
                                // A URL that fails to parse or build a request throws; the catch
                                // below logs it and the title is still set.
                                avatarView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
                                        .setOldController(avatarView.getController()).build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        // A holds the title given to this header when the card built it.
                        titleView.setText(A);
                        if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Row for the account card; its key chooses the action on tap.
         */
        public final class AccountCardItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconResId;
            public String key;

            public AccountCardItem(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                // Taps are dispatched by string key. Keys that match no branch are ignored.
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object) {
                        AccountCardItem listItem = (AccountCardItem) object;
                        if (listItem.key.equals("MESSAGE")) {
                            Intent intent = new Intent(app, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(intent);
                        } else if (listItem.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(app, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(intent);
                        } else if (listItem.key.equals("SETTINGS")) {
                            Intent intent = new Intent(app, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(intent);
                        } else if (listItem.key.equals("PEOPLE")) {
                            Intent intent = new Intent(app, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(intent);
                        } else if (listItem.key.equals("PROFILE")) {
                            // Checked again at tap time because the session can change after the
                            // card was built; otherwise forumSession.user could be null here.
                            if (forumSession.isSignedIn()) {
                                Intent intent = new Intent(app, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumSession.user.userName);
                                intent.putExtra("ARG_USER_ID", forumSession.user.userId);
                                app.startActivity(intent);
                            }
                        } else if (listItem.key.equals("SIGNIN")) {
                            Intent intent = new Intent(app, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up are started for a result through the host
                            // activity, with request codes 3 and 7.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (listItem.key.equals("SIGNUP")) {
                            Intent intent = new Intent(app, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (listItem.key.equals("SIGNOUT")) {
                            // Sign-out needs confirmation; the negative button has no listener, so
                            // "no" only closes the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Forget the user and the stored credentials, then sign out in the background
                                    forumSession.user = null;
                                    // Clearing the stored credentials before the background
                                    // sign-out means the reload that follows cannot restore the
                                    // old account.
                                    app.credentialStore.setUserName(forumSession, null);
                                    app.credentialStore.setPassword(forumSession, null);
                                    // Signs out on a background thread; when RefreshTask finishes
                                    // it starts a new load to rebuild the cards.
                                    new RefreshTask().execute();
                                    ((MainActivity) getActivity()).refreshDrawer();
                                }
                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the progress bar when its fade-out animation ends.
     */
    final class ProgressFadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeOutListener(ProgressBar bar) {
            progressBar = bar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {}

        @Override
        public final void onAnimationRepeat(Animation animation) {}

        @Override
        public final void onAnimationEnd(Animation animation) {
            // Setting GONE at the end keeps the bar from taking up space or staying visible after
            // the fade stops.
            progressBar.setVisibility(View.GONE);
        }
    }
}
