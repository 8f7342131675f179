/*
 * Checks how the app handles the system connectivity broadcast. Going offline stores
 * InternetOnlineGlobalStatus as false and sends a local NoInternerSnack broadcast with
 * InternetStatusOffline true. Coming back online stores true, resets SnackbarNoInternetTimestamp
 * to -1 and sends the same action with false. The test records each flag in order with a local
 * receiver and idles the main looper after each system broadcast so the receivers run.
 */
package com.draronia.zipt.networking.conectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.draronia.zipt.ZiptApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone losing and getting back its connection is kept in the app's state and told to the open screens. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityTest {

    @Test
    public void goingOfflineAndBackOnlineIsStoredAndToldToTheScreens() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Boolean> told = new ArrayList<>();
        // Registered through LocalBroadcastManager, so it only sees broadcasts sent inside the
        // app, not the system's own.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getBooleanExtra("InternetStatusOffline", false));
            }
        }, new IntentFilter("NoInternerSnack"));

        // Seeds the timestamp with 1000 so the offline step can be seen to leave it untouched.
        ZiptApp.getSharedPreferences().setCustomLong("SnackbarNoInternetTimestamp", 1000L);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ZiptApp.getSharedPreferences().getCustomBoolean("InternetOnlineGlobalStatus"));
        assertEquals(1000L, ZiptApp.getSharedPreferences().getCustomLong("SnackbarNoInternetTimestamp"));

        // Without EXTRA_NO_CONNECTIVITY that extra reads false, which counts as being online.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZiptApp.getSharedPreferences().getCustomBoolean("InternetOnlineGlobalStatus"));
        // the hidden no-Internet bar may show again next time
        assertEquals(-1L, ZiptApp.getSharedPreferences().getCustomLong("SnackbarNoInternetTimestamp"));

        List<Boolean> expected = new ArrayList<>();
        expected.add(true);
        expected.add(false);
        // The order is checked as well as the count: one offline report, then one online report.
        assertEquals(expected, told);
    }
}
