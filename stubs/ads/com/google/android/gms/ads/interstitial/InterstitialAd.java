// Stand-in for the ad SDK, which this build cannot have: an interstitial ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

	/**
	 * A test sets this to make loads fail.
	 */
	public static boolean failLoads;
	/**
	 * How many interstitials have been shown.
	 */
	public static int shown;

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback listener) {
		if (failLoads) {
			listener.onAdFailedToLoad(new LoadAdError());
		} else {
			listener.onAdLoaded(new InterstitialAd());
		}
	}

	/**
	 * Only counts the call; the SDK shows a full-screen ad.
	 */
	public void show(Activity activity) {
		shown++;
	}
}
