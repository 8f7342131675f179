/*
 * Fetches a push token from InstanceID on the IntentService worker thread, stores it under the
 * push_token preference, and announces it with a local broadcast on REG_INTENT_TAG, which
 * REG_INTENT_FILTER lets receivers match. initRegistration starts the service from an activity.
 */
package com.draronia.zipt.gcm;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.draronia.zipt.ZiptApp;

/**
 *  Registers on GCM, saves the token in Shared Pref
 *  and broadcasts the result locally.
 */

public class RegistrationIntentService extends IntentService {

    public static final String REG_INTENT_TAG = "PushRegistrationIntent";
    public static final String REG_INTENT_TOKEN= "PushToken";
    public static final String REG_INTENT_TOKEN_REFRESHED= "TokenRefreshed";
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static IntentFilter REG_INTENT_FILTER = new IntentFilter(REG_INTENT_TAG);

    public RegistrationIntentService() {
        super(RegistrationIntentService.class.toString());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

			Intent registrationComplete = new Intent(REG_INTENT_TAG);
			// The token extra is added only when it is non-empty, so receivers must handle a
			// broadcast without it.
			if (!TextUtils.isEmpty(token)) {
				registrationComplete.putExtra(REG_INTENT_TOKEN, token);
			}

	        Log.d("GcmRegistration", "gcm token received");
            // The refreshed flag is set when the starting intent carried it, or when the new token
            // differs from the stored one, so a first run with a token counts as refreshed.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(REG_INTENT_TOKEN_REFRESHED)) {
                registrationComplete.putExtra(REG_INTENT_TOKEN_REFRESHED, true);
            }
            if (!TextUtils.equals(token, ZiptApp.getSharedPreferences().getCustomString("push_token"))) {
	            registrationComplete.putExtra(REG_INTENT_TOKEN_REFRESHED, true);
            }
	        ZiptApp.getSharedPreferences().setCustomString("push_token", token);
	        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static void initRegistration(Activity activity) {
		Intent intent = new Intent(activity, RegistrationIntentService.class);
		activity.startService(intent);
	}
}
