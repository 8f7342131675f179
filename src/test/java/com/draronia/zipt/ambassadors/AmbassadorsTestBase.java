/*
 * Shared setup for the ambassador screen tests. home signs up the fixed user and builds Home.
 * opened waits until a given activity has started another, checks the class and builds it from the
 * intent. The two texts overloads collect visible, non-empty TextView texts, for assertions on
 * what a screen shows.
 */
package com.draronia.zipt.ambassadors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.ZiptTestBase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** A signed-up user on Home, from where the ambassadors' screens are opened as the app opens them. */
public abstract class AmbassadorsTestBase extends ZiptTestBase {

    /**
     * The same number is used by signedUp and by the tests' own back-end calls, such as following
     * an ambassador.
     */
    protected static final String ME = "+15550101";

    /**
     * Sign-up data has to be saved before Home is built, so that Home starts as a signed-up user.
     */
    protected HomeActivity home() {
        signedUp(ME, "Ada");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Waits for the activity to start another one and opens it. */
    protected static <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
        // A one-element array lets the lambda store the intent it found, because a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the loop keeps asking until one
        // is started, and the intent is kept for the next lines.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Starting any other activity fails the test, and the message shows the intent that was
        // started.
        if (!screen.getName().equals(next[0].getComponent().getClassName())) throw new AssertionError("started " + next[0]);
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /**
     * Skips a view that is not VISIBLE along with its children, then adds the view's own text
     * before its children's, depth-first.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Starts from the decor view, so everything in the window is searched.
     */
    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
