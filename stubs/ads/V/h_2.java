// Stand-in for the ad SDK, which this build cannot have: the banner view. A load completes on the main thread after the call, as the real one does.
package V;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class h_2 extends View {

	String adUnitId;
	g_2 adSize;
	c_2 listener;

	public h_2(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(g_2 adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(c_2 listener) {
		this.listener = listener;
	}

	public void b(f_2 request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.k();
				}
			}
		});
	}
}
