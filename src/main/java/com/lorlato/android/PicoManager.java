package com.lorlato.android;

import android.content.Context;
import android.util.Log;

import com.lorlato.android.candybox.CandyBox;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.candystore.CandyStore.PaymentServiceType;
import com.lorlato.android.data.PCStore;
import com.lorlato.android.network.IPicoPingable;
import com.lorlato.android.network.IPicoPinger;
import com.lorlato.android.network.PicoHTTPClient;
import com.lorlato.android.network.PicoHTTPClient.StatusCodeListener;
import com.lorlato.android.user.PicoUser;
import com.lorlato.android.utils.PCLogger;
import com.lorlato.android.utils.PicoContentManager;
import com.lorlato.android.utils.PicoFileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.openudid.OpenUDID_manager;

public final class PicoManager implements IPicoPinger {

    // MARK: - Ping Phase Enum
    enum PingPhase {
        STARTUP,
        ACTIVE,
        BACKGROUND
    }

    // MARK: - Singleton
    private static final PicoManager instance = new PicoManager();
    
    // MARK: - Member Variables
    private Context _currentContext;
    private String _storeId;
    /**
     * Static and read only in registerStore, so set it before registering the store for it to take
     * effect.
     */
    private static boolean connectAutomatically = true;		// should we automatically start pinging/connect this SDK to server on init?
    
    // MARK: - Pinging
    private ScheduledExecutorService pingScheduler;
    /**
     * Kept so the next resumePing can cancel it; at most one ping task is scheduled at a time.
     */
    private ScheduledFuture<?> scheduled;
	private IPicoPingable[] pingables;			// components pinged in turn by pingRoutine()
	private int pingIndex = 0;
	/**
	 * Intervals are in seconds; background is 60 * 5 = 300 seconds.
	 */
	private final long STARTUP_PING_INTERVAL = 1;
	private final long ACTIVE_PING_INTERVAL = 60;
	private final long BACKGROUND_PING_INTERVAL = 60 * 5;
	long pingInterval = STARTUP_PING_INTERVAL;
	private PingPhase pingPhase = PingPhase.STARTUP;
	/**
	 * Maintenance listeners fire only when the flag changes, not on every status code.
	 */
	PicoHTTPClient.StatusCodeListener statusCodeListener = new StatusCodeListener() {
        public void onStatusCode(int statusCode, boolean maintenanceMode) {
            if(PicoManager.this.maintenanceMode != maintenanceMode) {
                dispatchMaintenanceModeStatus(maintenanceMode);
            }
            // Set after dispatch, so isMaintenanceMode() still returns the old value while
            // listeners run.
            PicoManager.this.maintenanceMode = maintenanceMode;
        }
    };

    /**
     * On ping success call this method to notify the registered store and user info listeners
     * @param pingable the component whose ping succeeded
     */
    public final void onPingSuccess(IPicoPingable pingable) {
    	// informs registered listeners about store info updated, if the store was pinged
    	if(pingable == _candyStore) {
    		// The "connected" log line is written only when at least one listener is registered.
    		if(storeInfoListeners.size() > 0) {
	    		for (StoreInfoListener listener : storeInfoListeners) {
	    			listener.storeInfoUpdated(_candyStore.getStoreInfo());
	    		}

                Log.i(Global.TAG, "CandyStore connected");
    		}
    	}
        else if (pingable == PicoUser.currentUser() ) {
            if (userInfoListeners.size() > 0) {
                for (UserInfoListener listener : userInfoListeners) {
                    listener.userInfoUpdated( PicoUser.currentUser() );
                }

                Log.i(Global.TAG, "PicoUser connected");
            }
        }
        
        // Checked on every success; adjustPingInterval acts only once, but failed downloads are
        // retried on each success while everything is connected.
        if(allConnected()) {
            Log.i(Global.TAG, "All Pingers connected!");
            adjustPingInterval();

            // resume failed downloads here
            PicoContentManager.getInstance().retryFailedDownloads();
        }
        else {
            PCLogger.d(Global.TAG, "some pingables not connected still...");
        }
    }

    public final void onPingFail(IPicoPingable pingable) {
        PCLogger.d(Global.TAG, "[PicoManager.onPingFail] Reported by: " + pingable);
    }

    /**
     * True for an empty array; pingables stays null until registerStore runs.
     */
    public final boolean allConnected() {
        boolean connected = true;
    	for(IPicoPingable pingable : pingables) {
    		if ( !pingable.connected() ) {
                connected = false;
                break;
            }
    	}
    	return connected;
    }

    // MARK: - Registered listeners
    private CopyOnWriteArrayList<StoreInfoListener> storeInfoListeners;
    private CopyOnWriteArrayList<UserInfoListener> userInfoListeners;

