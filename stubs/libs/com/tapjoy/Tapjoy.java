// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk, not served): ads and offerwall, so it never connects
// and tracks nothing.
package com.tapjoy;

import android.app.Activity;

public class Tapjoy {
    public static boolean isConnected() {
        return false;
    }

    public static void setUserID(String userId) {}

    public static void actionComplete(String actionId) {}

    public static void onActivityStart(Activity activity) {}

    public static void onActivityStop(Activity activity) {}
}
