package com.elvalio.itelmobiledialer.dialer.back;

import android.widget.TabHost;

/**
 * Refreshes the unread-IM badge on every tab change.
 */
class TabSwitchListener implements TabHost.OnTabChangeListener {
	private final RootActivityBack1 activity;

	TabSwitchListener(RootActivityBack1 activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		activity.updateNotificationBadge();
	}
}
