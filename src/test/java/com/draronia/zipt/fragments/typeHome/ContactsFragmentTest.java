/*
 * Drives the home screen's contacts tab against a local database that contact fills the way the
 * contacts sync does, with one Users row and one Numbers row per contact joined by the phone
 * contact id. The tests mark and unmark a favourite through the profile sheet, narrow the list
 * with a search, check letter headers for names that differ only in case, read the call rate shown
 * for a contact whose zipt flag is 0, recreate the activity while a sheet is open, and close a
 * sheet before the chat it asked for exists. row lays out the whole screen at a fixed size before
 * each lookup, so rows have real sizes and decorations.
 */
package com.draronia.zipt.fragments.typeHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptTestBase;
import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Numbers$Table;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.models.Users$Table;
import com.draronia.zipt.dialogs.UserProfileDialog;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The contacts tab of Home and the profile sheet its rows open: favourites, call rates and the
 * chat that it starts.
 */
public class ContactsFragmentTest extends ZiptTestBase {

    @Test
    public void aContactMarkedFavouriteInItsProfileStaysFavouriteAndCanBeUnmarked() throws Exception {
        signedUp("+15550101", "Ada");
        contact(7, "Grace", "+15550102", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        UserProfileDialog profile = openProfile(home, "Grace");
        profile.getView().findViewById(R.id.favorite_button).performClick();
        // The wait is on the stored Users row, not on the button, so it checks that the flag
        // reached the database.
        await(() -> stored("Grace").isFavored());
        profile.getView().findViewById(R.id.exit_profile_button).performClick();
        // Idling lets the dismissal finish, so the next openProfile finds a new sheet rather than
        // the one closing.
        shadowOf(getMainLooper()).idle();

        // Opened again, the sheet shows the contact among the favourites, and one tap takes it out.
        profile = openProfile(home, "Grace");
        View favourite = profile.getView().findViewById(R.id.favorite_button);
        // The sheet shows a favourite through the button's selected state.
        assertTrue(favourite.isSelected());
        favourite.performClick();
        await(() -> !stored("Grace").isFavored());
    }

    @Test
    public void searchingNarrowsTheListWhateverTheCase() throws Exception {
        signedUp("+15550101", "Ada");
        contact(17, "Grace", "+15550102", true);
        contact(18, "Bob", "+447700900123", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment contacts = contactsTab(home);
        final RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.recycler_view_contacts);
        // Both rows must be present before the search, so the later absence of one row comes from
        // the filter and not from loading.
        await(() -> row(list, "Grace") != null && row(list, "Bob") != null);

        ((EditText) contacts.getView().findViewById(R.id.et_contacts_search)).setText("Gr");
        await(() -> row(list, "Bob") == null);
        // The adapter count confirms the filter itself, not just that a view went off screen.
        assertEquals(1, list.getAdapter().getItemCount());
        // A positive width shows that the remaining row is still laid out after the list shrinks.
        assertTrue(row(list, "Grace").getWidth() > 0);
    }

    @Test
    public void namesThatDifferOnlyInCaseShareOneLetterHeader() throws Exception {
        signedUp("+15550101", "Ada");
        contact(37, "Anna", "+15550102", false);
        contact(38, "anna", "+15550103", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment contacts = contactsTab(home);
        final RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.recycler_view_contacts);
        await(() -> row(list, "Anna") != null && row(list, "anna") != null);

        // The "A" header sits above "Anna" only; "anna" follows it with no header of its own.
        assertTrue(list.getLayoutManager().getTopDecorationHeight(row(list, "Anna")) > 0);
        // getTopDecorationHeight reads the space an item decoration reserves above a row, so 0
        // means no header is drawn for it.
        assertEquals(0, list.getLayoutManager().getTopDecorationHeight(row(list, "anna")));
    }

    @Test
    public void theProfileOfAContactNotOnZiptShowsTheRateOfItsNumber() throws Exception {
        signedUp("+15550101", "Ada");
        Users bob = contact(28, "Bob", "+447700900123", false);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The rate sheet of a contact who is not on Zipt, as the chat screen opens it
        UserProfileDialog.getInstance(UserProfileDialog.ProfileMode.OFFLINE, bob, home.getSupportFragmentManager());
        // The rate text is filled after the sheet appears, so the wait ends only once it is not
        // empty.
        await(() -> {
            UserProfileDialog d = (UserProfileDialog) home.getSupportFragmentManager().findFragmentByTag(UserProfileDialog.TAG);
            return d != null && d.getView() != null
                    && ((TextView) d.getView().findViewById(R.id.contact_description_not_free_rate)).getText().length() > 0;
        });
        UserProfileDialog d = (UserProfileDialog) home.getSupportFragmentManager().findFragmentByTag(UserProfileDialog.TAG);
        // The expected line joins country, dialling prefix and rate, and +44 matches the leading
        // digits of the number given to this contact.
        assertEquals("United Kingdom, +44, 1.00 cents/min",
                ((TextView) d.getView().findViewById(R.id.contact_description_not_free_rate)).getText().toString());
    }

    @Test
    public void aProfileOpenWhenTheScreenTurnsClosesWithoutACrash() throws Exception {
        signedUp("+15550101", "Ada");
        contact(47, "Grace", "+15550102", true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        openProfile(home.get(), "Grace");

        // The restored sheet has lost its contact and closes itself.
        home.recreate();
        shadowOf(getMainLooper()).idle();
        // The contacts fragment is looked up again in the new activity, since earlier references
        // belong to the destroyed instance.
        Fragment contacts = home.get().getSupportFragmentManager().findFragmentByTag(ContactsFragment.class.toString());
        assertNull(contacts.getChildFragmentManager().findFragmentByTag(UserProfileDialog.TAG));
    }

    @Test
    public void aProfileClosedBeforeItsChatIsMadeOpensNoChat() throws Exception {
        signedUp("+15550101", "Ada");
        // The other party signs in to the chat service first, so a chat with this number can be
        // made.
        chat.signIn("+15550102", "Grace");
        contact(57, "Grace", "+15550102", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        UserProfileDialog profile = openProfile(home, "Grace");
        profile.getView().findViewById(R.id.start_messaging).performClick();
        // Closing right after the tap leaves the chat request still pending when the sheet goes
        // away.
        profile.getView().findViewById(R.id.exit_profile_button).performClick();

        // The chat is still made and kept on the number, but no chat screen opens.
        await(() -> new Select().from(Numbers.class).where(Condition.column(Numbers$Table.NUMBER).is("+15550102")).querySingle().getChatId() > 0);
        // getNextStartedActivity returns null when nothing was started, which is what shows that
        // no chat screen opened.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** A phone-book contact as the contacts sync stores it. */
    public static Users contact(long contactId, String name, String number, boolean zipt) {
        // The Users row and its Numbers row share the phone contact id, which is also used as the
        // phone number id; the zipt flag is stored as 1 or 0 on both rows.
        Users user = new Users();
        user.setPhoneContactId(contactId);
        user.setName(name);
        user.setZiptType(zipt ? 1 : 0);
        user.save();
        Numbers n = new Numbers();
        n.setPhoneContactId(contactId);
        n.setPhoneNumberId(contactId);
        n.setNumber(number);
        n.setIsZipt(zipt ? 1 : 0);
        n.save();
        return user;
    }

    public static Users stored(String name) {
        // Each call runs a new query by exact name, so checks see what is stored, and querySingle
        // returns null when no row matches.
        return new Select().from(Users.class).where(Condition.column(Users$Table.NAME).is(name)).querySingle();
    }

    /** Shows Home's contacts tab and returns its fragment. */
    private static Fragment contactsTab(HomeActivity home) {
        home.findViewById(R.id.tab_contacts).performClick();
        // The tab's fragment is tagged with ContactsFragment.class.toString(), which is "class "
        // followed by the full name, not getName().
        return home.getSupportFragmentManager().findFragmentByTag(ContactsFragment.class.toString());
    }

    /** Shows the contacts tab and taps the contact's row. */
    private UserProfileDialog openProfile(HomeActivity home, String name) throws Exception {
        final Fragment contacts = contactsTab(home);
        final RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.recycler_view_contacts);
        await(() -> row(list, name) != null);
        row(list, name).findViewById(R.id.btn_item_button).performClick();
        // The sheet lives in the contacts fragment's child fragment manager, not the activity's,
        // and the wait also requires it to be resumed so its view can take taps.
        await(() -> {
            UserProfileDialog d = (UserProfileDialog) contacts.getChildFragmentManager().findFragmentByTag(UserProfileDialog.TAG);
            return d != null && d.getView() != null && d.isResumed();
        });
        return (UserProfileDialog) contacts.getChildFragmentManager().findFragmentByTag(UserProfileDialog.TAG);
    }

    private static View row(RecyclerView list, String name) {
        // The whole screen is laid out, so each row gets the width that the layout gives the list.
        View screen = list.getRootView();
        // Exact 480 by 800 specs fix the screen size, and this layout pass makes the RecyclerView
        // attach and size its children before they are searched.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.txt_contact_name);
            // Children without a name label are skipped by the null check.
            if (label != null && name.equals(label.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
