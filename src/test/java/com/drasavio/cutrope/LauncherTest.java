/*
 * Starts AndroidLauncher through Player and checks the window, the layout, the ad calls and the
 * banner's visibility on each screen, reading counters on the MobileAds and InterstitialAd classes
 * the tests use. These counters are static, so resetAdSdk clears them before each test. The
 * interstitial test steps through won levels with the debug keys.
 */
package com.drasavio.cutrope;

import static org.junit.Assert.*;

import java.util.Arrays;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The Android start and the ads, through AndroidLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void resetAdSdk() {
		// Static fields outlive a test, so each test starts uninitialised, with nothing shown and
		// loads succeeding.
		MobileAds.initialized = false;
		InterstitialAd.shown = 0;
		InterstitialAd.failLoads = false;
	}

	@Test
	public void startBuildsTheLayoutLoadsTheAdsAndShowsTheMenu() {
		Player player = new Player();
		AndroidLauncher launcher = player.launcher;
		assertTrue(player.view instanceof GLSurfaceView);
		assertNotEquals(0, launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(MobileAds.initialized);
		assertSame(launcher.root, launcher.adView.getParent());
		int[] rules = ((RelativeLayout.LayoutParams) launcher.adView.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		// After a banner load and one frame, the root holds two children, the banner among them.
		launcher.adView.loadAd(launcher.adRequest);
		player.frames(1);
		assertEquals(2, launcher.root.getChildCount());
		// the interstitial loaded at the start is the one shown
		launcher.showInterstitial();
		player.frames(1);
		assertEquals(1, InterstitialAd.shown);

		// The menu background is backgroundGroup's first child, drawn with menuBgTexture.
		Image background = (Image) player.game.backgroundGroup.getChild(0);
		assertSame(player.game.menuBgTexture, ((TextureRegionDrawable) background.getDrawable()).getRegion().getTexture());
		assertEquals(Arrays.asList("PLAY", "HELP"), player.texts());
		assertNotNull(player.actor("flagEn"));
		assertNotNull(player.actor("flagRu"));
	}

	@Test
	public void bannerHidesInTheLevelGridAndShowsOnTheMenu() {
		Player player = new Player();
		player.tap("bMenu0");
		assertEquals("levels", player.game.screen);
		assertEquals(View.GONE, player.launcher.adView.getVisibility());
		player.keys(KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, player.launcher.adView.getVisibility());
	}

	@Test
	public void interstitialShowsAfterEveryThirdWonLevelUnlessItsLoadFails() {
		Player player = new Player();
		player.tap("bMenu0");
		player.tap("0");
		// Backslash turns the debug keys on, numpad plus goes to the next level and E wins it; 1.2
		// s of play lets the win run its course, and this first win shows no interstitial.
		player.keys(KeyEvent.KEYCODE_BACKSLASH);
		player.keys(KeyEvent.KEYCODE_NUMPAD_ADD);
		player.keys(KeyEvent.KEYCODE_E);
		player.play(1.2f);
		assertEquals(0, InterstitialAd.shown);

		// A second win, on level 3, shows one interstitial.
		player.keys(KeyEvent.KEYCODE_NUMPAD_ADD);
		player.keys(KeyEvent.KEYCODE_E);
		player.play(1.2f);
		assertEquals(3, player.game.currentLevel);
		assertEquals(1, InterstitialAd.shown);

		// With loads failing, three more levels and a win on level 6 show nothing more.
		InterstitialAd.failLoads = true;
		for (int i = 0; i < 3; i++) {
			player.keys(KeyEvent.KEYCODE_NUMPAD_ADD);
		}
		player.keys(KeyEvent.KEYCODE_E);
		player.play(1.2f);
		assertEquals(6, player.game.currentLevel);
		assertEquals(1, InterstitialAd.shown);
	}
}
