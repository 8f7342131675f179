/*
 * Signs in, opens MorePageActivity and follows its entries by label. Invite sends an SMS through
 * the switch, About shows the version and shares the app, and Rates looks up a typed number. Each
 * screen is built from the intent the previous one started, and the shared field is set by each
 * test before it calls open.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.DialerTestBase;
import com.elvalio.itelmobiledialer.FakeContacts;

import javax.sip.message.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The More page's entries that the switch's features allow: invite by SMS, and about. */
public class MorePageTest extends DialerTestBase {

	/**
	 * Set by each test before open is called, because open searches this activity's grid.
	 */
	private MorePageActivity more;

	/**
	 * Looks only at the grid's current child views and compares each label exactly; it clicks the
	 * first match and returns the intent that click started, and throws AssertionError when no
	 * cell matches.
	 */
	private Intent open(String entry) throws Exception {
		GridView grid = (GridView) more.findViewById(R.id.more_menu_list);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i)).getText().toString().equals(entry)) {
				grid.getChildAt(i).performClick();
				return nextStarted();
			}
		}
		throw new AssertionError(entry + " is not on the More page");
	}

	@Test
	public void invitationGoesOutAsSmsThroughTheSwitch() throws Exception {
		// The contacts provider is registered before any screen queries contacts, so the invite
		// list shows its entries.
		Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
		signedIn();
		more = Robolectric.buildActivity(MorePageActivity.class).setup().get();
		idle();
		// SMS, invite, top-up, IVR, rates, settings, about; the switch sells no VAS
		assertEquals(7, ((GridView) more.findViewById(R.id.more_menu_list)).getAdapter().getCount());
		Intent invite = open("Invite");
		assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());

		InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class, invite).setup().get();
		idle();
		// Picks the InviteContactsFragment whose "sms" argument is true; if several match, the
		// last one wins, and if none matches the later getView call throws NullPointerException.
		InviteContactsFragment bySms = null;
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof InviteContactsFragment && fragment.getArguments().getBoolean("sms")) {
				bySms = (InviteContactsFragment) fragment;
			}
		}
		ViewGroup page = (ViewGroup) bySms.getView();
		// The fragment's root holds the contact list as its first child and the send control as
		// its second.
		ListView contacts = (ListView) page.getChildAt(0);
		// Alice, the first contact
		contacts.setItemChecked(0, true);
		page.getChildAt(1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The SMS reaches the switch as a SIP request; the test polls until one has arrived.
		await(() -> !server.getReceivedMessages().isEmpty());
		Request sms = server.getReceivedMessages().get(0);
		// The request URI carries Alice's number, and the body, decoded as UTF-8, is the
		// invitation text.
		assertTrue(sms.getRequestURI().toString().contains("447700900123"));
		assertEquals("I use Zipt for cheap calls. Try it too!", new String(sms.getRawContent(), "UTF-8"));
	}

	@Test
	public void aboutShowsTheVersionAndSharesTheApp() throws Exception {
		signedIn();
		more = Robolectric.buildActivity(MorePageActivity.class).setup().get();
		idle();
		Intent about = open("About");
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.aboutAppVersion)).getText().toString());
		screen.findViewById(R.id.share_button).performClick();
		// Share goes through a chooser, which wraps the actual send intent in EXTRA_INTENT.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I call and chat for free with Zipt. Get it too!", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void ratesEntryLooksUpTheTypedNumbersRate() throws Exception {
		signedIn();
		more = Robolectric.buildActivity(MorePageActivity.class).setup().get();
		idle();
		Intent rates = open("Rates");
		assertEquals(RateActivity.class.getName(), rates.getComponent().getClassName());

		RateActivity screen = Robolectric.buildActivity(RateActivity.class, rates).setup().get();
		((EditText) screen.findViewById(R.id.input)).setText("+44 7700 900123");
		final TextView output = (TextView) screen.findViewById(R.id.output);
		// The test first waits for the country prefix, because the lookup is asynchronous, and
		// then checks the whole line, rate included.
		await(() -> output.getText().toString().startsWith("United Kingdom"));
		assertEquals("United Kingdom: 1.20 cents", output.getText().toString());
	}
}
