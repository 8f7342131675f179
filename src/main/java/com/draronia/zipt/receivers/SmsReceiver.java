/*
 * Turns each SMS in a "pdus" extra into its own broadcast with the action
 * "SmsMessage.intent.PASSWORD". Each broadcast goes only to this app's package and carries the
 * sender and the message body.
 */
package com.draronia.zipt.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage SMessage;
        Bundle extras = intent.getExtras();
        // Without extras or a "pdus" key, nothing is sent.
        if (extras != null && extras.containsKey("pdus")) {
            Object[] pdus = (Object[]) extras.get("pdus");
            if (pdus != null) {
                for (int i = 0; i < pdus.length; i++) {
                    Object pdu = pdus[i];
                    if (Build.VERSION.SDK_INT >= 19) { //KITKAT
                        // From API 19 the platform parser decodes every message in the intent, and
                        // index i picks the one for the current PDU; the whole array is parsed
                        // again on each pass.
                        SMessage  = Telephony.Sms.Intents.getMessagesFromIntent(intent)[i];
                    } else {
                        // Older releases decode the raw PDU bytes of the current entry directly.
                        SMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    }
                    String sender = SMessage.getOriginatingAddress();
                    String smsBody = SMessage.getMessageBody();

                    Intent smsIntent = new Intent("SmsMessage.intent.PASSWORD")
                            .setPackage(context.getPackageName())
                            .putExtra("sender", sender)
                            .putExtra("msg_body", smsBody);
                    context.sendBroadcast(smsIntent);
                }
            }
        }
    }
}
