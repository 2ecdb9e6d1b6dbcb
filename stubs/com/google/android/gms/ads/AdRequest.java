/*
 * Stand-in for AdRequest of the Google Mobile Ads SDK, written for this project.
 * It sends nothing anywhere: it only keeps the test devices and the network
 * extras that were added to it, so they can be read back.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequest {

	private final Set<String> testDevices;
	private final Map<Class<?>, Bundle> networkExtras;

	private AdRequest(Builder builder) {
		// Test devices are copied but never read here. The SDK's AdRequest uses them to serve test
		// ads to those devices.
		testDevices = new HashSet<String>(builder.testDevices);
		networkExtras = new HashMap<Class<?>, Bundle>(builder.networkExtras);
	}

	public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
		return networkExtras.get(adapterClass);
	}

	public static class Builder {

		private final Set<String> testDevices = new HashSet<String>();
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			networkExtras.put(adapterClass, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
