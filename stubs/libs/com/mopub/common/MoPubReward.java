// Stand-in for the MoPub SDK 4.x (com.mopub:mopub-sdk, not served): the reward type of the rewarded-video callback.
package com.mopub.common;

public class MoPubReward {
}
