/*
 * Click handler that hides the options panel and shows an OK/Cancel dialog whose text field is
 * prefilled with the current group name; OK renames the group through
 * SendMessageActivity.changeGroupName.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.draronia.zipt.R;

class ChangeGroupNameClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	ChangeGroupNameClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.optionsLayout.setVisibility(View.GONE);
		final EditText nameField = new EditText(activity);
		nameField.setText(activity.groupName);
		new AlertDialog.Builder(activity).setTitle(R.string.menu_settings).setView(nameField)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameField.getText().toString().trim();
						// Input that is blank after trimming ("  " becomes ""), or a missing
						// static group id, makes OK just close the dialog without renaming.
						if (name.length() != 0 && SendMessageActivity.groupId != null) {
							SendMessageActivity.changeGroupName(activity, name);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).create().show();
	}
}
