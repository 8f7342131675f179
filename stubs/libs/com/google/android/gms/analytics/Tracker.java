// Stand-in for Google Analytics in Play services (one stand-in for the gms family, as its unserved parts can't be
// built on the served 8.4.0 base): analytics, so hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {}
}
