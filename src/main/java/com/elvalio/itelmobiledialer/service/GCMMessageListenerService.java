/*
 * Handles downstream GCM messages. A message that carries a "type" field is the app's own push:
 * "1" is logged as a text message and "0" as an audio call. Any type value then starts
 * DialerService with a "got_push" extra. A message without a type is handed to OneSignal's bundle
 * processor when its message_type is absent or equals "gcm".
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMMessageListenerService extends GcmListenerService
{

    public static String pushTextKey = "push_text";
    public static String pushSenderKey = "push_sender";
    public static String pushCallIdKey = "push_callid";

    @Override
    public final void onMessageReceived(String from, Bundle data)
    {

        // The sender path only chooses the log line; topic messages and direct messages are
        // processed the same way.
        if (from.startsWith("/topics/"))
        {
            Log.d("GCMMessageListener", "received message from some topics " + from);
        }
        else
        {
            Log.d("GCMMessageListener", "received message normal downstream message");
        }


        String type = data.getString("type");
        String number = data.getString("number");
        String message = data.getString("message");
        data.getString("CallID");

        // Types other than "1" and "0" are not logged specifically, but they still start the
        // service below.
        if (type != null)
        {
            Log.d("GCMMessageListener", "received message action " + (type.equals("1") ? "message" : "text") + " " + number + " " + message);
            if (type.equals("1"))
            {
                Log.i("GCMMessageListener", "Got Push notification for Text Message from " + number);
            }
            else if (type.equals("0"))
            {
                Log.i("GCMMessageListener", "Got Push notification for audio call from: " + number);
            }

            // start the dialer service

            Intent serviceIntent = new Intent(this, DialerService.class);
            serviceIntent.putExtra("got_push", "");
            startService(serviceIntent);
        }
        else
        {
            String from_string = data.getString("message_type");   // validating whether it is open signal message
            // A null message_type counts as a match, as does the exact value "gcm".
            boolean valueReturn = (from_string == null) || "gcm".equals(from_string);

            if (valueReturn)
            {
                com.onesignal.NotificationBundleProcessor.processBundleFromReceiver(this, data);
            }
        }

    }
}
