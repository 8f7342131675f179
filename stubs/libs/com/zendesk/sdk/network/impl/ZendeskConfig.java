// Stand-in for the Zendesk SDK (com.zendesk:sdk, not served): support chat. There is no Zendesk service here, so
// the identity goes nowhere.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    public void setIdentity(Identity identity) {}
}
