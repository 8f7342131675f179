// Stand-in for Digits (com.digits.sdk.android:digits, not served; the service is closed): sign-in, holding only the
// app's auth config.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Digits {
    private static final Digits INSTANCE = new Digits();

    private final TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_DIGITS_CONSUMER_KEY", "YOUR_DIGITS_CONSUMER_SECRET");

    public static Digits getInstance() {
        return INSTANCE;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
