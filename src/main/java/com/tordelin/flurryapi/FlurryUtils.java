/*
 * Wraps FlurryAgent analytics calls and chooses which API key a session uses by matching the
 * device's ANDROID_ID against the testDevices string array. isTestDevice caches a positive match
 * in two static flags. LogAndroidId(context, true) can also set those flags, so later
 * onStartSession calls pick the debug key. The logEvent overloads put one or two values into a map
 * under the keys "0" and "1".
 */
package com.tordelin.flurryapi;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import world.easysolution.pddcrossing.R;

public class FlurryUtils {	
	
	private static boolean alreadyChecked = false; 
	private static boolean isTestDevice = false; 
	
	public static boolean isTestDevice(Context context){
		// A cached true answer is returned without reading resources. A non-matching device leaves
		// alreadyChecked false, so every call repeats the lookup.
		if (alreadyChecked)
			return isTestDevice;
		String[] testDevices = context.getResources().getStringArray(R.array.testDevices);
		
		String androidId = Settings.Secure.getString(context.getContentResolver(), 
				Settings.Secure.ANDROID_ID); 
        
		// The flag is reset before the scan; the first equal entry sets both flags and ends the
		// loop.
		isTestDevice = false;
		for(int i=0; i<testDevices.length; i++){
			if (androidId.equals(testDevices[i])){
				alreadyChecked = true;
				isTestDevice = true;
				break;
			}
		}
		return isTestDevice;
	}
	
	public static void onStartSession(Context context){
		if (FlurryUtils.isTestDevice(context))
		FlurryAgent.onStartSession(context, context.getString(R.string.flurryApiKeyDebug));
		else
		FlurryAgent.onStartSession(context, context.getString(R.string.flurryApiKey));
	}
	
	public static void onEndSession(Context context){
		FlurryAgent.onEndSession(context);
	}
	
	public static void logEvent(String eventName){
		FlurryAgent.logEvent(eventName);
	}
	
	public static void logEvent(String eventName, String value){
		Map<String, String> map = new HashMap<String, String>();
		map.put("0", value);
		FlurryAgent.logEvent(eventName, map);
	}
	
	public static void logEvent(String eventName, String value, String value2){
		Map<String, String> map = new HashMap<String, String>();
		map.put("0", value);
		map.put("1", value2);
		FlurryAgent.logEvent(eventName, map);
	}
	
	/**
	 * Passing true marks the device as a test device for the rest of the process, with no lookup.
	 * Passing false changes nothing before the id is logged.
	 */
	public static String LogAndroidId(Context context, boolean isTestDevice){
		if (isTestDevice){
			alreadyChecked = true;
			FlurryUtils.isTestDevice = true;
		}
		return LogAndroidId(context);
	}	
	
	public static String LogAndroidId(Context context){
		
		String androidId = Settings.Secure.getString(context.getContentResolver(), 
				Settings.Secure.ANDROID_ID);
		
        Log.i("flurry", "androidId = " + androidId);
        
        return androidId;
	}
	
}
