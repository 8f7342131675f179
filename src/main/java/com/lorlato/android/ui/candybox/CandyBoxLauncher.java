package com.lorlato.android.ui.candybox;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CandyBoxLauncher {

	private static final CandyBoxLauncher instance = new CandyBoxLauncher();
	private Context inputPanelContext;
	/**
	 * Static, so shared across the process. In this class it becomes true only in launchInputPanel
	 * and false only when the instance is built.
	 */
	private static boolean launchingInputPanel = false;
	/**
	 * Stays 100 until a launch request with valid arguments replaces it.
	 */
	private static int inputPanelHeight = 100;
	private Map<Object, Object> listenersMap;
	
	public static boolean isLaunchingInputPanel() {
		return launchingInputPanel;
	}

	private CandyBoxLauncher() {
		CandyBoxLauncher.launchingInputPanel = false;
		this.listenersMap = new HashMap<Object, Object>();
	}
	
	public static CandyBoxLauncher getInstance() {
		return instance;
	}
	
	/**
	 * Marks the LorlaTo input panel as launching and records
	 * the requested height, provided the arguments are valid.
	 * 
	 * params: 
	 * 	context - the context in which the input panel should be launched.
	 * 	listener - the listener to be notified about the launch.
	 * 	inputPanelHeight - specifies the height value in which the input panel should
	 * 					   be launched with; must be greater than zero. 
	 */
	public void launchInputPanel(Context context, LaunchInputPanelListener listener, int inputPanelHeight) {
		
		// A null context, a null listener or a height of 0 or less leaves all state unchanged. The
		// listener is not called here in either case.
		if (context != null && listener != null && inputPanelHeight > 0) {
			CandyBoxLauncher.launchingInputPanel = true;
			CandyBoxLauncher.inputPanelHeight = inputPanelHeight;
		}
	}

	public interface LaunchInputPanelListener {

		/**
		 * Both callbacks receive the input panel's context and the launcher that handled the request.
		 */
		public void onLaunchSuccess(Context inputPanelContext, CandyBoxLauncher candyBoxLauncher);
		public void onLaunchFail(Context inputPanelContext, CandyBoxLauncher candyBoxLauncher);
	}
}
