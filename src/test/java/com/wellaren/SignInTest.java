/*
 * One test follows sign-in across two activities. MainActivity's account card opens
 * ForumSignInActivity for a result. The same sign-in screen is submitted once with a wrong
 * password and once with the right one. The result is then handed back to MainActivity by hand,
 * and the account card must change to its signed-in rows.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.cricket.training.And.skills.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.data.forum.ForumAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SignInTest extends ForumTestBase {
    /**
     * The user name is always alice, so only the password differs between attempts.
     */
    private static void signIn(Activity signIn, String password) {
        ((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneSignsIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(loaded(main, R.id.card_account, null), "Sign in");
        // The sign-in screen is started for a result, so its request comes from
        // getNextStartedActivityForResult. It is built from that Intent, which is kept to hand the
        // result back at the end.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
        // The account is read once before signing in, so the same object is checked while signed
        // out and after sign-in.
        ForumAccount account = app.sessionManager.getAccount(1);

        signIn(signIn, "wrong");
        // The server's reply arrives asynchronously, hence waitFor. A wrong password must give
        // exactly one toast, with the server's own message, and must leave the screen open with no
        // user.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertNull(account.user);
        assertFalse(signIn.isFinishing());

        signIn(signIn, "wonderland");
        waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("alice", app.preferences.getForumUserName(account));
        assertEquals("wonderland", app.preferences.getForumPassword(account));

        // Robolectric delivers no result between separately built activities, so receiveResult
        // hands RESULT_OK to MainActivity as finishing would on a device.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> texts(main.findViewById(R.id.card_account))
                .equals(List.of("alice", "Messages", "Conversations", "Profile", "Sign out")));
        assertTrue(account.isSignedIn());
    }
}
