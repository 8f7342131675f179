/*
 * Drives the signup screen from two kinds of broadcast. An SMS is acted on only while the screen's
 * smsReceived flag is false and its text contains the app's name. When that text holds a digit
 * run, the run is filled into the number field and activation starts. A service reply with
 * "accepted" moves to the activation views and opens the SMS wait dialog. A reply with "error"
 * closes both dialogs, shows the error text and calls the resend handler.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.draronia.zipt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two sources. The service's signup action: "accepted" (the server sends the PIN), "error"
 * (message text). The system's incoming SMS: the signup SMS names the app and carries the PIN,
 * which is filled in and activated.
 */
class SignupReceiver extends BroadcastReceiver {
	/**
	 * Matches four or more digits in a row, and find takes the first such run: "PIN 48213 here"
	 * yields "48213", while "PIN 123" yields nothing.
	 */
	private static final Pattern PIN = Pattern.compile("\\d{4,}");
	private final SignupActivityback activity;

	SignupReceiver(SignupActivityback activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			String body = readSms(intent);
			if (body == null || activity.smsReceived || !body.contains(activity.getString(R.string.app_name))) {
				return;
			}
			Matcher matcher = PIN.matcher(body);
			if (matcher.find()) {
				SignupActivityback.markSmsReceived(activity);
				SignupActivityback.dismissSmsWaitDialog(activity);
				activity.numberField.setText(matcher.group());
				activity.onActivate(activity.numberField);
			}
			// An SMS intent returns here even when no PIN is found, so it never reaches the
			// "accepted" and "error" checks.
			return;
		}
		if (intent.hasExtra("accepted")) {
			SignupActivityback.dismissSignupProgressDialog(activity);
			SignupActivityback.showActivationViews(activity);
			SignupActivityback.showSmsWaitDialog(activity);
		} else if (intent.hasExtra("error")) {
			SignupActivityback.dismissSignupProgressDialog(activity);
			SignupActivityback.dismissSmsWaitDialog(activity);
			Toast.makeText(activity, intent.getStringExtra("error"), Toast.LENGTH_LONG).show();
			activity.onResend(activity.resendButton);
		}
	}

	private static String readSms(Intent intent) {
		if (intent.getExtras() == null) {
			return null;
		}
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		if (pdus == null) {
			return null;
		}
		String format = intent.getStringExtra("format");
		StringBuilder body = new StringBuilder();
		// A long SMS arrives as several PDUs. Their bodies are joined in order, and any PDU that
		// gives no message or no body is skipped.
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		return body.toString();
	}
}
