/*
 * Stand-in for UnityAds of the Unity Ads SDK, written for this project.
 * It plays no video: initialize() reports the "rewardedVideo" placement
 * ready, and show() reports that video started and at once completed.
 */
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { NOT_INITIALIZED, INTERNAL_ERROR, SHOW_ERROR }

	private static final String PLACEMENT_ID = "rewardedVideo";

	private static IUnityAdsListener listener;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
		listener = unityAdsListener;
		// Ready is reported at once, inside initialize. The SDK reports it later, once its own
		// setup is done.
		listener.onUnityAdsReady(PLACEMENT_ID);
	}

	public static boolean isReady(String placementId) {
		return listener != null && PLACEMENT_ID.equals(placementId);
	}

	public static void show(Activity activity) {
		listener.onUnityAdsStart(PLACEMENT_ID);
		listener.onUnityAdsFinish(PLACEMENT_ID, FinishState.COMPLETED);
	}
}
