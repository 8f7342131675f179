/*
 * Reacts to connectivity broadcasts by storing the online state in shared preferences and
 * re-broadcasting it locally as a "NoInternerSnack" intent. When a connection exists,
 * "SnackbarNoInternetTimestamp" is reset to -1 before the online flag is set to true.
 */
package com.draronia.zipt.networking.conectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.draronia.zipt.ZiptApp;

public class NetworkConnectivity extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra defaults to false when absent, so a broadcast without it is treated as online.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (!noConnectivity) {
            ZiptApp.getSharedPreferences().setCustomLong("SnackbarNoInternetTimestamp", -1l);
            ZiptApp.getSharedPreferences().setCustomBoolean("InternetOnlineGlobalStatus", true);
        } else {
            ZiptApp.getSharedPreferences().setCustomBoolean("InternetOnlineGlobalStatus", false);
        }
        Intent no_int_intent = new Intent("NoInternerSnack");
        // Carries the raw no-connectivity value, so true means offline; it is sent whether or not
        // the state changed.
        no_int_intent.putExtra("InternetStatusOffline", noConnectivity);
        LocalBroadcastManager.getInstance(ZiptApp.getAppContext()).sendBroadcast(no_int_intent);
    }
}
