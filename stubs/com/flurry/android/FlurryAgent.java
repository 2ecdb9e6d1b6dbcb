/*
 * Stand-in for FlurryAgent of the Flurry Analytics SDK, written for this project.
 * It sends nothing anywhere: sessions and events are written to the Android
 * log under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		// apiKey is ignored here. The Flurry SDK uses it to identify the app.
		Log.i(TAG, "start session: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event: " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event: " + eventId + " " + parameters);
	}
}
