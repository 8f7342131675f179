// Stand-in for MobileAppTracker / TUNE (never published on Maven): attribution analytics, so nothing is measured.
package com.mobileapptracker;

import android.app.Activity;

public class MobileAppTracker {
    private static final MobileAppTracker INSTANCE = new MobileAppTracker();

    public static MobileAppTracker getInstance() {
        return INSTANCE;
    }

    public void setReferralSources(Activity activity) {}

    public void measureSession() {}
}
