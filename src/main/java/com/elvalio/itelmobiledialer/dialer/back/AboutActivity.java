/*
 * Shows the app version, opens share, social-page and contact actions, and mirrors the dialer's
 * status line and registration icon. onCreate reads the version, wires the four visible buttons,
 * and registers an AboutReceiver on the dialpad broadcast filter. It then seeds the screen from
 * ITelMobileDialerGUI.dialedNumber and SIPProvider.registered. Every UI update goes through
 * showText and setIconState, which post runnables to the handler. The contact-us dialog is stored
 * in a field so the dialog's own buttons can dismiss it after acting.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.draronia.zipt.R;

public class AboutActivity extends Activity implements android.view.View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The handler must exist before showText and setIconState run at the end of onCreate,
		// because both post through it.
		handler = new Handler();

		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("Jsmith", e.getMessage());
		}

		TextView AppVersion = (TextView) findViewById(R.id.aboutAppVersion);
		AppVersion.setText(getString(R.string.version) + " " + versionName);

		findViewById(R.id.share_button).setOnClickListener(this);
		findViewById(R.id.facebookpagelink_button).setOnClickListener(this);
		findViewById(R.id.twitterpagelink_button).setOnClickListener(this);
		findViewById(R.id.contactus_button).setOnClickListener(this);

		// Status updates arrive on this filter while the screen is open; onDestroy unregisters the
		// same receiver instance.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		
		// Seeds the text and icon from shared static state, so the screen is correct before any
		// broadcast arrives.
		showText(ITelMobileDialerGUI.dialedNumber);
		setIconState(SIPProvider.registered);		
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// Dismissing a still-showing dialog before the activity goes avoids leaking its window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_button:
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					getString(R.string.share_text));
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.share_subject));
			shareIntent.setType("text/plain");

			// The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
			startActivity(Intent.createChooser(shareIntent,
					getString(R.string.share_chooser_title)));
			break;
		case R.id.facebookpagelink_button:
			Intent eVintent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.facebook_page_link)));
			startActivity(eVintent);
			break;
		case R.id.twitterpagelink_button:
			Intent prevVintent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.twitter_page_link)));
			startActivity(prevVintent);
			break;
			
		case R.id.contactus_button:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(getLayoutInflater().inflate(R.layout.contact_us_dialog_layout, null));
			builder.setTitle(getString(R.string.contact_us_dialog_title));
			dialog = builder.create();
			dialog.show();
			break;
		// The contact_us_* cases act on buttons inside the dialog built above, and call dismiss on
		// it, so they rely on that dialog having been created first.
		case R.id.contact_us_call_button:
		{
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			// The call, SMS and IMS cases send no intent to another app; they put the contact
			// number under an action-specific key in a local broadcast.
			intent.putExtra("startcall", getString(R.string.contact_number));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);	
			dialog.dismiss();
		}
			break;
		case R.id.contact_us_sms_button:
		{
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("startsms", getString(R.string.contact_number));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			dialog.dismiss();
		}
			break;
		case R.id.contact_us_email_button:
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// EXTRA_EMAIL must be a String array, even for a single recipient.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email)});
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(intent);
			dialog.dismiss();
		}
			break;
		case R.id.contact_us_ims_button:
		{
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("startims", getString(R.string.contact_number));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);	
			dialog.dismiss();
		}
			break;

		default:
			break;
		}

	}
	
	public final void showText(final String text) {
		handler.post(new AboutShowTextRunnable(this, text));
	}
	
	public final void setIconState(boolean state) {
		// Maps the registration flag to a drawable; for example, true posts R.drawable.active.
		final int iconId = (state) ? R.drawable.active: R.drawable.inactive;
		handler.post(new AboutIconStateRunnable(this, iconId));
	}	

	private String versionName;
	private Handler handler;
	private AlertDialog dialog;
	/**
	 * Created at field initialization with this activity, so the same instance is both registered
	 * and unregistered.
	 */
	private BroadcastReceiver receiver = new AboutReceiver(this);
}
