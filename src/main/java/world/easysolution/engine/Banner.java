/*
 * Holds one static interstitial ad. loadBanner replaces it with a new ad for the given unit id and
 * starts loading. show displays the ad only once loading has finished. loadBanner must therefore
 * run first, and its context must be an Activity.
 */
package world.easysolution.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import world.easysolution.engine.utils.Consent;

public class Banner extends AdListener {
	
	private static InterstitialAd interstitialAd;

	public static void loadBanner(Context context, String idBanner) {
		
		interstitialAd = new InterstitialAd((Activity)context);
		interstitialAd.setAdUnitId(idBanner);
	    interstitialAd.setAdListener(null);          
	    AdRequest adRequest = getAdRequest(context);
	    interstitialAd.loadAd(adRequest); 
		
	}
	
	/**
	 * Builds the ad request with a G content rating. When Consent reports ACCEPTED_ONLY_NPA, it
	 * also adds the "npa" extra, which asks for non-personalized ads.
	 */
	public static AdRequest getAdRequest(Context context) {
		Bundle extras = new Bundle();
		
		// request non-personalized ads
		if (Consent.getConsentType(context) == Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA){
			extras.putString("npa", "1");
		}
		  
		extras.putString("max_ad_content_rating", "G");

		return new AdRequest.Builder()
			.addTestDevice("DC4AB5AE136856FEB875540DC4B53B8C")
		    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
		    .build();
	}
	
	public static void show(){
		if(interstitialAd!=null&&interstitialAd.isLoaded()){
			interstitialAd.show();
		}
	}
	
}
