// Stand-in for the Zendesk SDK (com.zendesk:sdk, not served): support chat: an identity with no user details.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {
    public static class Builder {
        public AnonymousIdentity build() {
            return new AnonymousIdentity();
        }
    }
}
