package com.draronia.zipt.extendables;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; gives typed access to the hosting BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
