package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;

import com.draronia.zipt.R;

/**
 * Opens the attachment panel, switches to the text icon, then calls onPanelShown. fragment must be
 * assigned before any result is sent.
 */
class MessageFragment$8 extends ResultReceiver {

    MessageFragment fragment;
    
    @Override
    protected void onReceiveResult(int i, Bundle bundle) {
        fragment.isPanelOpen = true;
        fragment.attachmentPanel.setVisibility(View.VISIBLE);
        MessageFragment.setToggleIcon(fragment, R.drawable.ims_text_selector);
        MessageFragment.onPanelShown(fragment);
    }

    protected MessageFragment$8() {
        super((Handler) null);
    }
}
