/*
 * Plays the menu, help, level grid, levels, results, HUD and debug keys through Player. It checks
 * screens, texts, world entities and the shared preferences named cutrope, which hold the open
 * level, the best stars per level and the language. Those preferences carry over between Player
 * instances within a test, so playLevel writes the open level before it starts. Ropes are cut with
 * cutRopes, and untilFinished plays a level out to its result.
 */
package com.drasavio.cutrope;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * The game's screens and rules, played through AndroidLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	SharedPreferences preferences() {
		// Mode 0 is MODE_PRIVATE; the checks read back what the game stored in this file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("cutrope", 0);
	}

	/**
	 * Starts with levels up to the given one open, opens it from the level grid and waits until
	 * cutting is allowed.
	 */
	Player playLevel(int level) {
		// commit writes at once, so the Player built next sees the level; grid buttons are
		// numbered from 0, so level n is button n - 1.
		preferences().edit().putInt("level", level).commit();
		Player player = new Player();
		player.tap("bMenu0");
		player.tap(String.valueOf(level - 1));
		player.play(0.15f);
		return player;
	}

	@Test
	public void languageSwitchesEveryTextAndComesBackAtTheNextStart() {
		Player player = new Player();
		// Every letter of the Russian texts must have a glyph in bigFont, and the choice is saved
		// under lang.
		player.tap("flagRu");
		assertEquals(Arrays.asList("СТАРТ", "ПОМОЩЬ"), player.texts());
		for (char letter : String.join("", player.texts()).toCharArray()) {
			assertNotNull(String.valueOf(letter), player.game.bigFont.getData().getGlyph(letter));
		}
		assertEquals("ru", preferences().getString("lang", ""));

		// A new Player in the same test reads the saved language.
		player = new Player();
		assertEquals(Arrays.asList("СТАРТ", "ПОМОЩЬ"), player.texts());
		player.tap("bMenu0");
		player.tap("0");
		assertTrue(player.texts().contains("Уровень: 1"));
		// Grave switches the level's texts back to English.
		player.keys(KeyEvent.KEYCODE_GRAVE);
		assertTrue(player.texts().contains("Level: 1"));
	}

	@Test
	public void helpShowsItsLinesAndTheMenuButtonReturns() {
		Player player = new Player();
		player.tap("bMenu1");
		assertEquals(Arrays.asList("Help the dog get a ball.", "Cut the rope to make the ball fall.",
			"Collect as many stars as possible."), player.texts());
		// Screen pixel (1244, 36), near the top right, returns to the menu.
		player.tap(1244, 36);
		assertEquals("menu", player.game.screen);
	}

	@Test
	public void levelGridLocksUnreachedLevelsAndShowsTheBestStarsAfterARestart() {
		Player player = playLevel(1);
		player.cutRopes();
		player.untilFinished();

		player = new Player();
		player.tap("bMenu0");
		Set<Float> rows = new HashSet<>();
		// Buttons 0 to 49 sit in five rows; winning level 1 opened level 2, so only 1 and 2 show
		// numbers.
		for (int i = 0; i < 50; i++) {
			rows.add(player.actor(String.valueOf(i)).getY());
		}
		assertEquals(5, rows.size());
		assertNull(player.actor("50"));
		assertEquals(Arrays.asList("1", "2"), player.texts());
		int brightStars = 0;
		// Bright stars are star images at full red; the three are level 1's saved best.
		for (Actor actor : player.game.menuGroup.getChildren()) {
			if (actor instanceof Image && actor.getColor().r == 1 && ((TextureRegionDrawable) ((Image) actor).getDrawable())
					.getRegion().getTexture() == player.game.starTexture) {
				brightStars++;
			}
		}
		assertEquals(3, brightStars);

		// Level 3's button is disabled, so tapping it stays on the grid; button 1 opens level 2.
		assertEquals(Touchable.disabled, player.actor("2").getTouchable());
		player.tap("2");
		assertEquals("levels", player.game.screen);
		player.tap("1");
		assertEquals(2, player.game.currentLevel);
	}

	@Test
	public void everyLevelLoadsWithItsHudAndIsWonByCuttingItsRope() {
		Player player = playLevel(1);
		assertEquals(4, player.game.hudGroup.getChildren().size - 7);
		assertSame(player.game.hudGroup, player.game.pauseButton.getParent());
		assertSame(player.game.hudGroup, player.game.soundButton.getParent());
		// With debug keys on, numpad plus steps through all fifty levels; in each, the joints
		// equal the bolts, the ball hangs still within 0.5 m for 0.15 s, and cutting wins with
		// three stars.
		player.keys(KeyEvent.KEYCODE_BACKSLASH);
		for (int level = 1; level <= 50; level++) {
			GameEntity ball = player.entity("Ball");
			assertEquals("level " + level, player.count("Bolt"), player.game.world.getJointCount());
			assertNotNull(player.entity("Dog"));
			assertTrue(player.texts().contains("Level: " + level));
			float hangingY = ball.y;
			player.play(0.15f);
			assertEquals("level " + level, hangingY, ball.y, 0.5f);

			player.cutRopes();
			player.untilFinished();
			assertEquals("level " + level, "win", player.game.resultType);
			assertEquals("level " + level, 3, player.game.starsCollected);
			player.keys(KeyEvent.KEYCODE_NUMPAD_ADD);
		}
	}

	@Test
	public void aRopeIsCutBySwipeByTapOnASegmentOrOnItsBolt() {
		Player player = playLevel(1);
		// A tap on empty space cuts no rope.
		player.tap(100, 100);
		assertNotNull(player.entity("Rope1"));
		player.cutRopes();
		assertNull(player.entity("Rope1"));
		GameEntity bolt = player.entity("Bolt");
		player.tapWorld(bolt.x, bolt.y);
		player.untilFinished();
		assertEquals("win", player.game.resultType);

		player = playLevel(1);
		// A tap on a rope segment cuts that rope.
		GameEntity segment = player.entity("Rope1");
		player.tapWorld(segment.x, segment.y);
		assertNull(player.entity("Rope1"));

		player = playLevel(1);
		// A tap on the bolt cuts its rope, and the level is still won.
		bolt = player.entity("Bolt");
		player.tapWorld(bolt.x, bolt.y);
		assertNull(player.entity("Rope1"));
		player.untilFinished();
		assertEquals("win", player.game.resultType);
	}

	@Test
	public void winShowsTheStarsSavesThemAndNextOpensTheNextLevelOrAfterTheLastTheMenu() {
		Player player = playLevel(1);
		player.cutRopes();
		player.untilFinished();
		// On a win the banner shows, the best stars and the next open level are saved, and the
		// next button appears only after about 2 s.
		assertTrue(player.texts().contains("Stars: 3"));
		assertEquals(View.VISIBLE, player.launcher.adView.getVisibility());
		assertEquals(3, preferences().getInt("scoresLevel1", 0));
		assertEquals(2, preferences().getInt("level", 0));
		assertFalse(player.game.nextButton.isVisible());
		player.play(2.1f);
		player.tap(player.game.nextButton);
		assertEquals("game", player.game.screen);
		assertEquals(2, player.game.currentLevel);
		assertEquals(View.GONE, player.launcher.adView.getVisibility());

		// After level 50, next returns to the menu and brings the banner back.
		player = playLevel(50);
		player.cutRopes();
		player.untilFinished();
		player.play(2.1f);
		player.tap(player.game.nextButton);
		assertEquals("menu", player.game.screen);
		assertEquals(View.VISIBLE, player.launcher.adView.getVisibility());
		assertEquals(3, preferences().getInt("scoresLevel50", 0));
	}

	@Test
	public void cuttingTheWrongRopeFirstLosesAndNextReloadsTheLevel() {
		Player player = playLevel(3);
		GameEntity ball = player.entity("Ball");
		float startX = ball.x;
		GameEntity left = player.entity("Rope1");
		player.tapWorld(left.x, left.y);
		// Waits up to 100 frames for the ball to swing 6 m right before cutting the second rope,
		// which loses; next then reloads level 3 with its ropes.
		for (int i = 0; i < 100 && ball.x < startX + 6; i++) {
			player.frames(1);
		}
		GameEntity right = player.entity("Rope2");
		player.tapWorld(right.x, right.y);
		player.untilFinished();
		assertEquals("lose", player.game.resultType);
		assertTrue(player.texts().contains("TRY AGAIN!"));
		player.play(2.1f);
		player.tap(player.game.nextButton);
		assertEquals(3, player.game.currentLevel);
		assertNotNull(player.entity("Rope1"));
	}

	@Test
	public void aStarTouchedByTheBallIsCountedSoundedAndGone() {
		Player player = playLevel(1);
		// A mock sound records the play call; one star is counted and two of the three remain.
		player.game.collectSound = mock(Sound.class);
		player.cutRopes();
		for (int i = 0; i < 100 && player.game.starsCollected == 0; i++) {
			player.frames(1);
		}
		assertEquals(1, player.game.starsCollected);
		verify(player.game.collectSound).play();
		assertEquals(2, player.count("Star"));
	}

	@Test
	public void hudPausesTogglesSoundRestartsAndReturnsToTheMenuLikeBack() {
		Player player = playLevel(1);
		player.game.cutSound = mock(Sound.class);
		// With sound off, cutting plays no cut sound; a second tap turns it back on.
		player.tap(player.game.soundButton);
		player.cutRopes();
		verify(player.game.cutSound, never()).play();
		player.tap(player.game.soundButton);
		assertTrue(player.game.soundOn);

		// Restarting at pixel (1180, 36) leaves the number of managed textures unchanged.
		int textures = Texture.getNumManagedTextures();
		player.tap(1180, 36);
		assertEquals(textures, Texture.getNumManagedTextures());
		player.play(0.15f);
		// While paused, cutting does nothing and the ball stays still for five frames; after
		// unpausing, it falls.
		player.tap(player.game.pauseButton);
		player.cutRopes();
		assertNotNull(player.entity("Rope1"));
		player.tap(player.game.pauseButton);
		player.cutRopes();
		player.tap(player.game.pauseButton);
		GameEntity ball = player.entity("Ball");
		float y = ball.y;
		player.frames(5);
		assertEquals(y, ball.y, 0);
		player.tap(player.game.pauseButton);
		player.frames(2);
		assertTrue(ball.y < y);

		// Back on the menu stays there; from the grid, help or a level, Back returns to the menu.
		player.tap(1244, 36);
		assertEquals("menu", player.game.screen);
		player.keys(KeyEvent.KEYCODE_BACK);
		assertEquals("menu", player.game.screen);
		for (String button : new String[] {"bMenu0", "bMenu1"}) {
			player.tap(button);
			player.keys(KeyEvent.KEYCODE_BACK);
			assertEquals("menu", player.game.screen);
		}
		player.tap("bMenu0");
		player.tap("0");
		player.keys(KeyEvent.KEYCODE_BACK);
		assertEquals("menu", player.game.screen);
	}

	@Test
	public void debugKeysWinRestartRenderStepLevelsZoomAndPan() {
		Player player = playLevel(1);
		// E does nothing before backslash turns the debug keys on; O turns on debug rendering, R
		// restarts, and numpad minus stays on level 1.
		player.keys(KeyEvent.KEYCODE_E);
		assertNull(player.game.resultType);
		player.keys(KeyEvent.KEYCODE_BACKSLASH);
		player.keys(KeyEvent.KEYCODE_O);
		assertTrue(player.game.debugRender);
		player.cutRopes();
		player.keys(KeyEvent.KEYCODE_R);
		assertNotNull(player.entity("Rope1"));
		player.keys(KeyEvent.KEYCODE_NUMPAD_SUBTRACT);
		assertEquals(1, player.game.currentLevel);
		player.keys(KeyEvent.KEYCODE_NUMPAD_ADD);
		assertEquals(2, player.game.currentLevel);

		// Holding L for 30 frames zooms in to about 0.3, apostrophe resets the zoom to 1, and
		// holding K for 60 frames zooms out to about 3; Left then pans by 1.6.
		player.hold(KeyEvent.KEYCODE_L, 30);
		assertEquals(0.3f, player.game.camera.zoom, 0.051f);
		player.keys(KeyEvent.KEYCODE_APOSTROPHE);
		assertEquals(1, player.game.camera.zoom, 0);
		player.hold(KeyEvent.KEYCODE_K, 60);
		assertEquals(3, player.game.camera.zoom, 0.051f);
		float x = player.game.camera.position.x;
		player.keys(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(x - 1.6f, player.game.camera.position.x, 0.001f);

		player.keys(KeyEvent.KEYCODE_E);
		assertEquals("win", player.game.resultType);
	}
}
