// Stand-in for the device's EGL, on the test class path before android-all's, whose EGLImpl needs
// natives that the JVM lacks. It answers the EGL10 calls that libGDX makes: eglChooseConfig
// reports one config, other calls succeed and return nothing.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
		new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
			// Sets only the config count in args[4]; the configs array keeps what the caller
			// passed, where EGL fills it.
			if (method.getName().equals("eglChooseConfig")) {
				((int[]) args[4])[0] = 1;
			}
			if (method.getReturnType() == boolean.class) {
				return true;
			}
			return method.getReturnType() == int.class ? 0 : null;
		});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
