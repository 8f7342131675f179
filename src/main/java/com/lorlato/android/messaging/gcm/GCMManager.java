/*
 * Singleton that gets a GCM registration ID for a sender and hands it to a listener.
 * registerForGCM checks Play Services, then reuses the ID cached in a private SharedPreferences
 * file when it was saved under the current app versionCode; otherwise an AsyncTask registers with
 * GCM off the main thread, caches the new ID and calls the listener back. While a request is
 * pending, the shared busy flag makes later calls return with no callback at all. Preference and
 * package lookups need mContext, which registerForGCM sets.
 */
package com.lorlato.android.messaging.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorlato.android.utils.PCLogger;

import java.io.IOException;

public class GCMManager {

	public interface OnRegisterForGCMListener {
		void onRegisterForGCM(boolean success, String targetId);
	}

	private final static GCMManager instance = new GCMManager();

	private GCMManager() {
	}

	public static GCMManager getInstance() {
		return instance;
	}

	private final static String SHARED_PREF_NAME = "com.lorlato.android.messaging.gcm.GCMManager.PREF";
	private final static String PROPERTY_REG_ID = "registration_id";
	private final static String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	Context mContext;
	String senderId;
	OnRegisterForGCMListener listener;

	/**
	 * Set when a registration starts and cleared just before its listener is called.
	 */
	boolean busy;

	public boolean isBusy() {
		return busy;
	}

	/**
	 * The callback comes synchronously when Play Services is missing or an ID is cached, and later
	 * from onPostExecute otherwise.
	 */
	public void registerForGCM(Context mContext, String senderId, OnRegisterForGCMListener listener) {

		if(mContext == null || listener == null) {
			throw new NullPointerException();
		}

		if(busy) {
			return;
		}

		// Stored before the Play Services check because checkPlayServices reads mContext.
		this.mContext = mContext;

		if(checkPlayServices()) {
			busy = true;
			this.senderId = senderId;
			this.listener = listener;

			// An empty result covers both no saved ID and a changed versionCode, so either case
			// leads to a fresh registration.
			String regid = getRegistrationId();

			// no saved regid
			if (regid.isEmpty()) {
				// register in background thread
				registerInBackground();
			}
			// has regid already
			else {
				// Cleared before the callback so the listener can start another registration;
				// cleared after it, such a call would be dropped.
				busy = false;
				// notify the listener
				listener.onRegisterForGCM(true, regid);
			}
		} else {
			// notify the listener
			listener.onRegisterForGCM(false, null);
		}
	}

	private String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			PCLogger.d("LorlaToAndroidSDK", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, the stored registration ID
		// is not used for the new app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			PCLogger.d("LorlaToAndroidSDK", "App version changed.");
			return "";
		}
		return registrationId;
	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, Void>() {

			String regId = null;

			@Override
			protected Void doInBackground(Void... params) {

				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
				try {
					// register blocks on network I/O, which is why it runs in doInBackground; the
					// ID is saved on this worker thread too.
					regId = gcm.register(senderId);
					// persist the regid - no need to register again.
					storeRegistrationId(regId);
				} catch (IOException e) {
					// registration failed, the listener gets no regid
					e.printStackTrace();
					regId = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// onPostExecute runs on the main thread; success is reported only when a non-null
				// ID came back.
				busy = false;

				// notify the listener
				listener.onRegisterForGCM(regId != null, regId);
			}
		}.execute();
	}

	private SharedPreferences getGCMPreferences() {
		// Mode 0 is Context.MODE_PRIVATE.
		return mContext.getSharedPreferences(SHARED_PREF_NAME, 0);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param regId registration ID
	 */
	final void storeRegistrationId(String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		PCLogger.d("LorlaToAndroidSDK", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, acceptable here since it runs on the background thread.
		editor.commit();
	}

	private int getAppVersion() {
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

		// google play services connected (0 means success)
		if (resultCode == 0) {
			return true;
		}
		return false;
	}
}
