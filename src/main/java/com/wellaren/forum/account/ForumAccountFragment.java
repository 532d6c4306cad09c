/*
 * Shows a forum module's account screen as two cards built from the module's ForumAccount. The
 * account card offers sign-in and sign-up when signed out, and messages, conversations, profile
 * and sign-out when signed in. The forum card offers people and statistics. onActivityCreated
 * reads the module id, fetches the account from the session manager, hides both card views and
 * starts LoadAccountTask. That task loads any missing forum config and user in the background,
 * then builds fresh cards, shows them and rebuilds the options menu. The menu holds refresh and,
 * when allowed, a search view; row taps start forum activities carrying the module id, and
 * sign-out clears stored credentials and runs SignOutTask.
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
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorReporter;
import com.cricket.training.And.skills.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Set in onCreate. The inner cards, tasks and listeners read config, session manager and
     * preferences through it and use it as the Context for starting activities.
     */
    protected ApplicationContext context;
    /**
     * Read from the "ARG_MODULE_ID" argument and passed under the same key to each forum activity
     * this screen starts and to the session-manager calls.
     */
    protected long moduleId;
    /**
     * Last load started. onOptionsItemSelected checks its status so that refresh does not start a
     * second load while one is still running.
     */
    private LoadAccountTask loadTask;
    /**
     * Fetched once in onActivityCreated. The load task fills its config and user, each card build
     * reads it, and the sign-out dialog sets its user to null.
     */
    private ForumAccount account;
    /**
     * Found in the activity layout. Both stay hidden until the first load ends, and each later
     * load gives them replacement cards.
     */
    private CardViewNative accountCardView, forumCardView;
    private SearchView searchView;
    /**
     * Held so onQueryTextSubmit can collapse the search action view after a query is sent.
     */
    protected MenuItem searchMenuItem = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext; any other type
        // throws ClassCastException here.
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; any other value gives the light
        // one, and a null PrimaryBgColor would throw on equals.
        if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent; the arguments themselves must be set,
        // or getArguments returns null and this throws.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = context.sessionManager.getAccount(moduleId);

        // The views are looked up in the activity's hierarchy, not in getView(). They are hidden
        // so that no empty card shows before the load ends.
        accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCardView.setVisibility(View.GONE);
        forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCardView.setVisibility(View.GONE);

        // The load starts only after both card views are found, because onPostExecute writes cards
        // into them.
        loadTask = new LoadAccountTask();
        loadTask.execute();
    }

    /**
     * Forum card: a header titled with the forum string, followed by the People and Statistics
     * rows.
     */
    public class BrowseCard extends a_2 {

        private List<c_2> items;

        public BrowseCard(Context context) {
            super(context);
        }

        /**
         * No avatarUrl is set on this header, so BrowseHeader.a(View) hides its icon and shows
         * only the title.
         */
        @Override
        protected it.gmariotti.cardslib.library.a.i a() {

            //Add Header
            BrowseHeader header = new BrowseHeader(v);
            header.A = getString(R.string.forum);
            return header;

        }

        @Override
        protected void b() {
            a(false);
        }

        /**
         * Rows are rebuilt from the account's current state on every call, in a fixed order:
         * People, then Statistics.
         */
        @Override
        protected List<c_2> c() {

            items = new ArrayList<c_2>();

            // people
            boolean hasPeople = false;
            // People needs a loaded forum config and an unrestricted account, and then either
            // peopleEnabled equal to "1" or a signed-in user. For example, a config with
            // peopleEnabled "0" gives no row when signed out, but does give one once signed in.
            if (account.forumConfig != null && !account.isPeopleRestricted()) {
                if ((account.forumConfig != null && account.forumConfig.peopleEnabled != null && account.forumConfig.peopleEnabled.equals("1")) || account.isSignedIn())
                    hasPeople = true;
            }

            if (hasPeople) {
                BrowseItem currentCard = new BrowseItem(this);
                currentCard.setLabel(getString(R.string.people));
                currentCard.setAction("PEOPLE");
                currentCard.setIconRes(R.drawable.ic_group_grey600_48dp);
                items.add(currentCard);
            }

            // statistics
            boolean hasStatistics = true;
            // The Statistics row is added on every build, so this card always has at least one
            // row.
            if (hasStatistics) {
                BrowseItem currentCard = new BrowseItem(this);
                currentCard.setLabel(getString(R.string.statistics));
                currentCard.setAction("STATISTICS");
                currentCard.setIconRes(R.drawable.ic_view_list_grey600_18dp);
                items.add(currentCard);
            }

            return items;
        }

        /**
         * Fills one row view from its item. value has no setter, so row_value shows whatever that
         * public field holds, which is empty text when it is null.
         */
        @Override
        public View a(c_2 cardItem, View view) {
            TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView img = (ImageView) view.findViewById(R.id.icon);

            BrowseItem item = (BrowseItem) cardItem;

            txtLabel.setText(item.getLabel());
            txtValue.setText(item.getValue());
            img.setImageResource(item.getIconRes());

            // The same fixed ARGB tint is applied to every row icon, whatever the theme.
            img.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d() {
            // Row layout follows the same "DARK" check used for the fragment layout.
            if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Holds the data for one row; the action string alone decides what a tap does.
         */
        public class BrowseItem extends a_2.a_3 {

            public String label;
            public String value;
            public int iconRes;
            public String action;

            public void setLabel(String value) {
                label = value;
            }

            public String getLabel() {
                return label;
            }

            public String getValue() {
                return value;
            }

            public void setAction(String value) {
                action = value;
            }

            public String getAction() {
                return action;
            }

            public void setIconRes(int res) {
                iconRes = res;
            }

            public int getIconRes() {
                return iconRes;
            }

            /**
             * Each row registers its own tap listener. The listener casts the tapped item back to
             * BrowseItem, so it expects only rows of this type.
             */
            public BrowseItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                a(new d_2() {

                    @Override
                    public void a(c_2 cardItem) {
                        BrowseItem item = (BrowseItem) cardItem;
                        // Actions are matched by exact string. A null action would throw here, but
                        // every row built in c() sets one.
                        if (item.getAction().equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            // The module id travels with the intent so the target screen shows the
                            // same forum.
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.getAction().equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        }
                    }

                });
            }

        }

        public class BrowseHeader extends it.gmariotti.cardslib.library.a.i {
            public String avatarUrl;

            public BrowseHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * When avatarUrl is non-empty, Fresco loads it into the header icon and reuses the
             * icon's previous controller; otherwise the icon is hidden. A failure while building
             * the request is logged and not rethrown, so the title below is still set.
             */
            public void a(View view) {
                if (view != null) {
                    // Setup icon
                    SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            try {
                                icon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(icon.getController())
                                        .build());
                            } catch (Exception e) {
                                ErrorReporter.log(e);
                            }
                        } else {
                            icon.setVisibility(View.GONE);
                        }
                    }

                    // Setup title
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // A holds the text assigned where the header was built, here the forum
                        // string.
                        title.setText(A);
                        if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }

        }

    }

    /**
     * Account card: a header with the user's name and avatar, or a generic label, followed by rows
     * that depend on the sign-in state.
     */
    public class AccountCard extends a_2 {

        private List<c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {

            //Add Header
            AccountHeader header = new AccountHeader(v);
            // The name and avatar are used only when signed in with a non-empty user name.
            // Otherwise the header shows the account label and has no avatarUrl, so AccountHeader
            // falls back to a default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.A = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;

        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<c_2> c() {

            // Signed out, the rows are Sign in, plus Sign up when allowed. Signed in, they are
            // Messages and Conversations when enabled, then Profile and Sign out. For example,
            // signed out with signUpEnabled "0" leaves only Sign in.
            items = new ArrayList<c_2>();

            // sign in
            boolean hasSignIn = false;
            if (!account.isSignedIn()) {
                hasSignIn = true;
            }
            if (hasSignIn) {
                AccountItem currentCard = new AccountItem(this);
                currentCard.setLabel(getString(R.string.sign_in));
                currentCard.setAction("SIGNIN");
                currentCard.setIconRes(R.drawable.ic_person_grey600_18dp);
                items.add(currentCard);
            }

            // sign up
            boolean hasSignUp = false;
            if (!account.isSignedIn()) {
                // Before the first load finishes forumConfig can be null, so no Sign up row is
                // shown until the config arrives and the cards are rebuilt.
                if (account.forumConfig != null && account.forumConfig.signUpEnabled != null && account.forumConfig.signUpEnabled.equals("1"))
                    hasSignUp = true;
            }
            if (hasSignUp) {
                AccountItem currentCard = new AccountItem(this);
                currentCard.setLabel(getString(R.string.sign_up));
                currentCard.setAction("SIGNUP");
                currentCard.setIconRes(R.drawable.ic_person_grey600_18dp);
                items.add(currentCard);
            }

            // message
            boolean hasMessage = false;
            if (account.isSignedIn()) {
                // Messages and Conversations also depend on account-level switches, read only for
                // a signed-in user.
                if (account.isMessageEnabled())
                    hasMessage = true;
            }

            if (hasMessage) {
                AccountItem currentCard = new AccountItem(this);
                currentCard.setLabel(getString(R.string.messages));
                currentCard.setAction("MESSAGE");
                currentCard.setIconRes(R.drawable.ic_message_grey600_18dp);
                items.add(currentCard);
            }

            // conversation
            boolean hasConversation = false;
            if (account.isSignedIn()) {
                if (account.isConversationEnabled())
                    hasConversation = true;
            }

            if (hasConversation) {
                AccountItem currentCard = new AccountItem(this);
                currentCard.setLabel(getString(R.string.conversations));
                currentCard.setAction("CONVERSATION");
                currentCard.setIconRes(R.drawable.ic_message_grey600_18dp);
                items.add(currentCard);
            }

            // profile
            boolean hasProfile = false;
            if (account.isSignedIn()) {
                hasProfile = true;
            }

            if (hasProfile) {
                AccountItem currentCard = new AccountItem(this);
                currentCard.setLabel(getString(R.string.profile));
                currentCard.setAction("PROFILE");
                currentCard.setIconRes(R.drawable.ic_account_circle_grey600_48dp);
                items.add(currentCard);
            }

            // sign out
            boolean hasSignOut = false;
            if (account.isSignedIn()) {
                hasSignOut = true;
            }

            if (hasSignOut) {
                AccountItem currentCard = new AccountItem(this);
                currentCard.setLabel(getString(R.string.sign_out));
                currentCard.setAction("SIGNOUT");
                currentCard.setIconRes(R.drawable.ic_person_grey600_18dp);
                items.add(currentCard);
            }

            return items;
        }

        /**
         * Binds a row exactly as BrowseCard does, including the same fixed icon tint.
         */
        @Override
        public View a(c_2 cardItem, View view) {
            TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView img = (ImageView) view.findViewById(R.id.icon);

            AccountItem item = (AccountItem) cardItem;

            txtLabel.setText(item.getLabel());
            txtValue.setText(item.getValue());
            img.setImageResource(item.getIconRes());

            img.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d() {
            if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Row data for the account card, with the same layout as BrowseItem but its own set of
         * actions.
         */
        public class AccountItem extends a_2.a_3 {

            public String label;
            public String value;
            public int iconRes;
            public String action;

            public void setLabel(String value) {
                label = value;
            }

            public String getLabel() {
                return label;
            }

            public String getValue() {
                return value;
            }

            public void setAction(String value) {
                action = value;
            }

            public String getAction() {
                return action;
            }

            public void setIconRes(int res) {
                iconRes = res;
            }

            public int getIconRes() {
                return iconRes;
            }

            /**
             * The tap listener handles every action string listed below. Each one either starts an
             * activity, or for sign-out opens a confirmation dialog.
             */
            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                a(new d_2() {

                    @Override
                    public void a(c_2 cardItem) {
                        AccountItem item = (AccountItem) cardItem;
                        if (item.getAction().equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.getAction().equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.getAction().equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.getAction().equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.getAction().equals("PROFILE")) {
                            // Sign-in is checked again at tap time, since the card may have been
                            // built before the state changed and account.user is read just below.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                context.startActivity(intent);
                            }
                        } else if (item.getAction().equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started from the host activity with request code 3, so the result is
                            // delivered to the activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.getAction().equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-up follows the same pattern with request code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.getAction().equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the negative button has no
                            // listener, so "no" only closes the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            // User and saved credentials are cleared before the
                                            // background sign-out starts. Later, loadAccount falls
                                            // back to preferences only when the session has no
                                            // credentials, and SignOutTask also clears the
                                            // session's own copy, so the old login is not
                                            // restored.
                                            account.user = null;
                                            context.preferences.setForumUserName(account, null);
                                            context.preferences.setForumPassword(account, null);

                                            new SignOutTask().execute();

                                            ((MainActivity) getActivity()).reloadNavigation();
                                        }

                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }

                });
            }

        }

        /**
         * Account card header; unlike BrowseHeader it always shows an icon.
         */
        public class AccountHeader extends it.gmariotti.cardslib.library.a.i {
            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Shows the user's avatar from its URL when one is set; otherwise it shows the dark or
             * light default avatar resource, chosen by the theme. Any failure in either branch is
             * logged, and the title is still filled afterward.
             */
            public void a(View view) {
                if (view != null) {
                    // Setup icon
                    SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        try {
                            if (!TextUtils.isEmpty(avatarUrl)) {
                                icon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(icon.getController())
                                        .build());
                            } else {
                                if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    icon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(icon.getController())
                                            .build());
                                } else {
                                    icon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(icon.getController())
                                            .build());
                                }
                            }
                        } catch (Exception e) {
                            ErrorReporter.log(e);
                        }
                    }

                    // Setup title
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);
                        if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }

        }

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflated on every menu build, including the rebuild requested after each load.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Search is offered only when guests may search or the user is signed in, and only
            // inside MainActivity. Before the first load finishes this can be false, which hides
            // search until the menu is rebuilt.
            if ((account.canGuestSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchMenuItem.setVisible(true);
                searchView = (SearchView) searchMenuItem.getActionView();
                try {
                    // Iconified by default, so the search view starts collapsed to its icon.
                    searchView.setIconifiedByDefault(true);

                    // Get searchable info
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        // Searchable metadata comes from the host activity's component name; a
                        // SearchManager that is unavailable leaves this step out.
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }

                    // A submitted query opens the search screen. Close and text-change return
                    // false, so the widget keeps its default behaviour for them.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    ErrorReporter.log(e);
                }

                // White icons are used when the contrast helper returns white for the action bar
                // color, black icons otherwise. Color.parseColor throws on an unparsable string;
                // the outer catch logs it and leaves the icons as inflated.
                if (ColorUtils.getContrastColor(Color.parseColor(context.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                    menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                // With search unavailable, the item is hidden, and the refresh icon keeps its
                // inflated default.
                searchMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            // Any failure, for example a null account or a missing menu item, is logged so that
            // building the menu never crashes the screen.
            ErrorReporter.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A refresh tap is ignored while a load is still running; a new load starts only
                // when none exists yet or the last one has finished.
                if (loadTask == null || loadTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
                    loadTask = new LoadAccountTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload; results with other codes are passed to super
        // and otherwise ignored.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Starts the search screen with the module id and the raw query, then collapses the search
        // item. Returning true marks the submit as handled.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(intent);

        searchMenuItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public final boolean onClose() {
        return false;
    }

    /**
     * A view animation does not change visibility, so a faded-out bar would reappear when the
     * animation ends; this listener sets it to GONE at that point.
     */
    final class ProgressBarHider implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressBarHider(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    private final class LoadAccountTask extends AsyncTaskBase {

        @Override
        protected final void onPreExecute() {
            try {
                // getView() can be null here; the exception is logged and the load continues
                // without a visible progress bar.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorReporter.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The Boolean from loadAccount is not read afterward. Cards are rebuilt from whatever
            // state the account has, whether or not the load succeeded.
            return loadAccount();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // If the fragment is no longer attached, the cards are skipped, since getString and
            // getActivity need an attached fragment.
            if (!isAdded())
                return;

            // New card objects are built on every load, and w() is called on each before it is
            // given to a view.
            AccountCard accountCard = new AccountCard(context);
            accountCard.w();

            // The first load attaches the card with setCard; later loads pass the replacement to
            // the view's a(card) instead.
            if (accountCardView.getCard() == null) {
                accountCardView.setCard(accountCard);
            } else {
                accountCardView.a(accountCard);
            }
            accountCardView.setVisibility(View.VISIBLE);

            BrowseCard browseCard = new BrowseCard(context);
            browseCard.w();
            if (forumCardView.getCard() == null) {
                forumCardView.setCard(browseCard);
            } else {
                forumCardView.a(browseCard);
            }
            forumCardView.setVisibility(View.VISIBLE);

            // The options menu was built before this load, while the forum config and user may
            // have been missing; rebuild it so search follows them.
            getActivity().invalidateOptionsMenu();

            try {
                if (getView() != null) {
                    // The progress bar fades out, and ProgressBarHider then sets it to GONE.
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOutProgress = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOutProgress.setAnimationListener(new ProgressBarHider(progressBar));
                    progressBar.startAnimation(fadeOutProgress);
                }
            } catch (Exception ex) {
                ErrorReporter.log(ex);
            }

        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Loads the forum config only when it is missing, then the user only when missing. Both
         * steps share one try block, so a config failure also skips loading the user. Any
         * exception is logged and the method returns false.
         */
        private Boolean loadAccount() {
            boolean isSuccess = true;
            try {
                if (account.forumConfig == null) {
                    context.sessionManager.loadForumConfig(moduleId);
                }
                if (account.user == null) {
                    // Saved preferences are used only when the session holds no credentials. For
                    // example, on a fresh start with a saved login, its user name and password are
                    // handed to the session before loadUser runs.
                    if (!context.sessionManager.hasCredentials()) {
                        String userName = context.preferences.getForumUserName(account);
                        String password = context.preferences.getForumPassword(account);

                        context.sessionManager.setCredentials(userName, password);
                    }
                    context.sessionManager.loadUser(moduleId);
                }
            } catch (Exception ex) {
                ErrorReporter.log(ex);
                isSuccess = false;
            }

            return isSuccess;
        }
    }

    /**
     * Performs the server-side sign-out for the module off the UI thread; nothing is shown while
     * it runs or when it ends.
     */
    private final class SignOutTask extends AsyncTaskBase {

        private boolean loaded;

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final Object doInBackground() {
            // The session's user name and password are cleared whatever signOut returns, so no
            // later load can reuse them.
            loaded = context.sessionManager.signOut(moduleId);
            context.sessionManager.userName = null;
            context.sessionManager.password = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                // Guards against a detached fragment; nothing else is done with the result.
                if (!isAdded())
                    return;
            } catch (Exception ex) {
                ErrorReporter.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {

        }
    }
}
