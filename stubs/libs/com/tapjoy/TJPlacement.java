// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk, not served): a placement whose content is never
// requested from a server, so it is never ready and the listener is never called.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {}

    public void requestContent() {}

    public boolean isContentReady() {
        return false;
    }

    public void showContent() {}
}
