/*
 * Stand-in for the OpenUDID library (org.openudid.OpenUDID_manager; never published on Maven).
 * The SDK uses it as a stable per-install device id: sync() makes the id once and keeps it in
 * the app's preferences, getOpenUDID() returns it (null before sync).
 */
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static String openUDID;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
