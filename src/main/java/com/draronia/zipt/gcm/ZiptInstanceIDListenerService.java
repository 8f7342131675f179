package com.draronia.zipt.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Reacts to InstanceID token rotation by re-running registration.
 */
public class ZiptInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated; starts the registration service again.
     */
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // The extra key name has to match the one read by RegistrationIntentService for the
        // refresh to be recognised.
        intent.putExtra("TokenRefreshed", true);
        startService(intent);
    }
}
