// Stand-in for the ad SDK, which this build cannot have: a load error.
package com.google.android.gms.ads;

/**
 * Has no code or message, unlike the SDK's LoadAdError.
 */
public class LoadAdError {
}
