/*
 * Shows a low-balance post-call dialog that reuses the call-finished layout with the duration
 * hidden. The call-back button becomes a top-up button that opens RootActivityBack1 with
 * "show_topup". The cancel button becomes an Invite button only when ContactDatabase reports the
 * number is not an app user. A Timer runs CloseTimerTask2 after ten seconds, and
 * DialerGuiReceiver2 listens on the local dialer GUI action until onDestroy. sendSms is a static
 * helper that sends a text, using the given activity as the PendingIntent context.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.back.RootActivityBack1;
import com.draronia.zipt.R;

import java.util.Timer;

public class CallFinishedDialogLowBalance extends Activity {
	private static short shortCode = 8901;
	/**
	 * Length threshold in sendSms: texts longer than this go out as multipart.
	 */
	static int maxSingleSmsLength = 160;
	static String smsSentAction = "sms_sent";
	static String smsDeliveredAction = "sms_delivered";
	private String message;
	private String title;
	private SharedPreferences preferences;
	private BroadcastReceiver dialerReceiver = new DialerGuiReceiver2(this);
	private Timer quitTimer;
	String number;

	static void openTopup(CallFinishedDialogLowBalance activity) {
		Intent intent = new Intent(activity, RootActivityBack1.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing RootActivityBack1 in the task, clearing the
		// activities above it, and hands it this intent through onNewIntent instead of recreating
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("show_topup", "");
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_call_finished_dialog);
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

		this.number = this.getIntent().getStringExtra("number");
		if(number == null) {
			// With no number extra, the string "Unknown" is what the contact database check below
			// receives.
			this.number = "Unknown";
		}
		this.title = this.getIntent().getStringExtra("title");
		if(this.title != null) {
			((TextView)findViewById(R.id.title)).setText(this.title);
		}

		this.message = this.getIntent().getStringExtra("message");
		if(this.message != null) {
			findViewById(R.id.confirmation_message).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.confirmation_message)).setText(this.message);
		}
		else {
			findViewById(R.id.confirmation_message).setVisibility(View.GONE);
		}

		findViewById(R.id.call_duration).setVisibility(View.GONE);
		Button button =(Button)findViewById(R.id.buttonCancel); 

		ContactDatabase contactDb = ContactDatabase.getInstance(this);
		boolean b = contactDb.isAppUser(number);

		// An app user gets no invite button at all; otherwise the cancel button is relabelled
		// Invite and its click goes to InviteClickListener.
		if(b) {
			button.setVisibility(View.GONE);
		}
		else {
			button.setVisibility(View.VISIBLE);
			button.setText(getString(R.string.menu_invite));
			findViewById(R.id.buttonCancel).setOnClickListener(new InviteClickListener(this));
		}

		Button button1 =(Button)findViewById(R.id.buttonCallBack); 
		button1.setText( getString(R.string.menu_topup));
		button1.setOnClickListener(new TopupClickListener(this));


		quitTimer = new Timer();
		// 10000 ms, versus 3000 in CallFinishedDialog; the task runs on the Timer's own thread.
		quitTimer.schedule(new CloseTimerTask2(this), 10000);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		// The null check keeps onDestroy from throwing if onCreate stopped before the timer was
		// created.
		if(quitTimer != null) {
			quitTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Branches on length: a 200-character text exceeds 160 and goes through divideMessage as
	 * several parts, while a 120-character text goes in one sendTextMessage call with both
	 * intents. Both PendingIntents use request code 0 and flags 0.
	 */
	static void sendSms(CallFinishedDialogLowBalance activity, String destination, String text) {
		SmsManager manager = SmsManager.getDefault();
		// These broadcasts fire when the single-part message is sent and when it is delivered,
		// under the smsSentAction and smsDeliveredAction action strings.
		PendingIntent sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent(smsSentAction), 0);
		PendingIntent deliveredIntent = PendingIntent.getBroadcast(activity, 0, new Intent(smsDeliveredAction), 0);
		// Long texts go out as a multipart message without status reports
		if(text.length() > maxSingleSmsLength) {
			manager.sendMultipartTextMessage(destination, null, manager.divideMessage(text), null, null);
		}
		else {
			manager.sendTextMessage(destination, null, text, sentIntent, deliveredIntent);
		}
	}
}
