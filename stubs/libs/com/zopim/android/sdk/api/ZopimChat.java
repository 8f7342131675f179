// Stand-in for the Zopim chat SDK (com.zopim.android:sdk, not served): support chat. There is no chat service here:
// the visitor info is dropped.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;

public class ZopimChat {
    public static class SessionConfig {
        public SessionConfig preChatForm(PreChatForm preChatForm) {
            return this;
        }
    }

    public static void setVisitorInfo(VisitorInfo visitorInfo) {}
}
