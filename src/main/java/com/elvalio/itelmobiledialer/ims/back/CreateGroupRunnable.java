/*
 * Runnable that calls SendMessageActivity.createGroup with the activity's member list and group
 * name, read when it runs rather than when it is built.
 */
package com.elvalio.itelmobiledialer.ims.back;

class CreateGroupRunnable implements Runnable {
	private final SendMessageActivity activity;

	CreateGroupRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SendMessageActivity.createGroup(activity, activity.groupMembers, activity.groupName);
	}
}
