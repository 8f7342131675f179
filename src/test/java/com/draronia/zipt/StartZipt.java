/*
 * Opens the launcher activity and records what appears. For a new user, the intro stays put and
 * starts nothing. For a signed-up user with one chat, the intro forwards straight to Home, and
 * Home is then built from that forwarded intent. show lays the window out at a fixed 480×800,
 * draws it to a PNG under target/, prints the texts and returns them. texts walks the view tree
 * depth-first, collecting the text of visible, non-empty TextViews.
 */
package com.draronia.zipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): opens the launcher with the back-end stand-ins running, saves a
 * screenshot to target/ and prints the screen's texts. A new user sees the intro; a signed-up user
 * lands on Home with the chats that the chat stand-in serves.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartZipt extends ZiptTestBase {

    @Test
    public void newUserSeesTheIntro() throws Exception {
        Activity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        List<String> texts = show(intro, "zipt-start.png");
        assertTrue(texts.size() > 0);
        // With no sign-up saved, setting up the intro must not start another activity.
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void signedUpUserLandsOnHomeWithTheirChats() throws Exception {
        signedUp("+15550101", "Ada");
        String room = chat.createRoom("Trip plans", "+15550101", "+15550102");
        chat.sendMessage(room, "+15550102", "See you at eight");
        Activity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // With sign-up saved, the intro starts Home during setup, before any page is clicked.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Home is built from the intent the intro started, so it gets whatever extras that intent
        // carries.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The chat list loads asynchronously, so the screenshot waits until the room title is on
        // screen.
        await(() -> texts(home.getWindow().getDecorView()).contains("Trip plans"));
        show(home, "zipt-home.png");
    }

    /** Draws the screen into target/NAME and prints its texts. */
    static List<String> show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the root to 480×800, whatever size the window would otherwise get,
        // so that layout matches the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Drawing into a bitmap of the same size captures the whole laid-out window.
        root.draw(new Canvas(bitmap));
        // The target directory has to exist already, because FileOutputStream does not create
        // missing parent directories.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = texts(root);
        System.out.println(activity.getClass().getSimpleName() + " (target/" + name + "):");
        for (String t : texts) System.out.println("  " + t);
        return texts;
    }

    /**
     * Collects texts in depth-first view order, for example a title before the rows beneath it; an
     * EditText counts because it is a TextView.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts hidden
        // inside a GONE container never appear.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
