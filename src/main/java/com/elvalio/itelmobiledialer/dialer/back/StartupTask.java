/*
 * Builds the dialer screen: it inflates the dialpad layout, stores its views in the activity's
 * fields, attaches the input watcher and the delete button's long-click handler, and restores any
 * number dialed earlier. It then checks connectivity and saved credentials, and finally queues the
 * activity's update, focus and poll tasks on its handler.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.draronia.zipt.R;

class StartupTask implements Runnable {
	private final ITelMobileDialerGUI activity;

	StartupTask(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// builds the dialpad; the activity sets no content view itself
		activity.setContentView(R.layout.dialpad);
		activity.contentView = activity.findViewById(R.id.dialpad_content);
		activity.labelView = (TextView) activity.findViewById(R.id.label);
		activity.hintView = (TextView) activity.findViewById(R.id.hint);
		activity.firstText = (DynamicTextView) activity.findViewById(R.id.first_text);
		activity.secondText = (DynamicTextView) activity.findViewById(R.id.second_text);
		activity.thirdText = (DynamicTextView) activity.findViewById(R.id.third_text);
		activity.numberView = (NumberView) activity.findViewById(R.id.number_view);
		activity.numberView.addTextChangedListener(new InputTextWatcher(activity));
		activity.numberBuffer = new StringBuilder();
		activity.findViewById(R.id.delete).setOnLongClickListener(activity);
		// dialedNumber is static, so a number stored before this screen was rebuilt is put back
		// into the new dialpad here.
		if (ITelMobileDialerGUI.dialedNumber != null) {
			activity.setNumber(ITelMobileDialerGUI.dialedNumber);
		}
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		// The credential check sits in the else branch, so with no connected network only dialog
		// 12 shows, even if the username or password is also missing.
		if (network == null || !network.isConnected()) {
			activity.showDialog(12);
		} else if (activity.preferences.getString("username", "").length() == 0
				|| activity.preferences.getString("password", "").length() == 0) {
			activity.showDialog(13);
		}
		activity.handler.post(activity.updateTask);
		activity.handler.post(activity.focusTask);
		// The update and focus tasks run on the next handler turns, and polling starts one second
		// later.
		activity.handler.postDelayed(activity.pollTask, 1000);
	}
}
