// Stand-in for Google Analytics in Play services (one stand-in for the gms family, as its unserved parts can't be
// built on the served 8.4.0 base): analytics, so the install referrer is not reported.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
}
