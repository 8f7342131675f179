// Stand-in for OneSignal (com.onesignal:OneSignal; the served 3.6.5 has no public entry for this): push, so a
// handed-on GCM bundle shows nothing.
package com.onesignal;

import android.content.Context;
import android.os.Bundle;

public class NotificationBundleProcessor {
    public static void processBundleFromReceiver(Context context, Bundle bundle) {}
}
