// Stand-in for the device's GL thread, which does not run under Robolectric because the view has
// no surface: it hands libGDX the device's GL, creates and sizes the surface at 1280 × 720 (this
// calls the game's create() and resize()), then draws a frame at each call.
package device;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

public class GLThread {

	final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
		(proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
	final AndroidGraphics graphics;

	public GLThread(AndroidApplication application) {
		graphics = (AndroidGraphics) application.getGraphics();
		graphics.setGL20(new DeviceGL20());
		graphics.onSurfaceCreated(gl10, null);
		graphics.onSurfaceChanged(gl10, 1280, 720);
	}

	/**
	 * Draws one frame on the caller's thread and only when called, where the device's GL thread
	 * draws on its own thread.
	 */
	public void frame() {
		graphics.onDrawFrame(gl10);
	}
}
