// Stand-in for Google Analytics in Play services (one stand-in for the whole gms family, since drive/plus/gcm/iid/appinvite are not served and can't be built on the served 8.4.0 base): analytics, so nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
