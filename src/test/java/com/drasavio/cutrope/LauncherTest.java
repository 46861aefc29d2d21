package com.drasavio.cutrope;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.GLThread;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void start() {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		GLThread gl = new GLThread(launcher);
		gl.frame();
		CutRope game = (CutRope) launcher.getApplicationListener();
		assertEquals("menu", game.screen);
	}
}
