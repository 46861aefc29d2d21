// Stand-in for the ad SDK, which this build cannot have: the status that its initialisation hands on.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