    // MARK: - Private accessors
    private CandyBox _candyBox = CandyBox.getInstance();
    private CandyStore _candyStore = CandyStore.getInstance();

    // MARK: - Initialization and setup
    private PicoManager() {
        // Copy-on-write lets a listener remove itself inside its callback without a
        // ConcurrentModificationException.
        storeInfoListeners = new CopyOnWriteArrayList<StoreInfoListener>();
        userInfoListeners = new CopyOnWriteArrayList<UserInfoListener>();

        // The singleton is built once, so this status listener is added only once.
        PicoHTTPClient.getInstance().addStatusCodeListener(statusCodeListener);
        maintenanceModeListeners = new ArrayList<MaintenanceModeListener>();
        maintenanceMode = false;
    }

    /**
     * Set whether the SDK will attempt to connect to the server by default after the store id is set
     * @param shouldConnect boolean whether to connect automatically
     */
    public static void setConnectAutomatically(boolean shouldConnect) {
    	connectAutomatically = shouldConnect; 
    }
    
    /**
     * Is the SDK configured to connect to the LorlaTo server automatically
     * 
     * @return boolean Returns whether the SDK is configured to automatically connect to the server upon store registration
     */
    public static boolean isConnectAutomatically() {
    	return connectAutomatically;
    }

    // MARK: - Maintenance mode
    private List<MaintenanceModeListener> maintenanceModeListeners;
    public final boolean isMaintenanceMode() {
    	return this.maintenanceMode;
    }
    boolean maintenanceMode;


    /**
     * MaintenanceModeListener interface
     */
	public interface MaintenanceModeListener {
		public void onMaintenanceMode(boolean mode);
	}
	
    /**
     * get Singleton instance.
     * @return Singleton PicoManager Object
     */
    final static public PicoManager getInstance() {
        return instance;
    }
    
    /**
     * This is the interface method for the end user to register the store on init
     * @param context 'Context' object set by user
     * @param storeId storeId set by user
     * @param clientApiKey client api key set by user
     */
    public final void registerStore(Context context, String storeId, String clientApiKey) {
    	registerStore(context, storeId, clientApiKey, null);
    }

    /**
     * This is the interface method for the end user to register the store on init
     * @param context 'Context' object set by user
     * @param storeId storeId set by user
     * @param clientApiKey client api key set by user
     * @param facebookAppId passed on to the in-app billing setup
     */
    public final void registerStore(Context context, String storeId, String clientApiKey, String facebookAppId) {
    	_currentContext = context;
    	this._storeId = storeId;

        // initialize OpenUDID
        OpenUDID_manager.sync(context);

        // The HTTP client is set up before any ping can be scheduled below.
        PicoHTTPClient.getInstance().initialize(storeId, clientApiKey);

        // initialize in-app billing
        _candyStore.setupInAppBilling(context, PaymentServiceType.GOOGLE_IAB, facebookAppId);

        // initialize CandyBox service
        _candyBox.getCandyBoxService().initialize();

        PCLogger.d(Global.TAG, "[PicoManager.registerStore] SDK dir path"
                + ": " + PicoFileManager.getInstance().pathForSDKDirectory());

        registerPingables();

    	// start pinging the server if configured to
        if (connectAutomatically) {
            // Without this, no ping runs until connect() is called.
            resumePing();
        }

        Log.i(Global.TAG, "============================================================");
        Log.i(Global.TAG, "LorlaTo android SDK " + Global.SDK_LIBRARY_VERSION);
        Log.i(Global.TAG, "API URL: " + PicoHTTPClient.getInstance().baseURL());
        Log.i(Global.TAG, "USE PRODUCTION: true");
    }

    /** populates the pingables array with system components that will be pinged
     * 
     */
    private void registerPingables() {
		// A second registerStore restarts the rotation at the store.
		this.pingIndex = 0;
		this.pingables = new IPicoPingable[3];
		// Order sets the rotation; the store is pinged on the first tick.
		this.pingables[0] = _candyStore;
		this.pingables[1] = PicoUser.currentUser();
		this.pingables[2] = _candyBox;
    }

    /**
     * Starts (or restarts) pinging the server.
     */
    public final void connect() {
    	resumePing();
    }
    
    private void resumePing() {
    	if(pingScheduler == null) {
    		// A single thread means ticks never overlap; a slow ping delays the next tick.
    		pingScheduler = Executors.newSingleThreadScheduledExecutor();
    	}
    	
    	// The period is fixed when the task is scheduled, so changing pingInterval needs a cancel
    	// and a reschedule.
    	if(scheduled != null) scheduled.cancel(true);
    	
    	// Initial delay is zero, so every resume pings at once.
    	scheduled = pingScheduler.scheduleAtFixedRate( 		// save the task so it can be cancelled on the next resume
    			new Runnable() {
    				@Override
    				public void run() {
    					PCLogger.d(Global.TAG, "Running ping task at " + pingInterval + " seconds");
        				pingRoutine();
    				}
    	    	}, 
    	    	0,				// initial delay
    	    	pingInterval,	// period, in seconds
    	    	TimeUnit.SECONDS
    	);
    }
    
