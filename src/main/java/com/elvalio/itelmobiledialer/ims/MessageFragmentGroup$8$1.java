package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.draronia.zipt.R;

class MessageFragmentGroup$8$1
 extends ResultReceiver
{
  final EmoticonPanelToggleAction action;

  MessageFragmentGroup$8$1(EmoticonPanelToggleAction action, Handler handler)
  {
    super(handler);
    this.action = action;
  }
  
  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    // Runs on the handler's thread whatever the result, and leaves the panel hidden (8 is
    // View.GONE).
    this.action.fragment.emoticonPanelVisible = false;
    this.action.fragment.emoticonPanel.setVisibility(8);
    this.action.fragment.emoticonToggleButton.setImageResource(R.drawable.ic_emoticon_normal);
  }
}
