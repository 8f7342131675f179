/*
 * Tracks device network connectivity for the SDK through one eagerly created shared instance. On
 * construction it looks up the ConnectivityManager and registers a NetworkStatusReceiver on the
 * application context for connectivity broadcasts. Each broadcast comes back through
 * receivedNetworkStatusChange, which queries the current state and passes it to every entry in
 * networkStatusListeners. Both lookups depend on PicoManager already holding a context.
 */
package com.lorlato.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorlato.android.PicoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class that manages Network connectivity events
 *
 */
public class PicoNetworkManager {

	/**
	 * Interface used by PicoNetworkManager for notifying interested
	 * listeners of connectivity changes
	 *
	 */
	public interface NetworkStatusListener {

		/**
		 * Callback method that is invoked when 
		 * the network connectivity status changes
		 * @param connected whether the device is currently connected to a network
		 */
		void onNetworkStatusChanged(boolean connected);
	}

	/**
	 * Built during class initialization, so if PicoManager has no context at that moment the
	 * receiver is never registered.
	 */
	private static final PicoNetworkManager instance = new PicoNetworkManager();
	public List<NetworkStatusListener> networkStatusListeners;
	private ConnectivityManager connectivityManager;
	private BroadcastReceiver networkStatusReceiver;
	
	public static PicoNetworkManager getInstance() {
		return instance;
	}
	
	private PicoNetworkManager() {
		Context context = PicoManager.getInstance().currentContext();
		if (context != null)
			this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		this.setupNetworkStatusReceiver();
	}
	
	public boolean isConnectedToNetwork() {
		Context context = PicoManager.getInstance().currentContext();
		// Retries the lookup here because the constructor skips it when no context was available
		// yet.
		if (this.connectivityManager == null && context != null)
			this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (this.connectivityManager != null) {
			NetworkInfo currentNetwork = connectivityManager.getActiveNetworkInfo();
			if (currentNetwork != null)
				return currentNetwork.isConnected();
		}
		// Having no ConnectivityManager or no active network both count as disconnected.
		return false;
	}
	
	private void setupNetworkStatusReceiver() {
		this.networkStatusReceiver = new NetworkStatusReceiver(this);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		Context context = PicoManager.getInstance().currentContext();
		if (context != null)
			context.getApplicationContext().registerReceiver(networkStatusReceiver, filter);
		// The list is created even when no context was present, so listeners can still be added.
		this.networkStatusListeners = new ArrayList<NetworkStatusListener>();
	}
	
	final void receivedNetworkStatusChange(Context context, Intent intent) {
		
		if (this.networkStatusListeners != null && this.networkStatusListeners.size() > 0) {
			for (int i = 0; i < this.networkStatusListeners.size(); i++) {
				// Connectivity is re-queried for each listener rather than read from the intent,
				// which is unused.
				this.networkStatusListeners.get(i).onNetworkStatusChanged(this.isConnectedToNetwork());
			}
		}		
	}
}
