/*
 * Drives the dialer's phone book against contacts served by FakeContacts, which is registered
 * under the contacts authority before each test. One test goes from the list of all contacts to a
 * contact's details, taps its only number and the call button, and follows the call from the
 * command broadcast to the dialpad's Connected status. The other opens ContactActivity straight
 * from a lookup key and contact id. Both sign in first and run idle() after each step, so that the
 * screens' loads and clicks finish before the asserts.
 */
package com.elvalio.itelmobiledialer.phonebook.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.DialerTestBase;
import com.elvalio.itelmobiledialer.FakeContacts;
import com.elvalio.itelmobiledialer.phonebook.ContactActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The phone book lists the phone's contacts; a contact's details offer call, SMS and chat. */
public class PhoneBookTest extends DialerTestBase {

	@Before
	public void contacts() {
		Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void contactOpensItsDetailsAndItsNumberIsCalled() throws Exception {
		signedIn();
		PhoneBookContainerActivity book = Robolectric.buildActivity(PhoneBookContainerActivity.class).setup().get();
		idle();
		PhoneBookFrargment tabs = (PhoneBookFrargment) book.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// the switch offers chat, so the subscribed tab shows
		assertEquals(View.VISIBLE, tabs.subscribedTab.getVisibility());
		// The all-contacts page may be held by either fragment manager, so both are searched and
		// the last match wins; if neither holds it, all stays null and the count check below
		// fails.
		AllContactsFragment all = null;
		for (android.support.v4.app.Fragment page : tabs.getFragmentManager().getFragments()) {
			all = page instanceof AllContactsFragment ? (AllContactsFragment) page : all;
		}
		for (android.support.v4.app.Fragment page : tabs.getChildFragmentManager().getFragments()) {
			all = page instanceof AllContactsFragment ? (AllContactsFragment) page : all;
		}
		assertEquals(2, all.listView.getCount());
		assertEquals("Alice Example", ((TextView) row(all.listView, 0).findViewById(android.R.id.text1)).getText().toString());
		// A null view is passed, so the click goes only by position and the row id the adapter
		// reports.
		all.listView.performItemClick(null, 0, all.listView.getItemIdAtPosition(0));
		idle();

		// The details fragment is looked up by tag on the activity's own manager, the same one
		// checked again after back.
		ShowDetailsFragment details = (ShowDetailsFragment) book.getSupportFragmentManager().findFragmentByTag("showDetailsFragment");
		assertNotNull(details);
		assertEquals("Alice Example", details.displayName.getText().toString());
		assertEquals(1, details.phoneNumberList.getCount());
		row(details.phoneNumberList, 0).performClick();
		assertEquals(View.VISIBLE, details.optionsLayout.getVisibility());

		// Both lists are read only after the call button is clicked; await then polls the dialpad
		// list until a Connected status for the number appears.
		List<Intent> commands = listen("com.elvalio.itelmobiledialer.dialerguiintent");
		List<Intent> dialpad = listen("com.elvalio.dialer.dialpad_intent_filter");
		details.optionsLayout.findViewById(R.id.call_button).performClick();
		idle();
		assertEquals("447700900123", commands.get(0).getStringExtra("startcall"));
		await(() -> {
			for (Intent state : dialpad) {
				if ("Connected 447700900123".equals(state.getStringExtra("status"))) {
					return true;
				}
			}
			return false;
		});
		// Once the call is connected, the options panel is hidden again.
		assertEquals(View.GONE, details.optionsLayout.getVisibility());

		// back leaves the details for the list
		book.onBackPressed();
		idle();
		assertNull(book.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
	}

	@Test
	public void contactScreenShowsTheContactFromItsId() throws Exception {
		signedIn();
		// The two extras are the activity's only input: lookup key "lookup2" with id 2 selects Bob
		// Example from FakeContacts.
		Intent intent = new Intent(app, ContactActivity.class)
				.putExtra("com.elvalio.itelmobiledialer.phonebook.ContactActivity.LookupKey", "lookup2")
				.putExtra("com.elvalio.itelmobiledialer.phonebook.ContactActivity.ContactId", 2L);
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
		idle();
		ShowDetailsFragment details = (ShowDetailsFragment) contact.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals("Bob Example", details.displayName.getText().toString());
		assertEquals("+1 555 0100", ((TextView) row(details.phoneNumberList, 0).findViewById(android.R.id.text1)).getText().toString());
	}
}
