// Stand-in for the ad SDK, which this build cannot have: its entry point.
package V;

import android.content.Context;

public class n_2 {

	/**
	 * True once the SDK has been initialised.
	 */
	public static boolean initialized;

	public static void a(Context context, a0.c_2 listener) {
		initialized = true;
		listener.a(new a0.b_2());
	}
}
