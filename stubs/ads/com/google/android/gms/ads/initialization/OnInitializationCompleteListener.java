// Stand-in for the ad SDK, which this build cannot have: the listener of its initialisation.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

	void onInitializationComplete(InitializationStatus initializationStatus);
}
