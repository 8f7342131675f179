/*
 * Calls ContactDatabase directly, with no screens, through its getInstance singleton. Covers
 * number matching by digits, the last dialed number, unread message counts, SMS lookup and group
 * permission flags.
 */
package com.elvalio.itelmobiledialer.databaseentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// the dialer part does not use the Zipt application class
@Config(application = android.app.Application.class)
public class ContactDatabaseTest {

	/**
	 * Every test gets the singleton for the Robolectric application and works on the same database
	 * helper.
	 */
	private ContactDatabase db() {
		return ContactDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void numbersAreComparedAsDigits() {
		ContactDatabase db = db();
		assertEquals("", db.normalizeNumber(null));
		// "+44 (20) 7946-0000" is stored and then found as 442079460000, +442079460000 and "44
		// 2079 460000", since only the digits are compared.
		db.setPresence("+44 (20) 7946-0000", 2);
		assertTrue(db.isAppUser("442079460000"));
		assertTrue(db.hasNumber("+442079460000"));
		assertEquals(2, db.getPresenceStatus("44 2079 460000"));
		// Setting presence to 2 leaves the online status at 0, so the two are kept apart.
		assertEquals(0, db.getOnlineStatus("442079460000"));
		// A text with no digits matches no stored user.
		assertFalse(db.isAppUser("Unknown"));
		// A null number gives presence 0 instead of failing.
		assertEquals(0, db.getPresence(null));
	}

	@Test
	public void lastDialedNumberIsTheNewestOutgoingCall() {
		ContactDatabase db = db();
		// With no outgoing call yet, the result is an empty string, not null.
		assertEquals("", db.getLastDialedNumber());
		db.addCall("111", 1000, 5, ContactDatabase.CALL_OUT);
		db.addCall("222", 2000, 0, ContactDatabase.CALL_MISSED);
		// Only CALL_OUT calls count: 333 at 1500 is newer than 111 at 1000, and the missed call at
		// 2000 is ignored.
		db.addCall("333", 1500, 7, ContactDatabase.CALL_OUT);
		assertEquals("333", db.getLastDialedNumber());
		assertEquals(1, db.getCallHistory("333").size());
		assertEquals(7, db.getCallHistory("333").get(0).duration);
	}

	@Test
	public void incomingMessagesAreUnreadUntilMarkedRead() {
		ContactDatabase db = db();
		db.addMessage("a", "555", null, "hi", ContactDatabase.MESSAGE_IN, 200);
		db.addMessage("b", "555", null, "hello", ContactDatabase.MESSAGE_OUT, 0);
		// Only the MESSAGE_IN message counts as unread; the outgoing one does not.
		assertEquals(1, db.getUnreadMessageCount());
		db.markMessagesRead();
		assertEquals(0, db.getUnreadMessageCount());
	}

	@Test
	public void storedSmsIsFoundAgainWithThePlusOfItsSender() {
		ContactDatabase db = db();
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("number", "447700900123");
		values.put("date", 42L);
		values.put("messagecontent", "code 1234");
		values.put("messagetype", ContactDatabase.SMS_IN);
		// The row is written directly with the number stored without "+", while the lookup below
		// passes "+447700900123"; it matches on date and content, and a different date (43) does
		// not.
		values.put("callerid", "+447700900123-42");
		db.dbHelper.getWritableDatabase().replace("messages", null, values);
		assertTrue(db.messageExists(42L, "+447700900123", "code 1234"));
		assertFalse(db.messageExists(43L, "+447700900123", "code 1234"));
	}

	@Test
	public void onlyTheCreatorMayRemoveAndOnlyMembersMaySend() {
		ContactDatabase db = db();
		db.saveGroup("g1", "Mine", "1;2", true, true);
		db.saveGroup("g2", "Theirs", "3;1", false, true);
		// g1 was saved with the first flag true and gets remove permission 1; g2 was saved with
		// false and gets admin flag 0.
		assertEquals(1, db.getRemovePermission("g1"));
		assertEquals(0, db.getGroupAdminFlag("g2"));
		db.setGroupActive("g2", false);
		assertEquals(0, db.getGroupActiveFlag("g2"));
		assertEquals(1, db.getSendPermission("g1"));
		// An unknown group id gives send permission 0.
		assertEquals(0, db.getSendPermission("unknown"));
	}
}
