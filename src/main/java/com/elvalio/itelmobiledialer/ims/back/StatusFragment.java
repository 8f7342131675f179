/*
 * Builds the presence screen in code: a radio group, a status text box and an OK button, all
 * filled in from the MobileDialer shared preferences. On OK, the choice is saved to those
 * preferences and then broadcast locally on the dialer GUI intent action. The values stored and
 * the values sent are therefore always the same pair.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * The user's own presence (1 online, 2 busy, 3 away, 4 offline) and status text, sent to the
 * service as "changepresence" = {presence, text}.
 */
public class StatusFragment extends Fragment implements View.OnClickListener {
	private static final String[] PRESENCES = {"Online", "Busy", "Away", "Offline"};
	private RadioGroup presenceGroup;
	private EditText statusText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		presenceGroup = new RadioGroup(getActivity());
		for (int i = 0; i < PRESENCES.length; i++) {
			RadioButton button = new RadioButton(getActivity());
			// Each button's id is its index plus one, so the checked id equals the presence code;
			// for example, Away at index 2 gets id 3.
			button.setId(i + 1);
			button.setText(PRESENCES[i]);
			presenceGroup.addView(button);
		}
		// With no saved value the default is 1, so Online is checked on first use.
		int presence = getActivity().getSharedPreferences("MobileDialer", 0).getInt("presence", 1);
		presenceGroup.check(presence);
		layout.addView(presenceGroup);
		statusText = new EditText(getActivity());
		statusText.setText(getActivity().getSharedPreferences("MobileDialer", 0).getString("status_text", ""));
		layout.addView(statusText);
		Button save = new Button(getActivity());
		save.setText(android.R.string.ok);
		save.setOnClickListener(this);
		layout.addView(save);
		return layout;
	}

	@Override
	public void onClick(View v) {
		int presence = presenceGroup.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when nothing is checked, and that case falls back to
		// 1 (Online).
		if (presence < 1) {
			presence = 1;
		}
		String text = statusText.getText().toString();
		// commit writes the preferences synchronously, before the broadcast is sent.
		getActivity().getSharedPreferences("MobileDialer", 0).edit().putInt("presence", presence)
				.putString("status_text", text).commit();
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("changepresence", new String[]{String.valueOf(presence), text});
		// The extra is a two-element string array: the presence code as text, then the status
		// text, which may be empty.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
}
