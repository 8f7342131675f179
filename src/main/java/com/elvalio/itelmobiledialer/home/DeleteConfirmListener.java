/*
 * On confirmation, asks the contact database to delete the calls stored for the number given at
 * construction. It then closes the details screen that listed them.
 */
package com.elvalio.itelmobiledialer.home;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final CallLogDetailsActivity activity;
	private final String number;

	DeleteConfirmListener(CallLogDetailsActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContactDatabase.getInstance(activity).deleteCalls(number);
		activity.finish();
	}
}
