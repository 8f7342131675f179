/*
 * Rate lookup screen with a number input and an output line, driven by a local receiver on the
 * dialpad filter and a text watcher on the input. A contact picker can fill the input. When a
 * picked contact has several numbers, onActivityResult stores them and shows a chooser dialog
 * built in onCreateDialog. setOutputText and setStatusIcon post their work to a Handler made in
 * onCreate, so they cannot run before onCreate has created it.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.draronia.zipt.R;

import java.util.LinkedList;
import java.util.List;

public class RateActivity extends Activity {
	BroadcastReceiver receiver = new DialpadReceiver(this);
	private Handler handler;
	EditText inputView;
	TextView outputView;
	private SharedPreferences preferences;
	/**
	 * Element 0 is used as the dialog title and the remaining elements as numbers; the list is
	 * replaced on each contact pick.
	 */
	List<String> numbers = new LinkedList<>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.preferences = getSharedPreferences("MobileDialer", 0);
		setContentView(R.layout.rate);
		this.inputView = (EditText) findViewById(R.id.input);
		this.outputView = (TextView) findViewById(R.id.output);
		this.handler = new Handler();
		// Starts from the dialer GUI's shared output text and the current registration state.
		setOutputText(ITelMobileDialerGUI.outputText);
		setStatusIcon(SIPProvider.registered);
		// Registered here and removed in onDestroy; the two must stay paired so the receiver does
		// not outlive the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		this.inputView.addTextChangedListener(new InputTextWatcher(this));
		this.inputView.requestFocus();
	}

	protected void onResume() {
		super.onResume();
		// Forces the soft keyboard open each time the screen resumes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_contact:
				// The view id is passed as the request code, which comes back in onActivityResult
				// and becomes the dialog id.
				ContactHelper.getInstance().pickContact(this, v.getId());
				return;
			default:
				return;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			this.numbers = ContactHelper.getInstance().getNumbers(this, data.getData());
			int size = this.numbers.size();
			// Fewer than two entries means there is no number after element 0. Exactly two means a
			// single number, which goes into the input with non-digits stripped, e.g. "+1
			// 555-0100" becomes "15550100".
			if (size < 2) {
				Toast.makeText(this, R.string.no_number_found, 1).show();
			} else if (size == 2) {
				this.inputView.setText(this.numbers.get(1).replaceAll("\\D", ""));
			} else {
				// The activity caches managed dialogs by id, so removing the dialog first makes
				// onCreateDialog rebuild it with this contact's list.
				removeDialog(requestCode);
				showDialog(requestCode);
			}
		}
	}

	public Dialog onCreateDialog(int id) {
		// remove(0) takes the title out of numbers, so the list then holds only the selectable
		// numbers.
		return new AlertDialog.Builder(this).setTitle(this.numbers.remove(0)).setIcon(R.mipmap.icon).setItems(this.numbers.toArray(new String[0]), new ContactNumberClickListener(this)).create();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case 4:
				finish();
				return true;
			default:
				return false;
		}
	}

	public final void setOutputText(String text) {
		// Posting runs the update on the handler's thread, the main thread where onCreate built
		// it, so these methods can be called from other threads.
		this.handler.post(new SetOutputTextRunnable(this, text));
	}

	public final void setStatusIcon(boolean active) {
		this.handler.post(new SetStatusIconRunnable(this, active ? R.drawable.active : R.drawable.inactive));
	}
}
