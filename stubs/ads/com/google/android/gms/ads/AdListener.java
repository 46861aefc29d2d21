// Stand-in for the ad SDK, which this build cannot have: the banner's listener.
package com.google.android.gms.ads;

public abstract class AdListener {

	/**
	 * Called once the banner has loaded.
	 */
	public void onAdLoaded() {
	}
}
