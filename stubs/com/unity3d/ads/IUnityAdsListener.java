/*
 * Stand-in for IUnityAdsListener of the Unity Ads SDK, written for this project.
 * The callbacks that the stand-in UnityAds reports.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {

	void onUnityAdsReady(String placementId);

	void onUnityAdsStart(String placementId);

	void onUnityAdsFinish(String placementId, UnityAds.FinishState state);

	void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
