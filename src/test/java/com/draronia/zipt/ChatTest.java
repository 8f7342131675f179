/*
 * Robolectric tests of the chat screens, driven from Home as a user would, plus the static helpers
 * that the other tests in this package import. Each test signs users in on chat, sets up rooms or
 * contacts, then taps views. waitFor lets the main looper run until chat or the screen reaches the
 * expected state. find and visible walk the view tree and skip anything not VISIBLE, so hidden
 * panels and recycled rows do not match.
 */
package com.draronia.zipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Users;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Chatting with Zipt contacts against the chat stand-in: starting the chat from the new-message
 * screen, sending a text, a photo and a file, receiving the other user's reply, typing and seen
 * marks. On a phone-sized screen, so the message list keeps room above an open attachment panel.
 */
@Config(qualifiers = "w360dp-h760dp")
public class ChatTest extends ZiptTestBase {

    /**
     * Phone numbers that identify users both to chat and to local contacts; the other test classes
     * import them statically.
     */
    static final String ME = "+15550101", BOB = "+15550102", CY = "+15550103";

    /**
     * Every media source reports a 100 ms duration and no preparation delay, so the chat's sounds
     * can prepare during these tests.
     */
    @Before
    public void sounds() {
        // The chat plays its sent and received sounds; Robolectric's player needs to know them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Native graphics mode gives real text measurement, which the width and line count checks at
     * the end rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsAChatWithAContactAndTalks() throws Exception {
        signedUp(ME, "Ada");
        chat.signIn(BOB, "Bob");
        // Bob has to be a local Zipt contact to be listed in the new-message panel.
        contact(2, "Bob", BOB);

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_new_message).performClick();
        final View compose = home.findViewById(R.id.fl_new_message);
        waitFor(() -> find(compose, "Bob") != null);
        // Send is offered only once there is a recipient and a text.
        assertFalse(compose.findViewById(R.id.btn_send_message).isShown());
        // Climbs from the name to the row holding the select button, as ChatSettingsTest.row does.
        View row = find(compose, "Bob");
        while (row.findViewById(R.id.btn_item_button) == null) row = (View) row.getParent();
        row.findViewById(R.id.btn_item_button).performClick();
        // Runs the UI work posted by the selection before the text is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) compose.findViewById(R.id.et_message_text)).setText("Hello Bob");
        assertTrue(compose.findViewById(R.id.btn_send_message).isShown());
        compose.findViewById(R.id.btn_send_message).performClick();

        // Sending creates the room first and then starts the chat screen, so the start is awaited
        // rather than read at once.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        // Bob is in no other room, so his first room is the new one.
        final String room = chat.rooms(BOB).get(0);

        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        final View root = chatScreen.getWindow().getDecorView();
        // One contact makes a one-to-one chat, named after the contact.
        assertEquals("Bob", ((TextView) chatScreen.findViewById(R.id.tv_chat_name)).getText().toString());
        // The text reaches the room only after the chat screen has opened.
        waitFor(() -> chat.messages(room).contains("Hello Bob"));

        chat.sendMessage(room, BOB, "Hi Ada");
        waitFor(() -> find(root, "Hi Ada") != null);
        // The sent text shows in its bubble, and the reply's time label reads on one line.
        TextView sent = find(root, "Hello Bob");
        assertTrue(sent.getWidth() > 0 && sent.getLineCount() == 1);
        // Climbs to the list item, so the time label is looked up inside the reply's own row and
        // not in the sent message's row.
        View reply = find(root, "Hi Ada");
        while (!(reply.getParent() instanceof RecyclerView)) reply = (View) reply.getParent();
        assertEquals(1, ((TextView) reply.findViewById(R.id.tv_other_message_time)).getLineCount());
    }

    /** A photo picked from the gallery and a file from the file picker, each uploaded and sent. */
    @Test
    public void sendsAPhotoAndAFile() throws Exception {
        signedUp(ME, "Ada");
        chat.signIn(BOB, "Bob");
        // A named group room, opened below through Home by its name.
        final String room = chat.createRoom("Trip plans", ME, BOB);
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getFilesDir(), "photo.png");
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", photo);
        File notes = new File(context.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "Tickets at eight".getBytes("UTF-8"));
        // Lets the chat resolve the MIME type of both files from their extensions.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");

        ChatActivity chatScreen = openChat("Trip plans");
        // Attachments are sent only once ME is connected to the room.
        waitFor(() -> chat.connected(room, ME));
        View root = chatScreen.getWindow().getDecorView();

