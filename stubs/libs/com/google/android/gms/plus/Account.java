// Stand-in for Google+ in Play services (play-services-plus, not served; one stand-in for the whole gms family).
// Without a connected client there is no account name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {
    public String getAccountName(GoogleApiClient client) {
        return null;
    }
}
