/*
 * Hosts a single-button AlertDialog showing the "message" extra and finishes at once when the
 * extra is missing; separate listener classes, given this activity, handle OK, dismiss and cancel.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

public class AlertDialogActivity extends Activity {
	private AlertDialog dialog;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String message = this.getIntent().getStringExtra("message");
		if(message == null) {
			finish();
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage(message);
			adb.setNeutralButton(android.R.string.ok, new AlertOkListener(this));
			Log.d("RateFragment", "Showing alert dialog: "+message);
			
			dialog = adb.create();
			// Dismiss and cancel listeners are set before show(), so every way the user can
			// close the dialog is observed.
			dialog.setOnDismissListener(new AlertDismissListener(this));
			dialog.setOnCancelListener(new AlertCancelListener(this));
			dialog.show();
		}
	}

	@Override protected void onDestroy() {
		// The listeners are detached before dismiss, so closing the dialog during teardown does
		// not fire the dismiss or cancel callbacks.
		if(dialog != null) {
			dialog.setOnDismissListener(null);
			dialog.setOnCancelListener(null);
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}
}