        // Opens the photo panel; idling lets the panel appear before its gallery button is tapped.
        root.findViewById(R.id.btn_photos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(chatScreen).getNextStartedActivityForResult().intent;
        shadowOf(chatScreen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Attachments are listed in the order they were sent, so the second check expects the
        // photo and then the file.
        waitFor(() -> chat.attachments(room).equals(Arrays.asList("2 photo.png")));

        root.findViewById(R.id.btn_files).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.btn_file).performClick();
        pick = shadowOf(chatScreen).getNextStartedActivityForResult().intent;
        shadowOf(chatScreen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        waitFor(() -> chat.attachments(room).equals(Arrays.asList("2 photo.png", "6 notes.txt")));

        // Both sent attachments appear in the message list as my own photo and document rows.
        assertTrue(visible(root, R.id.img_my_message_photo));
        assertTrue(visible(root, R.id.rl_document_layout_me));
    }

    @Test
    public void showsWhoTypesAndWhenAllHaveSeen() throws Exception {
        signedUp(ME, "Ada");
        chat.signIn(BOB, "Bob");
        chat.signIn(CY, "Cy");
        // Three members, so every other member having seen a message takes both Bob and Cy.
        final String room = chat.createRoom("Trip plans", ME, BOB, CY);

        final ChatActivity chatScreen = openChat("Trip plans");
        final View root = chatScreen.getWindow().getDecorView();
        // The input row shows only once the chat has loaded.
        waitFor(() -> root.findViewById(R.id.ll_input).isShown());
        ((EditText) root.findViewById(R.id.et_message)).setText("Who is in?");
        root.findViewById(R.id.btn_send).performClick();
        waitFor(() -> chat.messages(room).contains("Who is in?"));

        final TextView typing = (TextView) chatScreen.findViewById(R.id.tv_typing);
        chat.sendTyping(room, BOB, true);
        // One typist uses the singular string; two are joined with a comma and use the plural
        // string.
        waitFor(() -> typing.isShown() && typing.getText().toString().equals("Bob " + chatScreen.getString(R.string.keyistyping)));
        chat.sendTyping(room, CY, true);
        waitFor(() -> typing.getText().toString().equals("Bob, Cy " + chatScreen.getString(R.string.keyaretyping)));
        chat.sendTyping(room, BOB, false);
        chat.sendTyping(room, CY, false);
        // The label hides only after both have stopped.
        waitFor(() -> !typing.isShown());

        // Seen once every other member has seen it, not at the first.
        chat.markSeen(room, BOB);
        chat.sendMessage(room, BOB, "Count me in");
        waitFor(() -> find(root, "Count me in") != null);
        // With only Bob having seen the message, the seen mark must still be absent.
        assertFalse(visible(root, R.id.iv_seen));
        chat.markSeen(room, CY);
        waitFor(() -> visible(root, R.id.iv_seen));
    }

    /** Opens Home and taps the chat of that name in the chat list. */
    static ChatActivity openChat(String name) throws Exception {
        // A fresh Home per call, so each call starts from the chat list.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View chats = home.findViewById(R.id.fl_home_container);
        waitFor(() -> find(chats, name) != null);
        // Climbs to the list item, which is the view that handles the click.
        View row = find(chats, name);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        // getNextStartedActivity takes the start off the queue, so the tap is expected to start
        // only the chat screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, next).setup().get();
    }

    /** A phone-book contact on Zipt, as the contact sync leaves it. */
    static Users contact(long id, String name, String phone) {
        // The same id serves as both the phone contact id and the number id; the tests pass a
        // different id per contact.
        Numbers number = new Numbers();
        number.setPhoneContactId(id);
        number.setPhoneNumberId(id);
        number.setNumber(phone);
        number.setNumberType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        number.setIsZipt(1);
        number.save();
        Users user = new Users();
        user.setPhoneContactId(id);
        user.setName(name);
        user.setZiptType(1);
        user.setNumbers(Collections.singletonList(number));
        user.save();
        return user;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string, returning the
     * first match in child order. An invisible view ends the search down that branch, so a match
     * needs every view from the start down to be VISIBLE. Returns null when nothing matches.
     */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Same walk as find, matching by id: true only if a VISIBLE chain from the start reaches a
     * view with that id.
     */
    static boolean visible(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view.getId() == id) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (visible(((ViewGroup) view).getChildAt(i), id)) return true;
        }
        return false;
    }

    /** Like await, but lets the main looper's clock run too, for posted and delayed work. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // A 20 second real-time limit, after which the wait fails as a test assertion.
        long end = System.currentTimeMillis() + 20000;
        // Runs work that is already posted before the first check, so a condition that is already
        // true returns without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves the looper clock 50 ms and runs the tasks that fall due, so a task
            // posted 500 ms ahead runs after about ten rounds. The 10 ms sleep gives background
            // threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
