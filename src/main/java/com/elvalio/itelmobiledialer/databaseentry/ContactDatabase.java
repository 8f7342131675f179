package com.elvalio.itelmobiledialer.databaseentry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * The dialer's own SQLite store: the phone's contacts and their numbers, the call log, chat and SMS
 * messages (a conversation is the messages of one number or group; CONVERSATIONS_URI tells the
 * conversation lists of changes), IM groups, and the app users with their presence. Numbers are
 * kept normalised (digits only).
 */
public class ContactDatabase {
	public static final Uri MESSAGES_URI = Uri.parse("content://com.elvalio.itelmobiledialer/messages");
	public static final Uri CONVERSATIONS_URI = Uri.parse("content://com.elvalio.itelmobiledialer/conversations");
	public static final Uri CALLLOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");

	/** messagetype values: chat in/out, SMS out through the switch, SMS in (device). */
	public static final int MESSAGE_IN = 1;
	public static final int MESSAGE_OUT = 2;
	public static final int SMS_OUT = 3;
	public static final int SMS_IN = 4;

	/** calllog type values. */
	public static final int CALL_IN = 1;
	public static final int CALL_OUT = 2;
	public static final int CALL_MISSED = 3;

	private static ContactDatabase instance;

	public final SQLiteOpenHelper dbHelper;
	public final Context context;

