// Stand-in for the device's OpenGL ES 2.0. Robolectric's GLES20 natives do nothing and answer 0,
// so shaders would never compile; this one hands out shader and program ids, reports every
// compile and link as done, and gives empty strings.
package device;

import java.nio.IntBuffer;

import com.badlogic.gdx.backends.android.AndroidGL20;

public class DeviceGL20 extends AndroidGL20 {

	/**
	 * One counter serves shaders and programs, so ids start at 1 and none repeats.
	 */
	int ids;

	@Override
	public int glCreateShader(int type) {
		return ++ids;
	}

	@Override
	public int glCreateProgram() {
		return ++ids;
	}

	@Override
	public void glGetShaderiv(int shader, int pname, IntBuffer params) {
		// Any other query, such as GL_INFO_LOG_LENGTH, gets 0.
		params.put(0, pname == GL_COMPILE_STATUS ? 1 : 0);
	}

	@Override
	public void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(0, pname == GL_LINK_STATUS ? 1 : 0);
	}

	@Override
	public String glGetString(int name) {
		return "";
	}
}
