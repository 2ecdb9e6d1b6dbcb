/*
 * Stand-in for AdListener of the Google Mobile Ads SDK, written for this project.
 * The callbacks that the stand-in AdView and InterstitialAd report; they do
 * nothing unless overridden.
 */
package com.google.android.gms.ads;

/**
 * Lacks onAdFailedToLoad, unlike the SDK.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