	public static synchronized ContactDatabase getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ContactDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private ContactDatabase(Context context) {
		this.context = context;
		this.dbHelper = new Helper(context);
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "contacts.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE contacts (number TEXT PRIMARY KEY, contactid INTEGER, lookupkey TEXT, name TEXT, label TEXT)");
			db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
			db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, groupid TEXT, date INTEGER, "
					+ "notification INTEGER, messagecontent TEXT, messagetype INTEGER, callerid TEXT UNIQUE, deliverystatus INTEGER, "
					+ "received INTEGER, unread INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE groups (groupid TEXT PRIMARY KEY, name TEXT, members TEXT, admin INTEGER, active INTEGER)");
			db.execSQL("CREATE TABLE appusers (number TEXT PRIMARY KEY, presence INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Digits only, so "+44 (20) 7946-0000" and "442079460000" are the same number; null gives "". */
	public String formatNumber(String number) {
		return number == null ? "" : number.replaceAll("\\D", "");
	}

	public String normalizeNumber(String number) {
		return formatNumber(number);
	}

	private String queryString(String sql, String[] args) {
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private int queryInt(String sql, String[] args, int missing) {
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : missing;
		} finally {
			cursor.close();
		}
	}

	// contacts

	/** Copies the phone numbers of the phone's contacts, replacing what was copied before. */
	public void syncContacts() {
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.TYPE },
				null, null, null);
		if (cursor == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("contacts", null, null);
			while (cursor.moveToNext()) {
				String number = formatNumber(cursor.getString(0));
				if (number.length() == 0) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("number", number);
				values.put("contactid", cursor.getLong(1));
				values.put("lookupkey", cursor.getString(2));
				values.put("name", cursor.getString(3));
				values.put("label", String.valueOf(cursor.getInt(4)));
				db.replace("contacts", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			cursor.close();
		}
	}

	/** The contact a number belongs to, or null. */
	public PhoneLookupResult lookup(String number) {
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT name, contactid, lookupkey FROM contacts WHERE number = ?",
				new String[] { formatNumber(number) });
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			PhoneLookupResult result = new PhoneLookupResult();
			result.displayName = cursor.getString(0);
			result.contactId = cursor.getLong(1);
			result.lookupKey = cursor.getString(2);
			return result;
		} finally {
			cursor.close();
		}
	}

	// app users and presence

	/** True if the number is known to the switch as a user of the app. */
	public boolean hasNumber(String number) {
		return queryInt("SELECT COUNT(*) FROM appusers WHERE number = ?", new String[] { formatNumber(number) }, 0) > 0;
	}

	public boolean isAppUser(String number) {
		return hasNumber(number);
	}

	/** Marks the number as an app user with a presence: 1 online, 2 busy, 3 away, 4 offline. */
	public void setPresence(String number, int presence) {
		ContentValues values = new ContentValues();
		values.put("number", formatNumber(number));
		values.put("presence", presence);
		dbHelper.getWritableDatabase().replace("appusers", null, values);
	}

	/** The presence of an app user; 0 if the number is no app user. */
	public int getPresence(String number) {
		return queryInt("SELECT presence FROM appusers WHERE number = ?", new String[] { formatNumber(number) }, 0);
	}

	public int getPresenceStatus(String number) {
		return getPresence(number);
	}

	/** 1 when the user is online. */
	public int getContactState(String number) {
		return getPresence(number) == 1 ? 1 : 0;
	}

	public int getOnlineStatus(String number) {
		return getContactState(number);
	}

	// call log

	public void addCall(String number, long date, long duration, int type) {
		ContentValues values = new ContentValues();
		values.put("number", formatNumber(number));
		values.put("date", date);
		values.put("duration", duration);
		values.put("type", type);
		dbHelper.getWritableDatabase().insert("calllog", null, values);
		context.getContentResolver().notifyChange(CALLLOG_URI, null);
	}

	/** The number of the last outgoing call, or "". */
	public String getLastDialedNumber() {
		String number = queryString("SELECT number FROM calllog WHERE type = ? ORDER BY date DESC, _id DESC LIMIT 1",
				new String[] { String.valueOf(CALL_OUT) });
		return number == null ? "" : number;
	}

	/** The calls with one number, newest first. */
	public ArrayList<TimeEntry> getCallHistory(String number) {
		ArrayList<TimeEntry> entries = new ArrayList<>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT date, duration, type FROM calllog WHERE number = ? ORDER BY date DESC",
				new String[] { formatNumber(number) });
		try {
			while (cursor.moveToNext()) {
				entries.add(new TimeEntry(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2)));
			}
		} finally {
			cursor.close();
		}
		return entries;
	}

	/** One row per number with its last call: number, date, type, count. */
	public Cursor getCallLog() {
		return dbHelper.getReadableDatabase().rawQuery(
				"SELECT MAX(_id) AS _id, number, MAX(date) AS date, type, COUNT(*) AS count FROM calllog GROUP BY number ORDER BY date DESC", null);
	}

	public void deleteCalls(String number) {
		dbHelper.getWritableDatabase().delete("calllog", "number = ?", new String[] { formatNumber(number) });
		context.getContentResolver().notifyChange(CALLLOG_URI, null);
	}

	// messages

	/**
	 * Stores a message; callerid is its unique id (the SIP Call-ID). Incoming chat messages count as
	 * unread.
	 */
	public void addMessage(String callerId, String number, String groupId, String text, int type, int deliveryStatus) {
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("number", formatNumber(number));
		values.put("groupid", groupId);
		values.put("date", now);
		values.put("notification", 1);
		values.put("messagecontent", text);
		values.put("messagetype", type);
		values.put("callerid", callerId);
		values.put("deliverystatus", deliveryStatus);
		values.put("received", now);
		values.put("unread", type == MESSAGE_IN ? 1 : 0);
		dbHelper.getWritableDatabase().replace("messages", null, values);
		notifyMessages();
	}

	public void setDeliveryStatus(String callerId, int deliveryStatus) {
		ContentValues values = new ContentValues();
		values.put("deliverystatus", deliveryStatus);
		dbHelper.getWritableDatabase().update("messages", values, "callerid = ?", new String[] { callerId });
		notifyMessages();
	}

	private void notifyMessages() {
		context.getContentResolver().notifyChange(MESSAGES_URI, null);
		context.getContentResolver().notifyChange(CONVERSATIONS_URI, null);
	}

	/**
	 * True if a message with this time, sender and text is stored already. The sender is compared
	 * as SMSReceiver stores it: without "+", "Unknown Number" when missing.
	 */
	public boolean messageExists(long date, String number, String body) {
		String sender = number == null ? "Unknown Number" : number.replaceAll("[+]", "");
		return queryInt("SELECT COUNT(*) FROM messages WHERE date = ? AND number = ? AND messagecontent = ?",
				new String[] { String.valueOf(date), sender, body }, 0) > 0;
	}

	public int getUnreadMessageCount() {
		return queryInt("SELECT COUNT(*) FROM messages WHERE unread = 1", null, 0);
	}

	public void markMessagesRead() {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		dbHelper.getWritableDatabase().update("messages", values, "unread = 1", null);
		notifyMessages();
	}

	/** The messages of one chat (a number, or a group when groupId is set), oldest first. */
	public Cursor getMessages(String number, String groupId) {
		if (groupId != null) {
			return dbHelper.getReadableDatabase().rawQuery("SELECT * FROM messages WHERE groupid = ? ORDER BY date", new String[] { groupId });
		}
		return dbHelper.getReadableDatabase().rawQuery("SELECT * FROM messages WHERE number = ? AND groupid IS NULL ORDER BY date",
				new String[] { formatNumber(number) });
	}

	// groups

	/** Stores or replaces a group; members are numbers joined with ";". */
	public void saveGroup(String groupId, String name, String members, boolean admin, boolean active) {
		ContentValues values = new ContentValues();
		values.put("groupid", groupId);
		values.put("name", name);
		values.put("members", members);
		values.put("admin", admin ? 1 : 0);
		values.put("active", active ? 1 : 0);
		dbHelper.getWritableDatabase().replace("groups", null, values);
		notifyMessages();
	}

	public void setGroupName(String groupId, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		dbHelper.getWritableDatabase().update("groups", values, "groupid = ?", new String[] { groupId });
		notifyMessages();
	}

	public void setGroupMembers(String groupId, String members) {
		ContentValues values = new ContentValues();
		values.put("members", members);
		dbHelper.getWritableDatabase().update("groups", values, "groupid = ?", new String[] { groupId });
	}

	public void setGroupActive(String groupId, boolean active) {
		ContentValues values = new ContentValues();
		values.put("active", active ? 1 : 0);
		dbHelper.getWritableDatabase().update("groups", values, "groupid = ?", new String[] { groupId });
		notifyMessages();
	}

	public String getGroupName(String groupId) {
		return queryString("SELECT name FROM groups WHERE groupid = ?", new String[] { groupId });
	}

	/** The members as numbers joined with ";", or null for an unknown group. */
	public String getGroupMembers(String groupId) {
		return queryString("SELECT members FROM groups WHERE groupid = ?", new String[] { groupId });
	}

	/** 1 if the user created the group and so may remove members. */
	public int getRemovePermission(String groupId) {
		return queryInt("SELECT admin FROM groups WHERE groupid = ?", new String[] { groupId }, 0);
	}

	public int getGroupAdminFlag(String groupId) {
		return getRemovePermission(groupId);
	}

	/** 1 while the user is still a member and may send. */
	public int getSendPermission(String groupId) {
		return queryInt("SELECT active FROM groups WHERE groupid = ?", new String[] { groupId }, 0);
	}

	public int getGroupActiveFlag(String groupId) {
		return getSendPermission(groupId);
	}
}
