package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListenerService extends InstanceIDListenerService
{

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated as well.
     */
    @Override
    public final void onTokenRefresh()
    {
        // Fetch updated Instance ID token.
        Log.i("InstanceIDListener", "GCMInstanceIDListenerService.onTokenRefresh()");
        // The token fetch runs in GCMRegistrationIntentService, on its worker thread rather than
        // here.
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
