// Stand-in for the ad SDK, which this build cannot have: the banner's listener.
package V;

public abstract class c_2 {

	/**
	 * Called once the banner has loaded.
	 */
	public void k() {
	}
}
