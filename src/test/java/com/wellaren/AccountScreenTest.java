/*
 * Drives MainActivity's account screen against the forum server and checks what its account and
 * forum cards show, which menu items appear and which screens the rows start. Each test changes
 * the server's data or the app's Config before start() builds a new MainActivity. It then waits
 * for the cards to load, because loading runs on background tasks. Tests that store alice's user
 * name and password in preferences see the screen signed in as alice once it loads.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.widget.SearchView;
import android.widget.TextView;

import com.cricket.training.And.skills.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.data.forum.ForumAccount;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.List;

public class AccountScreenTest extends ForumTestBase {
    private MainActivity main;

    /**
     * setup runs the activity through its lifecycle; the account card is waited for with no
     * previous card, so any loaded card will do.
     */
    private CardViewNative start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return loaded(main, R.id.card_account, null);
    }

    private CardViewNative forumCard() {
        return main.findViewById(R.id.card_forum);
    }

    private void storeSignIn(String password) {
        // Module 1 must be the configured ForumModuleId: getAccount returns null for any other id,
        // and the preference setters would then fail on it.
        ForumAccount account = app.sessionManager.getAccount(1);
        app.preferences.setForumUserName(account, "alice");
        app.preferences.setForumPassword(account, password);
    }

    private Intent next(Class<?> screen) {
        // Rows start their screens through the application, so the intents are taken from its
        // shadow; each must carry module 1.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    private Menu menu() {
        // The options menu is created after setup, so menu() polls until it exists.
        waitFor(() -> shadowOf(main).getOptionsMenu() != null);
        return shadowOf(main).getOptionsMenu();
    }

    private static int iconRes(Drawable icon) {
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void signedOutCardsOfferSignInSignUpPeopleAndStatistics() {
        assertEquals(List.of("Account", "Sign in", "Sign up"), texts(start()));
        assertEquals(List.of("Forum", "People", "Statistics"), texts(forumCard()));
        // Signed out, the search item stays hidden unless guest search is turned on.
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void signUpAndPeopleHiddenWhenTheForumTurnsThemOff() {
        // The server's data takes "0" for off; the flags are read when the screen loads, so they
        // are set before start().
        server.data.setProperty("flag.signUpEnabled", "0");
        server.data.setProperty("flag.peopleEnabled", "0");
        assertEquals(List.of("Account", "Sign in"), texts(start()));
        assertEquals(List.of("Forum", "Statistics"), texts(forumCard()));
    }

    @Test
    public void storedSignInShowsTheMemberAndTheSignedInRows() {
        storeSignIn("wonderland");
        // The header becomes the user name, replacing "Account".
        assertEquals(List.of("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(start()));
        SimpleDraweeView avatar = main.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        PipelineDraweeController shown = (PipelineDraweeController) avatar.getController();
        Uri avatarUrl = Uri.parse("http://localhost:8765/avatars/alice.png");
        // Controllers are compared by image request, which checks the avatar URL the screen loaded
        // for the signed-in user.
        assertTrue(shown.isSameImageRequest(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(avatarUrl).build()).build()));
        assertTrue(menu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void signedInRowsFollowTheForumFlags() {
        server.data.setProperty("flag.messageEnabled", "0");
        server.data.setProperty("flag.conversationEnabled", "0");
        server.data.setProperty("flag.peopleEnabled", "0");
        storeSignIn("wonderland");
        assertEquals(List.of("alice", "Profile", "Sign out"), texts(start()));
        // People stays in the forum card for a signed-in member even with peopleEnabled at "0", so
        // that flag hides it only for guests.
        assertEquals(List.of("Forum", "People", "Statistics"), texts(forumCard()));
    }

    @Test
    public void peopleNeedsALoadedUnrestrictedForum() {
        server.data.setProperty("flag.peopleRestricted", "1");
        storeSignIn("wonderland");
        start();
        assertEquals(List.of("Forum", "Statistics"), texts(forumCard()));

        // Setting "offline" stops the config and user from loading. The account's fields are
        // cleared by hand because SessionManager keeps one account for the app's life and replaces
        // its config only when data arrives.
        server.data.setProperty("offline", "Closed");
        app.sessionManager.getAccount(1).forumConfig = null;
        app.sessionManager.getAccount(1).user = null;
        // Without a loaded config, Sign up and People are both left out.
        assertEquals(List.of("Account", "Sign in"), texts(start()));
        assertEquals(List.of("Forum", "Statistics"), texts(forumCard()));
    }

    @Test
    public void rowTapsStartTheirScreens() {
        storeSignIn("wonderland");
        CardViewNative account = start();
        tap(account, "Messages");
        next(ForumMessageActivity.class);
        tap(account, "Conversations");
        next(ForumConversationActivity.class);
        tap(account, "Profile");
        Intent profile = next(ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The profile extras come from the signed-in user: its name and the server's userId.
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
        tap(forumCard(), "People");
        next(ForumPeopleActivity.class);
        tap(forumCard(), "Statistics");
        next(ForumStatisticsActivity.class);
    }

    @Test
    public void signInAndSignUpStartOnTheActivityForResult() {
        CardViewNative account = start();
        tap(account, "Sign in");
        IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // Request codes 3 and 7 are the ones MainActivity.onActivityResult answers with a reload.
        assertEquals(3, signIn.requestCode);
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(1, signIn.intent.getLongExtra("ARG_MODULE_ID", 0));
        tap(account, "Sign up");
        IntentForResult signUp = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, signUp.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
    }

    @Test
    public void signOutAsksAndYesSignsOutEverywhere() throws Exception {
        storeSignIn("wonderland");
        tap(start(), "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign out of this forum?", shadowOf(dialog).getMessage().toString());
        // No leaves the member signed in.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("alice", app.sessionManager.getAccount(1).user.userName);

        tap(main.findViewById(R.id.card_account), "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes signs out in the background; the card returning to its signed-out rows marks the
        // end.
        waitFor(() -> texts(main.findViewById(R.id.card_account)).equals(List.of("Account", "Sign in", "Sign up")));
        ForumAccount account = app.sessionManager.getAccount(1);
        assertNull(account.user);
        assertNull(app.preferences.getForumUserName(account));
        assertNull(app.preferences.getForumPassword(account));
        // The server no longer counts alice online; the unboxing assumes totalOnline is present.
        assertEquals(0, (int) app.sessionManager.getStatistics(1).data.totalOnline);
    }

    @Test
    public void refreshReloadsUnlessALoadRunsAndResult111Reloads() throws Exception {
        CardViewNative account = start();
        Object first = account.getCard();
        Fragment fragment = main.getFragmentManager().findFragmentById(android.R.id.content);
        // loadTask is private in the fragment, so it is read by reflection to see which task is
        // running.
        Field loadTask = fragment.getClass().getDeclaredField("loadTask");
        loadTask.setAccessible(true);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        Object running = loadTask.get(fragment);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // A refresh while a load is running keeps that task instead of starting a second one.
        assertSame(running, loadTask.get(fragment));
        Object second = loaded(main, R.id.card_account, first).getCard();

        // Called straight on the fragment, result 111 triggers another load, seen as a card other
        // than the second.
        fragment.onActivityResult(111, 0, null);
        loaded(main, R.id.card_account, second);
    }

    @Test
    public void searchShowsForGuestsWhenAllowedAndSubmitsTheQuery() {
        server.data.setProperty("flag.guestSearchEnabled", "1");
        server.data.setProperty("offline", "Closed");
        Object first = start().getCard();
        // Guest search is on, but no config loads while offline, so the item stays hidden.
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
        server.data.remove("offline");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        loaded(main, R.id.card_account, first);
        // Once the refresh loads the config, the item shows.
        waitFor(() -> menu().findItem(R.id.menu_search).isVisible());
        ((SearchView) menu().findItem(R.id.menu_search).getActionView()).setQuery("rules", true);
        assertEquals("rules", next(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void darkThemeOnADarkBarAndLightThemeOnALightBar() {
        server.data.setProperty("flag.guestSearchEnabled", "1");
        // Changed on the live Config before start(), so the new activity builds with these values.
        app.configManager.config.PrimaryBgColor = "DARK";
        app.configManager.config.ActionBarBgColor = "#1565C0";
        TextView title = start().findViewById(R.id.card_header_title);
        // With exactly "DARK" and a dark bar, the dark title colour and white icons are expected;
        // #1565C0 has a weighted brightness near 0.34, below 0.5.
        assertEquals(app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertEquals(0xFFEEEEEE, ((TextView) main.findViewById(R.id.row_label)).getCurrentTextColor());
        waitFor(() -> menu().findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_refresh_white_24dp, iconRes(menu().findItem(R.id.menu_refresh).getIcon()));
        assertEquals(R.drawable.ic_search_white_24dp, iconRes(menu().findItem(R.id.menu_search).getIcon()));

        // "Dark" does not match "DARK" exactly, and #FFEB3B's brightness is near 0.87, so the
        // light title colour and black icons are expected.
        app.configManager.config.PrimaryBgColor = "Dark";
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        title = start().findViewById(R.id.card_header_title);
        assertEquals(app.getColor(R.color.theme_light_title), title.getCurrentTextColor());
        assertEquals(0xFF212121, ((TextView) main.findViewById(R.id.row_label)).getCurrentTextColor());
        waitFor(() -> menu().findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_refresh_black_24dp, iconRes(menu().findItem(R.id.menu_refresh).getIcon()));
        assertEquals(R.drawable.ic_search_black_24dp, iconRes(menu().findItem(R.id.menu_search).getIcon()));
    }
}
