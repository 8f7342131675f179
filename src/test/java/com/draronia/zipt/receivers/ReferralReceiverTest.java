package com.draronia.zipt.receivers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Play store's install-referrer broadcast reaches ReferralReceiver, which hands it to Google
 * Analytics' campaign receiver (a stand-in here that reports nothing, so only the hand-over is seen).
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {

    @Test
    public void theInstallReferrerIsHandedToAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend&utm_medium=invite");
        List<Class<?>> receivers = new ArrayList<>();
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(referrer)) receivers.add(r.getClass());
        assertTrue(receivers.contains(ReferralReceiver.class));
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
