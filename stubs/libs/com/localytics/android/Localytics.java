// Stand-in for the Localytics SDK (com.localytics.android, not served by Maven Central): screen tagging only,
// so nothing is sent anywhere.
package com.localytics.android;

public class Localytics {
    public static void tagScreen(String screen) {}
}
