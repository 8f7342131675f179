/*
 * Process-wide singleton that answers ping checks for the candy box and hands out the shared
 * CandyBoxService. It reports itself connected and not pinging, because neither flag is changed in
 * this class.
 */
package com.lorlato.android.candybox;

import com.lorlato.android.network.IPicoPingable;
import com.lorlato.android.network.IPicoPinger;

public final class CandyBox implements IPicoPingable {
    private static final CandyBox instance = new CandyBox();
    private CandyBoxService candyBoxService = CandyBoxService.getInstance();
    private boolean _connected = true;
    private boolean _pinging = false;

    private CandyBox() {  }

    public static final CandyBox getInstance() {
        return instance;
    }

    @Override
    public final boolean connected() {
        return _connected;
    }

    @Override
    public final boolean pinging() {
        return _pinging;
    }

    @Override
    public final void ping(IPicoPinger listener) {
        // No network check is made here; the listener is told of success straight away.
        listener.onPingSuccess(this);
    }

    public final CandyBoxService getCandyBoxService() {
        return this.candyBoxService;
    }
}
