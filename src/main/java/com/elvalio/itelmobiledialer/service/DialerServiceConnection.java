package com.elvalio.itelmobiledialer.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a screen to the DialerService (creating it if needed) and holds the service once bound.
 */
public class DialerServiceConnection implements ServiceConnection {
	private final Context context;
	private DialerService service;
	private boolean bound = false;

	public DialerServiceConnection(Context context) {
		this.context = context;
	}

	public DialerServiceConnection bind() {
		bound = context.bindService(new Intent(context, DialerService.class), this, Context.BIND_AUTO_CREATE);
		return this;
	}

	public void unbind() {
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
		service = null;
	}

	/** The service, or null until the binding is made. */
	public DialerService getService() {
		return service;
	}

	public DialerService getDialerService() {
		return getService();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((DialerService.LocalBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
