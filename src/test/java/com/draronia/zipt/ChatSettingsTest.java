/*
 * Robolectric tests of a group's settings screen, each reached through the chat screen's settings
 * button and the intent it starts for a result. Effects are checked on screen, in chat's room
 * membership and messages, and in the local ChatSpice store. openSettings, row and last are shared
 * helpers. openSettings is also used by CameraCropActivityTest and expects a room named Trip plans
 * to exist.
 */
package com.draronia.zipt;

import static com.draronia.zipt.ChatTest.BOB;
import static com.draronia.zipt.ChatTest.CY;
import static com.draronia.zipt.ChatTest.ME;
import static com.draronia.zipt.ChatTest.contact;
import static com.draronia.zipt.ChatTest.find;
import static com.draronia.zipt.ChatTest.openChat;
import static com.draronia.zipt.ChatTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draronia.zipt.database.spice.ChatSpice;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A group's settings against the chat stand-in, opened from the chat as a user would: adding and
 * removing members, renaming, and leaving.
 */
@Config(qualifiers = "w360dp-h760dp")
public class ChatSettingsTest extends ZiptTestBase {

    @Test
    public void adminAddsAndRemovesMembers() throws Exception {
        // The room below lists ME first and ME acts as admin; memberLeavesTheGroup lists BOB first
        // and ME is not the admin there.
        signedUp(ME, "Ada");
        chat.signIn(BOB, "Bob");
        chat.signIn(CY, "Cy");
        // Cy must exist as a local Zipt contact to be offered in the add panel; Bob is already a
        // member and needs no contact.
        contact(3, "Cy", CY);
        final String room = chat.createRoom("Trip plans", ME, BOB);
        // A second group with the same members, used at the end to show that removal affects only
        // one room.
        String otherGroup = chat.createRoom("Ski club", ME, BOB);
        final ChatSettingsActivity settings = openSettings();
        final View root = settings.getWindow().getDecorView();

        settings.findViewById(R.id.rl_add_new_member).performClick();
        final View panel = settings.findViewById(R.id.fl_add_contact);
        // The add panel fills its list after opening, so the test waits before looking for Cy.
        waitFor(() -> find(panel, "Cy") != null);
        row(find(panel, "Cy"), R.id.btn_item_button).performClick();
        // The add confirmation shows only after a contact is selected.
        waitFor(() -> panel.findViewById(R.id.txt_add).isShown());
        panel.findViewById(R.id.txt_add).performClick();
        // Waits for both sides: chat's membership for Cy and Cy's row in the settings member list.
        waitFor(() -> chat.rooms(CY).contains(room) && find(settings.findViewById(R.id.recyclerView), "Cy") != null);

        // For another member, the admin's row action removes that member.
        row(find(root, "Bob"), R.id.txt_contact_action).performClick();
        waitFor(() -> !chat.rooms(BOB).contains(room) && find(settings.findViewById(R.id.recyclerView), "Bob") == null);
        // The removal is announced in the room as its newest message, built from the name and a
        // string resource.
        assertEquals("Bob " + settings.getString(R.string.has_been_removed_convo), last(chat.messages(room)));
        // He stays in his other groups.
        assertEquals(2, ChatSpice.getChatByRoomId(otherGroup).getChatMembers().size());
    }

    @Test
    public void adminRenamesTheGroup() throws Exception {
        signedUp(ME, "Ada");
        chat.signIn(BOB, "Bob");
        chat.createRoom("Trip plans", ME, BOB);
        ChatActivity chatScreen = openChat("Trip plans");
        chatScreen.findViewById(R.id.btn_chat_settings).performClick();
        ShadowActivity.IntentForResult open = shadowOf(chatScreen).getNextStartedActivityForResult();
        // Built from the intent actually started, so the settings get the room extras the chat
        // passes.
        final ChatSettingsActivity settings = Robolectric.buildActivity(ChatSettingsActivity.class, open.intent).setup().get();

        // Saving sends the name and closes the settings; the chat then shows the new name.
        EditText name = (EditText) settings.findViewById(R.id.groupName);
        // Save stays hidden until the name differs from the current one.
        assertFalse(settings.findViewById(R.id.tvEdit).isShown());
        name.setText("Road trip");
        assertTrue(settings.findViewById(R.id.tvEdit).isShown());
        settings.findViewById(R.id.tvEdit).performClick();
        waitFor(settings::isFinishing);

        // Hands the settings' result to the chat screen, as returning from the settings would.
        shadowOf(chatScreen).receiveResult(open.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("Road trip", ((TextView) chatScreen.findViewById(R.id.tv_chat_name)).getText().toString());
        // Renaming leaves the chat open, unlike leaving the group.
        assertFalse(chatScreen.isFinishing());
    }

    @Test
    public void memberLeavesTheGroup() throws Exception {
        signedUp(ME, "Ada");
        chat.signIn(BOB, "Bob");
        // BOB is listed first here, so ME joins as an ordinary member.
        final String room = chat.createRoom("Trip plans", BOB, ME);
        ChatActivity chatScreen = openChat("Trip plans");
        chatScreen.findViewById(R.id.btn_chat_settings).performClick();
        ShadowActivity.IntentForResult open = shadowOf(chatScreen).getNextStartedActivityForResult();
        final ChatSettingsActivity settings = Robolectric.buildActivity(ChatSettingsActivity.class, open.intent).setup().get();

        // Not the admin: no remove on others, only leave on my own row.
        assertFalse(row(find(settings.getWindow().getDecorView(), "Bob"), R.id.txt_contact_action).isShown());
        // My own row is labelled with the keyMe string rather than my name, and its action leaves
        // the group.
        row(find(settings.getWindow().getDecorView(), settings.getString(R.string.keyMe)), R.id.txt_contact_action).performClick();
        waitFor(settings::isFinishing);
        assertFalse(chat.rooms(ME).contains(room));
        assertEquals("Ada " + settings.getString(R.string.has_left_convo), last(chat.messages(room)));
        // Leaving also deletes the room's local record, so the lookup returns null.
        assertEquals(null, ChatSpice.getChatByRoomId(room));

        shadowOf(chatScreen).receiveResult(open.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // A leave result makes the chat screen finish, since its room no longer exists for this
        // user.
        assertTrue(chatScreen.isFinishing());
    }

    /** Opens the group's chat from Home and its settings from the chat. */
    static ChatSettingsActivity openSettings() throws Exception {
        // Builds a fresh Home each time, so it can be called after other screens were opened.
        ChatActivity chatScreen = openChat("Trip plans");
        chatScreen.findViewById(R.id.btn_chat_settings).performClick();
        Intent intent = shadowOf(chatScreen).getNextStartedActivityForResult().intent;
        // Fails at once if the settings button opens some other screen.
        assertEquals(ChatSettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatSettingsActivity.class, intent).setup().get();
    }

    /** The view of that id in the list row holding the given view. */
    static View row(View inRow, int id) {
        // Climbs from the given view until an ancestor's subtree holds the id; findViewById also
        // matches the view itself, so a view that already holds the id is its own row. The id must
        // exist in some ancestor.
        View row = inRow;
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    static String last(List<String> list) {
        // Throws on an empty list; callers use it only after a message has arrived.
        return list.get(list.size() - 1);
    }
}
