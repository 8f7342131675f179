package com.lorlato.android.ui.candybox;

import android.content.Context;

public interface CandyBoxLauncher$LaunchInputPanelListener {

	/**
	 * Both callbacks receive the input panel's context and the launcher that handled the request.
	 */
	public void onLaunchSuccess(Context inputPanelContext, CandyBoxLauncher candyBoxLauncher);
	public void onLaunchFail(Context inputPanelContext, CandyBoxLauncher candyBoxLauncher);
}
