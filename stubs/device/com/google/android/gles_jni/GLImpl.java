// Stand-in for the device's GL binding, on the test class path before android-all's, whose static
// setup needs natives that the JVM lacks. EGL10's constants create one through EGLContextImpl;
// nothing calls it.
package com.google.android.gles_jni;

/**
 * Implements no GL interface and has no natives, unlike android-all's GLImpl.
 */
public class GLImpl {

	public GLImpl() {
	}
}
