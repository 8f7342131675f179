/*
 * Serves contact queries from an in-memory SQLite database built in onCreate. The database has a
 * contacts table and a data table whose rows carry a mimetype, plus phones and emails views that
 * filter data by the phone and email types. onCreate adds Alice, who has a phone and an email, and
 * Bob, who is starred and has only a phone. query maps the URI path to one of these tables or
 * views and passes the caller's projection, selection and sort order through. getType and the
 * write methods change nothing.
 */
package com.elvalio.itelmobiledialer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * The phone's contacts, which Robolectric has no provider for: a few contacts in the columns of
 * ContactsContract, served for the URIs the dialer queries. Register with
 * Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts").
 */
public class FakeContacts extends ContentProvider {
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String EMAIL = "vnd.android.cursor.item/email_v2";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// create(null) opens a database held in memory for the provider's lifetime.
		db = SQLiteDatabase.create(null);
		// The column names follow ContactsContract, so the dialer's projections and selections
		// work unchanged.
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, has_phone_number INTEGER, starred INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, display_name TEXT, lookup TEXT,"
				+ " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
		// The views let the phones and emails paths reuse the data table with the type filter
		// built in.
		db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + PHONE + "'");
		db.execSQL("CREATE VIEW emails AS SELECT * FROM data WHERE mimetype = '" + EMAIL + "'");
		add(1, "Alice Example", false, "+44 7700 900123", "alice@example.com");
		add(2, "Bob Example", true, "+1 555 0100", null);
		return true;
	}

	private void add(long id, String name, boolean starred, String phone, String email) {
		// has_phone_number is always 1 because add always inserts a phone row. The lookup key is
		// "lookup" plus the id, for example "lookup2".
		db.execSQL("INSERT INTO contacts VALUES (?, ?, ?, 1, ?)", new Object[] { id, name, "lookup" + id, starred ? 1 : 0 });
		// data2 is written as the constant 2 on phone rows and 1 on email rows.
		db.execSQL("INSERT INTO data (contact_id, display_name, lookup, mimetype, data1, data2) VALUES (?, ?, ?, ?, ?, 2)",
				new Object[] { id, name, "lookup" + id, PHONE, phone });
		// A null email adds no row, so Bob never appears in the emails view.
		if (email != null) {
			db.execSQL("INSERT INTO data (contact_id, display_name, lookup, mimetype, data1, data2) VALUES (?, ?, ?, ?, ?, 1)",
					new Object[] { id, name, "lookup" + id, EMAIL, email });
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table;
		if (path.size() == 1 && path.get(0).equals("contacts")) {
			table = "contacts";
		} else if (path.size() == 2 && path.get(0).equals("contacts")) {
			table = "contacts";
			// A non-numeric id makes Long.parseLong throw NumberFormatException.
			selection = "_id = " + Long.parseLong(path.get(1));
			selectionArgs = null;
		} else if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
			table = "phones";
		} else if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("emails")) {
			table = "emails";
		} else if (path.size() == 1 && path.get(0).equals("data")) {
			table = "data";
		} else {
			// Any other path, such as a filter or lookup URI, gets a null cursor.
			return null;
		}
		// The LOCALIZED collation named in contacts sort orders is swapped for NOCASE, so
		// "display_name COLLATE LOCALIZED ASC" sorts case-insensitively. A null order leaves the
		// row order to SQLite.
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder == null ? null : sortOrder.replace("LOCALIZED", "NOCASE"));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts return null and store nothing, so the data stays as onCreate left it.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
