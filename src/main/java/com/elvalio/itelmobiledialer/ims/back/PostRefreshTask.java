/*
 * A runnable for the group chat screen that turns the database's presence code for currentNumber
 * into a platform presence icon, then reloads the messages.
 */
package com.elvalio.itelmobiledialer.ims.back;

/**
 * Refreshes the header (presence, or the member names of a group) and the messages.
 */
class PostRefreshTask implements Runnable {
	private final SendMessageActivityForGroupChat activity;

	PostRefreshTask(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (SendMessageActivityForGroupChat.isGroupChat) {
			activity.showMemberNames();
		} else {
			int presence = activity.db.getPresenceStatus(SendMessageActivityForGroupChat.currentNumber);
			// Codes 1 to 4 map to online, busy, away and offline; any other value, for example 0,
			// leaves the current icon as it was.
			if (presence == 1) {
				activity.stateIcon.setImageResource(android.R.drawable.presence_online);
			} else if (presence == 2) {
				activity.stateIcon.setImageResource(android.R.drawable.presence_busy);
			} else if (presence == 3) {
				activity.stateIcon.setImageResource(android.R.drawable.presence_away);
			} else if (presence == 4) {
				activity.stateIcon.setImageResource(android.R.drawable.presence_offline);
			}
		}
		// Runs in both branches, so loader 0 is queried again after every header update.
		activity.getSupportLoaderManager().restartLoader(0, null, activity);
	}
}
