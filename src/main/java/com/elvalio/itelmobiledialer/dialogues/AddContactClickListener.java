/*
 * Opens the system's insert-or-edit contact screen in a new task, with the dialogue's number
 * filled in as the phone. It then closes the dialogue so only the contacts screen remains.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

class AddContactClickListener implements View.OnClickListener {
	private final AddToContactDialogue activity;

	AddContactClickListener(AddToContactDialogue activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, activity.number);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
