/*
 * Checks two things on Home with a signed-up user. First, back closes Home's layers one at a time:
 * the new-message overlay, then the side-bar page, then Home itself. Second, the chat list's
 * search does not bring back a chat that the unfiltered list hides. Each step that changes
 * fragments idles the main looper before asserting, because fragment transactions only commit
 * there.
 */
package com.draronia.zipt;

import static android.os.Looper.getMainLooper;
import static com.draronia.zipt.ChatTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Me;
import com.draronia.zipt.fragments.typeHome.NewMessageFragment;
import com.draronia.zipt.fragments.typeSidebar.TopUp2Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Home's side bar and new-message overlay, and how back leaves them; the search of its chat list.
 */
public class HomeActivityTest extends ZiptTestBase {

    @Test
    public void backLeavesTheOverlayThenTheSideBarPageThenHome() throws Exception {
        // signedUp has already saved the Me row and called GlobalMe.setMe(); the country code is
        // added after that, so the row is saved again and setMe runs again to pick up the stored
        // row.
        Me me = signedUp("+15550101", "Ada");
        me.setMyCountryPhoneCode("+1");
        me.save();
        GlobalMe.setMe();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_menu).performClick();
        home.findViewById(R.id.sidebar_top_up).performClick();
        // Idling runs the pending fragment commit, so the side-bar container holds the top-up page
        // before it is looked up.
        shadowOf(getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_sidebar_container) instanceof TopUp2Fragment);
        assertEquals(View.GONE, home.findViewById(R.id.ll_home_layout).getVisibility());

        // The overlay opens on top of the side-bar page, so back has two layers to close before it
        // reaches Home.
        home.findViewById(R.id.btn_new_message).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_new_message) instanceof NewMessageFragment);

        // The first back removes only the overlay; the side-bar page stays until the next back.
        home.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.fl_new_message).getVisibility());
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.fl_new_message));

        home.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home_layout).getVisibility());
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.fl_sidebar_container));
        // Leaving the side-bar page by back marks the Home entry of the side bar as selected.
        assertTrue(home.findViewById(R.id.sidebar_home).isSelected());

        home.onBackPressed();
        // No idle is needed here: the third back has nothing left to close, and the finish is
        // checked straight after the call.
        assertTrue(home.isFinishing());
    }

    @Test
    public void searchingTheChatsLeavesOutTheOnesTheListHides() throws Exception {
        signedUp("+15550101", "Ada");
        // Bob has to exist on the chat server so that the first room has a second member.
        chat.signIn("+15550102", "Bob");
        chat.createRoom("Trip plans", "+15550101", "+15550102");
        // A group that everyone else has left: the list does not show it.
        chat.createRoom("Trip photos", "+15550101");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View chats = home.findViewById(R.id.fl_home_container);
        // The chat list fills in asynchronously, so the check waits for a room it should show
        // before asserting the hidden one is absent.
        await(() -> find(chats, "Trip plans") != null);
        assertNull(find(chats, "Trip photos"));

        ((EditText) chats.findViewById(R.id.et_search)).setText("photos");
        // The search waits until either the empty-list view shows or the hidden chat appears, so
        // the assertion below runs only once the filter has settled.
        await(() -> chats.findViewById(R.id.no_chats).isShown() || find(chats, "Trip photos") != null);
        assertNull(find(chats, "Trip photos"));
    }
}
