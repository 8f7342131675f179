package com.elvalio.itelmobiledialer.dialer.back;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.elvalio.itelmobiledialer.phonebook.back.PhoneBookContainerActivity;

/**
 * Touching the contacts tab while it is shown closes its options row or goes back to the list.
 */
class TabTouchListener implements View.OnTouchListener {
	private final RootActivityBack1 activity;

	TabTouchListener(RootActivityBack1 activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && "tid2".equals(activity.tabHost.getCurrentTabTag())) {
			Activity contacts = activity.getLocalActivityManager().getActivity("tid2");
			if (contacts instanceof PhoneBookContainerActivity) {
				((PhoneBookContainerActivity) contacts).dismissOptionsOrBack();
			}
		}
		return false;
	}
}
