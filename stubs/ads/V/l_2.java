// Stand-in for the ad SDK, which this build cannot have: a load error.
package V;

public class l_2 {
}
