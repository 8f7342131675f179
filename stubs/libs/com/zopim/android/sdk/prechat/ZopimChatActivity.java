// Stand-in for the Zopim chat SDK (com.zopim.android:sdk, not served): support chat. There is no chat service here,
// so no chat screen opens.
package com.zopim.android.sdk.prechat;

import android.content.Context;

import com.zopim.android.sdk.api.ZopimChat;

public class ZopimChatActivity {
    public static void startActivity(Context context, ZopimChat.SessionConfig config) {}
}
