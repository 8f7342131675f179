package com.lorlato.android.network;

/**
 * Interface used by PicoNetworkManager for notifying interested
 * listeners of connectivity changes
 *
 */
public interface PicoNetworkManager$NetworkStatusListener {

	/**
	 * Callback method that is invoked when 
	 * the network connectivity status changes
	 * @param connected whether the device is currently connected to a network
	 */
	void onNetworkStatusChanged(boolean connected);
}
