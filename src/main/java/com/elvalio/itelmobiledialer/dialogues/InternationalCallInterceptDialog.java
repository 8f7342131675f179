/*
 * Shows one dialog for the intercepted number and closes itself after any choice; without a
 * non-empty "number" extra it finishes at once. The positive button broadcasts "startcall" with
 * the bare digits. The negative button opens the system dialer at "tel:+" and the number, in a new
 * task. Cancelling only finishes the activity.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.draronia.zipt.R;

/**
 * An international call the system was about to place was stopped (extra "number", digits only).
 * The user places it through the app, or through the phone: the receiver lets the next call pass
 * since DialerService.allowCallIntercept is already cleared.
 */
public class InternationalCallInterceptDialog extends Activity {
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String number = getIntent().getStringExtra("number");
		if (number == null || number.length() == 0) {
			finish();
			return;
		}
		// The message adds a leading plus to the digits, so "15551234" is shown as "+15551234".
		dialog = new AlertDialog.Builder(this).setIcon(R.mipmap.icon).setTitle(R.string.call_routing_title)
				.setMessage("+" + number)
				.setPositiveButton(R.string.app_name, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
						intent.putExtra("startcall", number);
						LocalBroadcastManager.getInstance(InternationalCallInterceptDialog.this).sendBroadcast(intent);
						finish();
					}
				})
				.setNegativeButton(R.string.call_routing_callthrough, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + number));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).create();
		dialog.show();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog as the activity is destroyed, so the dialog does not outlive the
		// window it belongs to.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
