package com.draronia.zipt.extendables;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments; gives typed access to the hosting BaseActivity.
 */
public abstract class BaseDialog extends DialogFragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
