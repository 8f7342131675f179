package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.draronia.zipt.R;

/**
 * When a result arrives, marks the panel closed and restores the emoticon icon. The result code
 * and bundle are ignored.
 */
class MessageFragment$4$1 extends ResultReceiver
{
    
    final FragmentHost host;
    
    MessageFragment$4$1(FragmentHost fragmenthost, Handler handler)
    {
        super(handler);
        host = fragmenthost;
    }
    
    @Override
    protected void onReceiveResult(int i, Bundle bundle)
    {
        host.fragment.isPanelOpen = false;
        MessageFragment.setToggleIcon(host.fragment, R.drawable.ims_emoticon_selector);
    }
}
