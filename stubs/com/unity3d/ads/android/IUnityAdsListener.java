// Stand-in for the Unity Ads SDK, which is not served by any public registry: told when a video has
// been watched.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onVideoCompleted(String itemKey, boolean skipped);
}
