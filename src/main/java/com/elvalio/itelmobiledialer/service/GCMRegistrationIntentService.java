/*
 * Obtains a GCM registration token on an IntentService worker thread. It saves the token under
 * gcm_registration_id in the MobileDialer preferences when it differs from the stored value. It
 * then announces completion with a local "registrationComplete" broadcast.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class GCMRegistrationIntentService extends IntentService
{

    private static final String TAG = "GCMRegIntentService";
    private static final String[] TOPICS = {"global"};


    public GCMRegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {

            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on a network request. onHandleIntent runs off the main thread, so
            // blocking here does not stall the UI.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i(TAG, "GCM Registration Token received");

            SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);

            String registration_id = prefs.getString("gcm_registration_id" , "");

            // Writes only when the token has changed, and commit() saves synchronously before the
            // broadcast below.
            if(!token.equals(registration_id))
            {
                prefs.edit().putString("gcm_registration_id" , token).commit();
            }

        }
        catch (Exception e)
        {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // The broadcast is sent after the catch, so listeners get it whether or not a token was
        // obtained and cannot tell the two cases apart from this intent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

}
