/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus two stored
 * timestamps kept as longs. Every setter writes through apply(), which updates the in-memory
 * values at once and saves to disk in the background. A read right after a write therefore already
 * sees the new value.
 */
package com.draronia.zipt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-wide preferences, reached through ZiptApp.getSharedPreferences(). Missing values read as
 * false, 0 for floats, "" and -1 for ints and longs; the internet status reads as online until a change is seen.
 */
public class CustomSharedPreferences {

    private static final String PREFS_NAME = "ZiptPreferences";

    private static final String PUSH_REGISTRATION_TIMESTAMP = "PushRegistrationTimestamp";
    private static final String GLOBAL_SYNC_TIMESTAMP = "GlobalSyncDoneTimestamp";

    // The push token is registered again once a day.
    private static final long PUSH_REGISTRATION_INTERVAL = 24L * 60 * 60 * 1000;

    private final SharedPreferences preferences;

    public CustomSharedPreferences(Context context) {
        // Every instance, whatever context it is built from, opens the same named file, so they
        // all share one store.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getCustomBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getCustomBooleanForInternet(String key) {
        return preferences.getBoolean(key, true);
    }

    public void setCustomBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public float getCustomFloat(String key) {
        return preferences.getFloat(key, 0);
    }

    public void setCustomFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public int getCustomInt(String key) {
        // -1 doubles as the missing marker, so a stored -1 can't be told apart from no value.
        return preferences.getInt(key, -1);
    }

    public void setCustomInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getCustomLong(String key) {
        return preferences.getLong(key, -1);
    }

    public void setCustomLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getCustomString(String key) {
        return preferences.getString(key, "");
    }

    public void setCustomString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isTimeForNewPushRegistration() {
        long last = getCustomLong(PUSH_REGISTRATION_TIMESTAMP);
        // A missing timestamp reads as -1 and forces registration. Otherwise registration is due
        // once more than 86,400,000 ms have passed; e.g. a stored 1,000 makes it due from
        // 86,401,001 on.
        return last == -1 || System.currentTimeMillis() - last > PUSH_REGISTRATION_INTERVAL;
    }

    public void setPushRegistrationDone() {
        // Stamps the current time, so isTimeForNewPushRegistration returns false for the next day.
        setCustomLong(PUSH_REGISTRATION_TIMESTAMP, System.currentTimeMillis());
    }

    public void setGlobalSyncDoneTimestamp() {
        // Stores the wall-clock time of the last finished global sync under its own key, readable
        // through getCustomLong.
        setCustomLong(GLOBAL_SYNC_TIMESTAMP, System.currentTimeMillis());
    }
}
