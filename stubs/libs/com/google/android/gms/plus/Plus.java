// Stand-in for Google+ in Play services (play-services-plus, not served; one stand-in for the whole gms family):
// sign-in profile. The client never connects here, so no profile is read.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();
}