    final void pingRoutine() {
    	PCLogger.d(Global.TAG, "[PicoManager.pingRoutine]");

		// One component per tick, round robin. Example: 3 pingables at 60 seconds means each is
		// pinged every 180 seconds, or every 3 seconds during startup.
		IPicoPingable pinger = this.pingables[pingIndex];
		// A component still busy with a previous ping is skipped, but its turn still passes.
		if (!pinger.pinging()) {
			PCLogger.d(Global.TAG, "Called ping() method of " + pinger.toString());
			pinger.ping(this);
		} else {
            PCLogger.d(Global.TAG, pinger.toString() + " already pinging...");
        }

        pingIndex++;
		if (pingIndex >= this.pingables.length) {
			pingIndex = 0;
		}
		
    }
    
    private void adjustPingInterval() {
		// Startup phase is over.
		if(pingPhase == PingPhase.STARTUP) {		// only change ping phase if we are currently in the startup period
			pingPhase = PingPhase.ACTIVE;

			// pingPhase was just set to ACTIVE, so pingInterval becomes 60.
			switch(pingPhase) {
			case STARTUP:
				pingInterval = STARTUP_PING_INTERVAL;
				break;
			case ACTIVE:
				pingInterval = ACTIVE_PING_INTERVAL;
				break;
			case BACKGROUND:
				pingInterval = BACKGROUND_PING_INTERVAL;
				break;
			default:
				pingInterval = ACTIVE_PING_INTERVAL;
				break;
			}
			
			// Reschedules so the new period applies.
			resumePing();
		}
    }

    public final void addStoreInfoListener(StoreInfoListener task) {
        // contains check keeps a listener from being added twice, so it gets one callback per
        // update.
        if (!this.storeInfoListeners.contains(task)) {
            this.storeInfoListeners.add(task);
        }
    }

    public final void removeStoreInfoListener(StoreInfoListener task) {
        if (this.storeInfoListeners.contains(task)) {
            this.storeInfoListeners.remove(task);
        }
    }

    public final void addUserInfoListener(UserInfoListener task) {
        if (!userInfoListeners.contains(task)) {
            userInfoListeners.add(task);
        }
    }

    public final void removeUserInfoListener(UserInfoListener task) {
        if (userInfoListeners.contains(task)) {
            userInfoListeners.remove(task);
        }
    }

    /**
     * StoreInfoListener interface
     */
	public interface StoreInfoListener {
		public void storeInfoUpdated(PCStore storeInfo);
	}

    /**
     * UserInfoListener interface
     */
	public interface UserInfoListener {
		public void userInfoUpdated(PicoUser currentUser);
	}
	
    /* ================================================
     * MARK: Getters for PicoManager attributes
     * ================================================ */
    public final CandyBox candyBox() {
        return this._candyBox;
    }

    public final CandyStore candyStore() {
        return this._candyStore;
    }

    public final Context currentContext() {
        return this._currentContext;
    }
    
    public final String storeId() {
    	return this._storeId;
    }

    final void dispatchMaintenanceModeStatus(boolean maintenanceMode) {
        if(maintenanceModeListeners!=null && maintenanceModeListeners.size()>0) {
            // A copy is taken before the loop, so listeners added or removed during dispatch do
            // not change this round.
            List<MaintenanceModeListener> snapshot = new ArrayList<MaintenanceModeListener>(maintenanceModeListeners);
            int size = snapshot.size();
            for(int i=0; i < size; i++) {
                MaintenanceModeListener listener = snapshot.get(i);
                listener.onMaintenanceMode(maintenanceMode);
            }
        }
    }

    public final void addMaintenanceModeListener(MaintenanceModeListener listener) {
        // Null listeners are ignored, as are duplicates.
        if(listener!=null && maintenanceModeListeners.contains(listener)==false) {
            maintenanceModeListeners.add(listener);
        }
    }

    public final void removeMaintenanceModeListener(MaintenanceModeListener listener) {
        if(listener!=null && maintenanceModeListeners.contains(listener)==true) {
            maintenanceModeListeners.remove(listener);
        }
    }

    public final boolean hasMaintenanceModeListener(MaintenanceModeListener listener) {
        return listener!=null
                ? maintenanceModeListeners.contains(listener)
                : false;
    }
}
