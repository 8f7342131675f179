// Stand-in for the MoPub SDK 4.x (com.mopub:mopub-sdk, not served): ads, so the interstitial never loads and is
// never ready.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {}

    public void setInterstitialAdListener(InterstitialAdListener listener) {}

    public void load() {}

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {}
}
