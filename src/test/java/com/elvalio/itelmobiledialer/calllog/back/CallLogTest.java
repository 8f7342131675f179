/*
 * Writes calls straight into ContactDatabase, opens CallLogActivity and follows its first row into
 * CallLogDetailsActivity. The details screen is built from the intent the row started, and then
 * its call-back, contact options and delete are checked. The second test recreates the details
 * screen to check that the number and its calls come back without the log.
 */
package com.elvalio.itelmobiledialer.calllog.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.DialerTestBase;
import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.home.CallLogDetailsActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The call history lists one row per number; a row opens that number's calls. */
public class CallLogTest extends DialerTestBase {

	@Test
	public void rowOpensTheNumbersCallsWhichCanBeCalledBackAndDeleted() throws Exception {
		ContactDatabase db = ContactDatabase.getInstance(app);
		long now = System.currentTimeMillis();
		// The second and third numbers share the digits 15550100 once "+" and spaces are dropped,
		// so these three calls form two log rows: 447700900123, and 15550100 with two calls.
		db.addCall("447700900123", now - 60000, 30, ContactDatabase.CALL_IN);
		db.addCall("+1 555 0100", now - 30000, 12, ContactDatabase.CALL_OUT);
		db.addCall("15550100", now, 0, ContactDatabase.CALL_MISSED);

		CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		idle();
		// The ListView is taken as the first child of the content frame, so the log's layout must
		// keep the list as its top view.
		ListView list = (ListView) ((android.view.ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, list.getCount());
		// newest first
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// The row passes its number as the "number" extra, in the form of the newest call,
		// 15550100, and not "+1 555 0100".
		Intent details = nextStarted();
		assertEquals(CallLogDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("15550100", details.getStringExtra("number"));

		CallLogDetailsActivity screen = Robolectric.buildActivity(CallLogDetailsActivity.class, details).setup().get();
		assertEquals("15550100", ((TextView) screen.findViewById(R.id.contactNameTxt)).getText().toString());
		// Two calls are listed: the outgoing one to "+1 555 0100" and the missed one from
		// 15550100, which have the same digits.
		assertEquals(2, ((RecyclerView) screen.findViewById(R.id.call_list)).getAdapter().getItemCount());
		// not a contact and not an app user: add and invite are offered
		assertEquals(View.VISIBLE, screen.findViewById(R.id.add_to_contact).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.invite_contact).getVisibility());

		// Listening starts before the click so that the command the click sends is collected.
		List<Intent> commands = listen("com.elvalio.itelmobiledialer.dialerguiintent");
		screen.findViewById(R.id.call_to_contact).performClick();
		idle();
		// The call goes out as a broadcast whose "startcall" extra holds the number.
		assertEquals("15550100", commands.get(0).getStringExtra("startcall"));

		// Delete is triggered as a menu item; only the confirmation dialog's positive button
		// actually removes the calls.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
		// Both calls with these digits are gone, not just the one stored as "15550100".
		assertEquals(0, db.getCallHistory("15550100").size());
		// The log screen, which is still open, drops to one row, so it refreshes without being
		// reopened.
		assertEquals(1, list.getCount());
	}

	@Test
	public void recreatedDetailsStillShowTheNumberAndItsCalls() throws Exception {
		ContactDatabase.getInstance(app).addCall("447700900123", System.currentTimeMillis(), 30, ContactDatabase.CALL_IN);
		CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		idle();
		ListView list = (ListView) ((android.view.ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

		// recreate destroys the details activity and builds it again, so the number and its calls
		// must come back from the intent or the saved state.
		ActivityController<CallLogDetailsActivity> details = Robolectric.buildActivity(CallLogDetailsActivity.class, nextStarted()).setup();
		details.recreate();
		CallLogDetailsActivity screen = details.get();
		assertEquals("447700900123", ((TextView) screen.findViewById(R.id.contactNameTxt)).getText().toString());
		assertEquals(1, ((RecyclerView) screen.findViewById(R.id.call_list)).getAdapter().getItemCount());
	}
}
