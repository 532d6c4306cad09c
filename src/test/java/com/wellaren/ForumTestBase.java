/*
 * Base for the Robolectric tests: before each test it starts a fresh ForumServer and points the
 * running app's forum address at it, and afterwards it stops the server. Because SessionManager
 * reads ForumServerUrl from the shared Config on every call, changing it after the app has started
 * is enough. The helpers read card views row by row and poll the main looper while the app's
 * background tasks finish.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cricket.training.And.skills.R;
import com.wellaren.context.ApplicationContext;

import forum.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-in forum server in-process for each test and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
    protected ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed and the address is built from server.port(), so the port is read back
        // from the server rather than fixed.
        server = new ForumServer(0, Path.of("stubs/server/forum-data.properties"));
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.configManager.config.ForumServerUrl = "http://localhost:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background tasks run. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
        // stopping early once the condition holds; the final assert fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The card's header title, then each row's label and value, as the card view shows them. */
    protected static List<String> texts(CardViewNative card) {
        List<String> texts = new ArrayList<>();
        if (card == null || card.getChildCount() == 0) {
            return texts;
        }
        texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < card.getChildCount(); i++) {
            TextView value = card.getChildAt(i).findViewById(R.id.row_value);
            // Label and value are joined by a space and trimmed, so a row with an empty value
            // yields just its label, such as "Sign in".
            texts.add((((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + " " + value.getText()).trim());
        }
        return texts;
    }

    protected static void tap(CardViewNative card, String label) {
        // Starts at 1 to skip the header, and clicks the first row whose label matches exactly.
        for (int i = 1; i < card.getChildCount(); i++) {
            View row = card.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.row_label)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Waits until the card view shows a card other than the one given (null: any card). */
    protected static CardViewNative loaded(Activity activity, int id, Object previous) {
        CardViewNative card = activity.findViewById(id);
        // Compares cards by identity and also needs the view visible, so a reload that reuses the
        // old card object is not seen.
        waitFor(() -> card.getCard() != null && card.getCard() != previous && card.getVisibility() == View.VISIBLE);
        return card;
    }
}
