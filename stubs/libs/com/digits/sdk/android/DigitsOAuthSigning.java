// Stand-in for Digits (com.digits.sdk.android:digits, not served; the service is closed). With no Digits server to
// verify a signature, the echo header carries the consumer key and token unsigned.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.util.HashMap;
import java.util.Map;

public class DigitsOAuthSigning {
    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public DigitsOAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Service-Provider", "https://api.digits.com/1.1/sdk/account.json");
        headers.put("X-Verify-Credentials-Authorization",
                "OAuth oauth_consumer_key=\"" + authConfig.getConsumerKey() + "\", oauth_token=\"" + authToken.token + "\"");
        return headers;
    }
}
