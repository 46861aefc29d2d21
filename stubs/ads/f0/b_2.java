// Stand-in for the ad SDK, which this build cannot have: the listener of an interstitial load.
package f0;

import V.l_2;

public interface b_2 {

	void a(l_2 error);

	void b(Object ad);
}
