// Stand-in for the ad SDK, which this build cannot have: the status that its initialisation hands on.
package a0;

public class b_2 {
}
