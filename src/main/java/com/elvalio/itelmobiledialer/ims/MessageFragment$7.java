package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.draronia.zipt.R;

/**
 * Closes the attachment panel and restores the emoticon icon; the result code and bundle are
 * ignored.
 */
class MessageFragment$7 extends ResultReceiver {

    MessageFragment fragment;

    @Override
    protected void onReceiveResult(int i, Bundle bundle) {
        fragment.isPanelOpen = false;
        fragment.attachmentPanel.setVisibility(8);
        MessageFragment.setToggleIcon(fragment, R.drawable.ims_emoticon_selector);
    }

    protected MessageFragment$7() {
        // fragment must be assigned before any result is sent.
        super((Handler) null);
    }
}
