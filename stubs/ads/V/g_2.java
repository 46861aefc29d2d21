// Stand-in for the ad SDK, which this build cannot have: a banner size.
package V;

public class g_2 {

	public static final g_2 i = new g_2();
}
