/*
 * Shows a prompt offering to place a paid call to a number, with a per-minute rate taken from the
 * launching intent. onCreate reads the "number" and "rate" extras and finishes at once if either
 * is missing. Otherwise it formats the rate as cents or dollars, appends a coloured question to
 * the message, wires the OK and Cancel buttons and starts a 15-second timer. onNewIntent refreshes
 * only the number and rate display. onDestroy undoes the receiver registration and the timer.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ProgressView;
import com.elvalio.itelmobiledialer.util.StringUtils;
import com.draronia.zipt.R;

import java.util.Timer;

public class UserOfflineDialog extends Activity {

	private Button okButton;
	private Button cancelButton;

	private TextView rateText;
	private TextView rateUnitText;
	private ProgressView loadingView;
	private String rate;
	String phoneNumber;
	private Timer timeoutTimer;

	// Asks the dialer to place a VoIP call to the given number
	static void startVoipCall(UserOfflineDialog dialog, String number) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("startvoipcalltonumber", number);
		intent.putExtra("pushcall", false);
		LocalBroadcastManager.getInstance(dialog).sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_offline_call_prompt);

		// callReceiver is already non-null here because field initializers run before onCreate; it
		// is registered before the early finish paths, so onDestroy's unregister always has a
		// matching registration.
		LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

		rateText = (TextView) findViewById(R.id.rate);
		rateUnitText = (TextView) findViewById(R.id.cents_per_min);

		// The rate stays hidden, with the loading view showing, until the rate has been parsed
		// below.
		rateText.setVisibility(View.INVISIBLE);
		loadingView = (ProgressView) findViewById(R.id.loading_icon);

		SharedPreferences settings = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		settings.getString("username", "");
		phoneNumber = getIntent().getStringExtra("number");

		if (phoneNumber == null) {
			finish();
			return;
		}

		rate = getIntent().getStringExtra("rate");

		if (rate == null) {
			finish();
			return;
		} else {
			boolean usesDollar = false;
			try {
				double value = Double.parseDouble(rate);

				// Values of 1 or more are shown as dollars, smaller ones as cents: "1.2" shows
				// "1.20" with the dollar unit, while "0.035" becomes 3.5 and shows "3.50" with the
				// cents unit.
				if (value >= 1) {
					usesDollar = true;
				} else {
					value = value * 100;
				}

				// String.format uses the default locale, so the decimal separator follows the
				// device language.
				rate = String.format("%.2f", value);
				rateText.setVisibility(View.VISIBLE);
				rateText.setText(rate);

				if (usesDollar) rateUnitText.setText(R.string.dollar_per_min_dash);
				else rateUnitText.setText(R.string.cents_per_min_dash);
				
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);

			} catch (Exception exc) {
				rateText.setVisibility(View.VISIBLE);
				rateText.setText(StringUtils.replaceEmoticons(":("));
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
			}

			SpannableString qnmark = new SpannableString(getString(R.string.zipt_out)+"?");
			qnmark.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_dark)), 0, qnmark.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			((TextView) findViewById(R.id.confirmation_message)).append(" ");
			((TextView) findViewById(R.id.confirmation_message)).append(qnmark);

			okButton = (Button) findViewById(R.id.buttonOK);
			okButton.setOnClickListener(new OkClickListener(this));

			cancelButton = (Button) findViewById(R.id.buttonCancel);
			cancelButton.setOnClickListener(new CancelClickListener2(this));

			timeoutTimer = new Timer();
			// 15000 ms is 15 seconds from creation; TimeoutTask runs on the Timer's own background
			// thread, not the UI thread.
			timeoutTimer.schedule(new TimeoutTask(this), 15000);
		}
	}

	/**
	 * Unlike onCreate, this does not append to the message, rebind the buttons or restart the
	 * timer, so those stay as the first intent set them up.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent == null)
			return;

		phoneNumber = intent.getStringExtra("number");
		if (phoneNumber == null) {
			finish();
			return;
		}

		rate = intent.getStringExtra("rate");

		if (rate == null) {
			finish();
			return;
		} else {
			boolean usesDollar = false;
			try {
				double value = Double.parseDouble(rate);

				if (value >= 1) {
					usesDollar = true;
				} else {
					value = value * 100;
				}

				rate = String.format("%.2f", value);
				rateText.setVisibility(View.VISIBLE);
				rateText.setText(rate);

				if (usesDollar) rateUnitText.setText(R.string.dollar_per_min_dash);
				else rateUnitText.setText(R.string.cents_per_min_dash);
				
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);

			} catch (Exception exc) {
				rateText.setVisibility(View.VISIBLE);
				rateText.setText(StringUtils.replaceEmoticons(":("));
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 turns off the exit animation; every finish path, including the early ones
		// in onCreate and onNewIntent, goes through here.
		overridePendingTransition(0, 0);
	}

	private BroadcastReceiver callReceiver = new OfflineCallReceiver(this);

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
		// The timer is null when onCreate finished early because the number or rate was missing.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		super.onDestroy();
	}

}
