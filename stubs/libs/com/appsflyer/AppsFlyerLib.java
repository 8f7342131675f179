// Stand-in for AppsFlyer (com.appsflyer:af-android-sdk, not served): analytics, so nothing is tracked.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCustomerUserId(String id) {}

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {}
}
