package com.draronia.zipt.networking.spice;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;

/**
 * SpiceManager bound to one of the app's spice services (SpringService for network requests,
 * OfflineService for local database requests).
 */
public class CustomSpiceManager extends SpiceManager {

    public CustomSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
    }
}
