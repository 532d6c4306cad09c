/*
 * Each test shapes the server's data first; then start() builds ForumStatisticsActivity for module
 * 1, and the test reads the statistics card or the empty view. card(previous) passes loaded the
 * card object read before a reload, so each reload is checked against the card it replaces. The
 * card's texts are compared as one list: the header first, then one entry per count.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.cricket.training.And.skills.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class StatisticsScreenTest extends ForumTestBase {
    /**
     * Set by start(), which each test calls before any other helper.
     */
    private Activity activity;

    private void start() {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
    }

    private CardViewNative card(Object previous) {
        return loaded(activity, R.id.card_statistics_stats, previous);
    }

    private void assertEmptyView() {
        View empty = activity.findViewById(R.id.empty);
        // The empty view may appear only after the reply arrives, so its visibility is awaited;
        // the card must then be GONE, not merely empty.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
    }

    @Test
    public void countsShowInTheirFixedOrderWithDigitsGrouped() {
        // Adds 1,234 members, 4 to 1237. With the three members the data already holds, the count
        // is 1237, shown grouped as 1,237.
        for (int i = 4; i <= 1237; i++) {
            server.data.setProperty("member." + i, "member" + i + "|secret|");
        }
        start();
        // Active members counts the distinct thread authors, so it stays at 2 however many members
        // exist. Online is 0 because no session has been opened.
        assertEquals(List.of("Statistics", "Threads 3", "Posts 7", "Members 1,237", "Active members 2", "Online 0"),
                texts(card(null)));
        // getCreatedFromResId names the drawable the refresh item's icon was made from, which must
        // be the white refresh icon.
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void noCountsShowTheEmptyViewWithoutAToast() {
        // Only the flag. keys remain, so /config still answers. /statistics then finds no threads
        // and no members and succeeds with an empty data object.
        server.data.keySet().removeIf(key -> !key.toString().startsWith("flag."));
        start();
        assertEmptyView();
        // An empty answer is a success, not a failure, so it must not toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aFailureToastsTheServersMessage() {
        // Any non-empty offline value makes the server fail every call, /config included, with
        // this text as the message.
        server.data.setProperty("offline", "The forum is closed.");
        start();
        assertEmptyView();
        assertEquals("The forum is closed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableServerShowsTheEmptyViewWithoutAToast() {
        // With the server stopped, the connection itself fails. That must show the empty view
        // silently, unlike a failure reply, which toasts.
        server.stop();
        start();
        assertEmptyView();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void rowTapToastsItsValueAndRefreshAndResult111Reload() {
        start();
        CardViewNative card = card(null);
        // A row tap toasts only that row's value: Posts gives 7.
        tap(card, "Posts");
        assertEquals("7", ShadowToast.getTextOfLatestToast());

        Object first = card.getCard();
        // "New|3" is a fourth thread with one author, member 3. Threads go from 3 to 4 and posts
        // from 7 to 8, and member 3 is a new author, so active members go from 2 to 3.
        server.data.setProperty("thread.4", "New|3");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(List.of("Statistics", "Threads 4", "Posts 8", "Members 3", "Active members 3", "Online 0"),
                texts(card(first)));

        Object second = card.getCard();
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        // Request code 111 goes straight to the fragment in android.R.id.content. card(second)
        // then needs a card other than the refreshed one, which shows that the result reloaded it.
        fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
        card(second);
    }
}
