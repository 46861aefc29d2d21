// Stand-in for the ad SDK, which this build cannot have: its entry point.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

	/**
	 * True once the SDK has been initialised.
	 */
	public static boolean initialized;

	/**
	 * Calls the listener before returning, where the SDK calls it later.
	 */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		initialized = true;
		listener.onInitializationComplete(new InitializationStatus());
	}
}
