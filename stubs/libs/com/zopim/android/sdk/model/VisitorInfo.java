// Stand-in for the Zopim chat SDK (com.zopim.android:sdk, not served): support chat: the visitor's details.
package com.zopim.android.sdk.model;

public class VisitorInfo {
    public static class Builder {
        public Builder name(String name) { return this; }
        public Builder email(String email) { return this; }
        public Builder phoneNumber(String phoneNumber) { return this; }
        public VisitorInfo build() { return new VisitorInfo(); }
    }
}
