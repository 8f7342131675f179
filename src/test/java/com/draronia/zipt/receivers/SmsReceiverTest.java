/*
 * Builds raw SMS PDUs and broadcasts them as the system's SMS_RECEIVED intent. It then checks that
 * the app passes each message on under the SmsMessage.intent.PASSWORD action with sender and
 * msg_body extras, one broadcast per PDU and in the same order. pdu writes a fixed header followed
 * by the text packed at seven bits per character.
 */
package com.draronia.zipt.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An SMS arriving on the phone is passed on inside the app, with its sender and text, for the code check. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /** A GSM SMS-DELIVER from +31641600986 carrying the text in the 7-bit alphabet (plain letters, digits, spaces). */
    static byte[] pdu(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header bytes are fixed except the last, which is the text's length in characters. A
        // reader needs that count because the final packed byte may hold spare bits.
        for (int b : new int[] {0x07, 0x91, 0x13, 0x26, 0x04, 0x00, 0x00, 0xF0, 0x04, 0x0B, 0x91, 0x13, 0x46, 0x61, 0x00, 0x89, 0xF6, 0x00, 0x00,
                0x20, 0x80, 0x62, 0x91, 0x73, 0x14, 0x08, text.length()}) {
            out.write(b);
        }
        // Packs the characters low bits first: acc holds bits not yet written and bits counts
        // them. For "Yo" (0x59, 0x6F), 'Y' gives acc=0x59 and bits=7. 'o' adds 0x6F<<7=0x3780,
        // giving 0x37D9 and 14 bits, so 0xD9 is written and 0x37 is left with 6 bits.
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            // Each character's code is used directly as its seven-bit value, and & 0x7f drops any
            // higher bits.
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Writes the last partial byte. "Your code is 4711" has 17 characters, which is 119 bits:
        // 14 full bytes plus 7 bits in a 15th.
        if (bits > 0) out.write(acc & 0xff);
        return out.toByteArray();
    }

    @Test
    public void eachMessageOfTheBroadcastIsPassedOnWithSenderAndText() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> passedOn = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn.add(intent.getStringExtra("sender") + ": " + intent.getStringExtra("msg_body"));
            }
        }, new IntentFilter("SmsMessage.intent.PASSWORD"));

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu("Your code is 4711"), pdu("See you at eight")});
        // "3gpp" names the GSM PDU format for SmsMessage.createFromPdu.
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> expected = new ArrayList<>();
        expected.add("+31641600986: Your code is 4711");
        expected.add("+31641600986: See you at eight");
        // Both PDUs must come through with the same sender, one entry each, in the order sent.
        assertEquals(expected, passedOn);
    }
}
