// Stand-in for the ad SDK, which this build cannot have: a banner size.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Carries no width or height, unlike the SDK's BANNER, which is 320 × 50.
	 */
	public static final AdSize BANNER = new AdSize();
}
