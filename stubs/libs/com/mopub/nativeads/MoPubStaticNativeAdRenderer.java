// Stand-in for the MoPub SDK 4.x (com.mopub:mopub-sdk, not served): a native ad renderer that renders nothing.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {}
}
