/*
 * Stores each incoming SMS in the app's own messages table. It decodes every PDU of the broadcast,
 * joins their bodies, and takes the sender and timestamp from the first part. It skips a message
 * already stored, marks messages from a configured silent sender as not to be notified, and writes
 * a row with the replace call. It then notifies the message and conversation URIs so that
 * observers reload.
 */
package com.elvalio.itelmobiledialer.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsMessage;
import android.util.Log;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.ims.ImsSettings;

public class SMSReceiver extends BroadcastReceiver
{

    public SMSReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        try
        {

            context.getApplicationContext().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

            ContactDatabase database = ContactDatabase.getInstance(context);


            // A null action throws here and is caught by the outer catch.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
            {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                // A long SMS arrives as several PDUs. All of them are decoded so their bodies can
                // be joined in order below. An empty array makes msgs[0] throw, which also ends in
                // the outer catch.
                SmsMessage[] msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++)
                {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }

                String sender = msgs[0].getDisplayOriginatingAddress();
                boolean kind = true; // stored as the notification flag of the message
                // Messages from the configured silent sender are stored with notification 0
                // instead of 1. The comparison removes every "+" and ignores case, so a sender
                // "+4412" matches a configured "4412".
                if (ImsSettings.silentSenderEnabled && (sender != null))
                {
                    if (sender.replaceAll("[+]", "").equalsIgnoreCase(ImsSettings.silentSenderNumber))
                    {
                        kind = false;
                    }
                }

                // Here we have to store the message in the database

                String sendaddress;
                // The address and timestamp come from the first PDU only and stand for the whole
                // joined message.
                sendaddress = msgs[0].getOriginatingAddress();                    //---get the sender address/number---
                long time = msgs[0].getTimestampMillis();
                StringBuffer bodyText = new StringBuffer();
                for (SmsMessage message : msgs)
                {
                    bodyText.append(message.getDisplayMessageBody());
                }

                // Returns early when a row with the same timestamp, address and joined body
                // already exists, so a repeated delivery does not add a second row.
                if (database.messageExists(time, sendaddress, bodyText.toString()))
                {
                    return;
                }

                // here we will store the incoming text messages
                try
                {
                    ContentValues values = new ContentValues();
                    // A null address is stored as "Unknown Number"; otherwise every "+" is removed
                    // before storing.
                    values.put("number", (sendaddress != null) ? (sendaddress.replaceAll("[+]", "")) : "Unknown Number");
                    values.put("date", time);
                    values.put("notification", kind ? 1 : 0);

                    StringBuffer msg_buffer = new StringBuffer();
                    msg_buffer.append(bodyText.toString());
                    values.put("messagecontent", msg_buffer.toString());
                    values.put("messagetype", (short) 4);
                    // Joins the address with the current time in milliseconds, so two messages
                    // from one sender normally get different values.
                    values.put("callerid", sendaddress + System.currentTimeMillis());

                    values.put("deliverystatus", (short) 200);
                    // the received time is the current time
                    values.put("received", System.currentTimeMillis());

                    SQLiteDatabase writer = database.dbHelper.getWritableDatabase();

                    // replace() inserts the row or, on a constraint conflict, replaces the
                    // existing row. It returns the new row id, or -1 on error, and that result is
                    // only logged.
                    long asd = writer.replace("messages", null, values);

                    Log.d("message inserted", "" + asd);

                    // Both URIs are notified so that observers of the message list and of the
                    // conversation list reload.
                    database.context.getContentResolver().notifyChange(ContactDatabase.MESSAGES_URI, null);
                    database.context.getContentResolver().notifyChange(ContactDatabase.CONVERSATIONS_URI, null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


}
