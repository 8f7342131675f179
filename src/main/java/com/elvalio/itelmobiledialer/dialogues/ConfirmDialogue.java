package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one number of a list. Extras: "Action" (handed back as "Return Action") and
 * "ListOfNumbers", a Bundle whose "PhoneList" has a title (or a blank) at index 0 and the
 * numbers after it. The pick comes back as "NumberPicked".
 */
public class ConfirmDialogue extends Activity {
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String action = getIntent().getStringExtra("Action");
		Bundle list = getIntent().getBundleExtra("ListOfNumbers");
		@SuppressWarnings("unchecked")
		List<String> phoneList = list == null ? null : (List<String>) list.getSerializable("PhoneList");
		if (phoneList == null || phoneList.size() < 2) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String title = phoneList.get(0);
		final ArrayList<String> numbers = new ArrayList<String>(phoneList.subList(1, phoneList.size()));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null && title.length() != 0) {
			builder.setTitle(title);
		}
		builder.setItems(numbers.toArray(new String[numbers.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent data = new Intent();
				data.putExtra("Return Action", action);
				data.putExtra("NumberPicked", numbers.get(which));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
