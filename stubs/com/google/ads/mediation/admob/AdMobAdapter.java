/*
 * Stand-in for AdMobAdapter of the Google Mobile Ads SDK, written for this project.
 * It mediates nothing: the class is only used as the key of the network
 * extras in the stand-in AdRequest.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
