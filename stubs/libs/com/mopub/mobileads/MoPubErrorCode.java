// Stand-in for the MoPub SDK 4.x (com.mopub:mopub-sdk, not served): the error type of the ad callbacks.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
