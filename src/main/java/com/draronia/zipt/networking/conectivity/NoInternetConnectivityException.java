/*
 * Checked exception without its own message whose printStackTrace also logs an error line under
 * the "ZiptException" tag.
 */
package com.draronia.zipt.networking.conectivity;

import android.util.Log;

public class NoInternetConnectivityException extends Exception {

    @Override
    public void printStackTrace() {
        super.printStackTrace();
        Log.e("ZiptException", "You have no Internet connection... bro");
    }
}
