package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.draronia.zipt.R;

class MessageFragmentGroup$8$2
 extends ResultReceiver
{
  final EmoticonPanelToggleAction action;

  MessageFragmentGroup$8$2(EmoticonPanelToggleAction action, Handler handler)
  {
    super(handler);
    this.action = action;
  }
  
  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    // Shows the panel (0 is View.VISIBLE) and marks the keyboard hidden, so both flags never claim
    // visibility together.
    this.action.fragment.emoticonPanelVisible = true;
    this.action.fragment.emoticonPanel.setVisibility(0);
    // The toggle now shows the text icon, since tapping it again returns to typing.
    this.action.fragment.emoticonToggleButton.setImageResource(R.drawable.ic_text_normal);
    this.action.fragment.keyboardVisible = false;
  }
}
