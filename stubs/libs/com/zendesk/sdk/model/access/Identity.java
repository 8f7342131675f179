// Stand-in for the Zendesk SDK (com.zendesk:sdk, not served): support chat: who the user is to Zendesk.
package com.zendesk.sdk.model.access;

public interface Identity {
}
