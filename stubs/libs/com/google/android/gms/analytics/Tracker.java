// Stand-in for Google Analytics in Play services (one stand-in for the whole gms family, since drive/plus/gcm/iid/appinvite are not served and can't be built on the served 8.4.0 base): analytics, so hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {}
}
