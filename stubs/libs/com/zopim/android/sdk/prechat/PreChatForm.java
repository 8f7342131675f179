// Stand-in for the Zopim chat SDK (com.zopim.android:sdk, not served): support chat: which fields the pre-chat form
// asks for.
package com.zopim.android.sdk.prechat;

public class PreChatForm {
    public enum Field {
        REQUIRED_EDITABLE
    }

    public static class Builder {
        public Builder name(Field field) { return this; }
        public Builder email(Field field) { return this; }
        public Builder phoneNumber(Field field) { return this; }
        public PreChatForm build() { return new PreChatForm(); }
    }
}
