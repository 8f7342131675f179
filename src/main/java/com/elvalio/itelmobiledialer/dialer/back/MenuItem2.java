package com.elvalio.itelmobiledialer.dialer.back;

/**
 * One cell of the More grid: title, icon and the action id handleMenuAction runs.
 */
class MenuItem2 {
	final int titleId;
	final int iconId;
	final int action;

	MenuItem2(MorePageActivity activity, int titleId, int iconId, int action) {
		this.titleId = titleId;
		this.iconId = iconId;
		this.action = action;
	}
}
