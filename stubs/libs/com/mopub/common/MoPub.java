// Stand-in for the MoPub SDK 4.x (com.mopub:mopub-sdk, not served): ads, so it is inert and loads no rewarded
// video.
package com.mopub.common;

import android.app.Activity;

import com.mopub.mobileads.MoPubRewardedVideoListener;

public class MoPub {
    public static void initializeRewardedVideo(Activity activity) {}
    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {}
    public static void loadRewardedVideo(String adUnitId) {}
    public static void showRewardedVideo(String adUnitId) {}
    public static void onCreate(Activity activity) {}
    public static void onStart(Activity activity) {}
    public static void onRestart(Activity activity) {}
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void onStop(Activity activity) {}
    public static void onDestroy(Activity activity) {}
    public static void onBackPressed(Activity activity) {}
}
