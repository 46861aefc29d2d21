// Stand-in for the ad SDK, which this build cannot have: an ad request, made by its builder a_2.
package V;

public class f_2 {

	public static class a_2 {

		public f_2 c() {
			return new f_2();
		}
	}
}
