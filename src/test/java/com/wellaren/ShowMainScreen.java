/*
 * show drives everything: it builds MainActivity through its whole lifecycle, and print(Activity)
 * then idles the main looper until find sees a shown card or empty view, so the output waits for
 * the screen's data. find and print(View, String) walk the view tree depth-first in child order,
 * and both skip any view that is not VISIBLE along with its whole subtree. With a tap label, the
 * click records the Intent it started. That Intent is rebuilt into its activity by class name and
 * printed the same way.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: runs MainActivity under Robolectric against the forum server that
 * assets/config.json names, and prints what the screen shows. With -Dtap=LABEL it then taps the row
 * of that label and prints the screen that the tap opens. No test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {
    @Test
    public void show() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity);
        String tap = System.getProperty("tap");
        if (tap != null) {
            // find gives null for a label that no shown TextView carries, and the next line then
            // throws a NullPointerException. The click goes to the label's parent because the
            // card's row view holds the listener, not the TextView inside it.
            View row = find(activity.getWindow().getDecorView(), tap);
            ((View) row.getParent()).performClick();
            // getNextStartedActivity gives the Intent that the click passed to startActivity, or
            // null if nothing was started, which makes the next line throw.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The started class is loaded from the Intent's component name and built with that
            // same Intent, so its extras reach the new activity.
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        }
    }

    private static void print(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // Up to 100 rounds of 50 ms, about 5 seconds, since the data may arrive from other
        // threads; after that it prints whatever shows rather than failing.
        for (int i = 0; i < 100 && find(root, null) == null; i++) {
            // idle runs the tasks posted to the main looper, which is how results handed back from
            // other threads reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + activity.getActionBar().getTitle());
        print(activity.findViewById(android.R.id.content), "");
    }

    /** The first shown TextView with this text, or with null the first shown card. */
    private static View find(View view, String text) {
        // A hidden view hides its subtree too, so the search stops here without looking at its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // With null the target is a card or the view with id empty, so either a loaded screen or
        // an empty one ends the wait. contentEquals compares the shown CharSequence, which need
        // not be a String.
        if (text == null ? view instanceof CardViewNative || view.getId() == com.cricket.training.And.skills.R.id.empty
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The ViewGroup check inside the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text inside a card prints two spaces deeper than its [card] marker; indent is a local
        // copy, so the extra depth applies only to this view's subtree.
        if (view instanceof CardViewNative) {
            System.out.println(indent + "[card]");
            indent += "  ";
        }
        // TextViews with empty text print no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
