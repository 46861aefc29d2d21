// Stand-in for the ad SDK, which this build cannot have: an interstitial ad.
package f0;

import V.f_2;
import V.l_2;
import android.app.Activity;
import android.content.Context;

public class a_2 {

	/**
	 * A test sets this to make loads fail.
	 */
	public static boolean failLoads;
	/**
	 * How many interstitials have been shown.
	 */
	public static int shown;

	public static void a(Context context, String adUnitId, f_2 request, b_2 listener) {
		if (failLoads) {
			listener.a(new l_2());
		} else {
			listener.b(new a_2());
		}
	}

	public void d(Activity activity) {
		shown++;
	}
}
