// Stand-in for the ad SDK, which this build cannot have: the listener of its initialisation.
package a0;

public interface c_2 {

	void a(b_2 initializationStatus);
}
