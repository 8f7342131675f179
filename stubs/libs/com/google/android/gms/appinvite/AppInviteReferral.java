// Stand-in for App Invites in Play services (play-services-appinvite, not served; one stand-in for the whole gms
// family). There is no invitation service here, so no referral data is added.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    public static Intent addPlayStoreReferrerToIntent(Intent referrerIntent, Intent deepLinkIntent) {
        return deepLinkIntent;
    }
}
