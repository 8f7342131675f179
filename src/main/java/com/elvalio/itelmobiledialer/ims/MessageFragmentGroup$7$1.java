package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.draronia.zipt.R;

class MessageFragmentGroup$7$1
 extends ResultReceiver
{
  final EmoticonPanelCloseAction action;

  MessageFragmentGroup$7$1(EmoticonPanelCloseAction action, Handler handler)
  {
    super(handler);
    this.action = action;
  }
  
  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    // Ignores resultCode and resultData; any result hides the emoticon panel and restores the
    // emoticon icon on the toggle.
    this.action.fragment.emoticonPanelVisible = false;
    this.action.fragment.emoticonPanel.setVisibility(8);
    this.action.fragment.emoticonToggleButton.setImageResource(R.drawable.ic_emoticon_normal);
  }
}
