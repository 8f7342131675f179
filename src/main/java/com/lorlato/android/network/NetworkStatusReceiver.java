package com.lorlato.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver endpoint that receives network status change
 * messages from the Android OS, and passes the notifications on to 
 * the provided PicoNetworkManager
 *
 */
class NetworkStatusReceiver extends BroadcastReceiver {

	final PicoNetworkManager networkManager;
	
	NetworkStatusReceiver(PicoNetworkManager networkManager) {
		super();
		this.networkManager = networkManager;
	}
	
	/**
	 * Forwards every CONNECTIVITY_ACTION broadcast to the manager. It is registered without a
	 * handler, so this runs on the main thread.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.networkManager.receivedNetworkStatusChange(context, intent);
	}
}
