/*
 * Request listener that ends pending work on a bound BaseActivity through workHandle(false) when a
 * request succeeds or fails, unless that activity is finishing. A failure caused by
 * NoNetworkException instead marks the app offline in shared preferences and sends the same local
 * "NoInternerSnack" offline broadcast that the connectivity receiver sends.
 */
package com.draronia.zipt.networking.spice;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.extendables.BaseActivity;

public class CustomSpiceListener<T> implements RequestListener<T> {

    private Activity activity;
    private TryAgainListener lTryAgain;
    private boolean isShowErrors = true;
    private boolean isOneBtn = false;

    /**
     * With no activity, both callbacks do nothing beyond printing a failure's stack trace.
     */
    public CustomSpiceListener() {
        this.isShowErrors = false;
    }

    public CustomSpiceListener(Activity activity, TryAgainListener lTryAgain) {
        this.activity = activity;
        this.lTryAgain = lTryAgain;
    }

    public CustomSpiceListener(Activity activity) {
        this.activity = activity;
        this.isOneBtn = true;
    }

    public CustomSpiceListener(Activity activity, boolean isShowErrors) {
        this.activity = activity;
        this.isShowErrors = isShowErrors;
        this.isOneBtn = true;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // Listeners without a BaseActivity go straight to printing the stack trace.
        if (activity != null && activity instanceof BaseActivity) {
            // No network: mark offline and ask for the "no Internet" snackbar
            if (spiceException instanceof NoNetworkException) {
                ZiptApp.getSharedPreferences().setCustomBoolean("InternetOnlineGlobalStatus", false);
                Intent intent = new Intent("NoInternerSnack");
                intent.putExtra("InternetStatusOffline", true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // Returning here means a no-network failure neither calls workHandle nor prints
                // the stack trace.
                return;
            }else if (!activity.isFinishing()) {
                ((BaseActivity) activity).workHandle(false);
            }
        }
        spiceException.printStackTrace();
    }

    @Override
    public void onRequestSuccess(T t) {
        // instanceof is false for null, so a listener built without an activity ignores success.
        if (activity instanceof BaseActivity) {
            if (!activity.isFinishing())
                ((BaseActivity) activity).workHandle(false);
        }
    }

    public interface TryAgainListener {
        void onTryAgainRequest();
    }
}
