package com.drasavio.cutrope;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.robolectric.Robolectric;

import device.GLThread;

/**
 * Plays the game as a player does: starts AndroidLauncher, runs frames on the device's GL thread
 * stand-in, and sends touches and keys to the game view.
 */
class Player {

	final AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
	/**
	 * Must come after the launcher's setup, because it takes the activity's graphics, and before
	 * any frame, because its constructor runs the game's create() and resize().
	 */
	final GLThread gl = new GLThread(launcher);
	final CutRope game = (CutRope) launcher.getApplicationListener();
	final View view = launcher.root.getChildAt(0);

	Player() {
		// One frame up front, so a test starts from a drawn frame with the main looper idle.
		frames(1);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			gl.frame();
			shadowOf(getMainLooper()).idle();
		}
	}

	/**
	 * Runs frames for the given real time, which the game's timers count.
	 */
	void play(float seconds) {
		// Wall-clock time, so the frame count depends on machine speed; play(0.5f) ends
		// 500,000,000 ns later, and a zero or negative time runs no frame.
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end) {
			frames(1);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void touch(int action, float x, float y) {
		// libGDX queues the event and hands it to the game on the next frame, hence the frame
		// here.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		frames(1);
	}

	void swipe(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// The midpoint move makes the swipe a drag; swipe(10, y, 1270, y) moves through x = 640.
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	void tap(float x, float y) {
		swipe(x, y, x, y);
	}

	/**
	 * Taps the centre of an actor on the UI stage.
	 */
	void tap(String name) {
		tap(actor(name));
	}

	void tap(Actor actor) {
		// Flips the stage's y-up to screen y-down: an actor at (100, 50) sized 200 × 60 is tapped
		// at (200, 640).
		tap(actor.getX() + actor.getWidth() / 2, 720 - actor.getY() - actor.getHeight() / 2);
	}

	/**
	 * Presses the keys together, then lets them go.
	 */
	void keys(int... codes) {
		for (int code : codes) {
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		}
		// Every key is down before this frame, so the game sees them pressed together.
		frames(1);
		for (int code : codes) {
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		frames(1);
	}

	/**
	 * Taps a point of the world, given in meters, as the camera shows it at zoom 1.
	 */
	void tapWorld(float x, float y) {
		// Uses 20 pixels per meter: world point (3, 4) becomes screen point (60, 640).
		tap(x * 20, 720 - y * 20);
	}

	/**
	 * Swipes across the whole screen just above the ball, where every rope comes down to it.
	 */
	void cutRopes() {
		// A ball at y = 10 m gives a swipe at screen y = 720 − 12.5 × 20 = 470; with no Ball
		// entity this throws.
		float y = 720 - (entity("Ball").y + 2.5f) * 20;
		swipe(10, y, 1270, y);
	}

	/**
	 * Runs frames until the level is won or lost, at most for 10 s of play.
	 */
	void untilFinished() {
		// Returns at once if the level is already finished; after 200 frames it gives up without
		// failing, so callers must check the outcome.
		for (int i = 0; i < 200 && !game.levelFinished; i++) {
			frames(1);
		}
	}

	GameEntity entity(String type) {
		// Returns the first match in list order, or null when none matches.
		for (Object entity : game.entities) {
			if (((GameEntity) entity).type.equals(type)) {
				return (GameEntity) entity;
			}
		}
		return null;
	}

	/**
	 * Holds a key down for the given number of frames.
	 */
	void hold(int code, int frames) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(frames);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}

	int count(String type) {
		int count = 0;
		for (Object entity : game.entities) {
			count += ((GameEntity) entity).type.equals(type) ? 1 : 0;
		}
		return count;
	}

	Actor actor(String name) {
		// findActor searches all descendants and gives null when no actor has the name, which
		// makes tap(name) throw.
		return game.uiStage.getRoot().findActor(name);
	}

	/**
	 * The texts of the visible labels on the UI stage.
	 */
	List<String> texts() {
		List<String> texts = new ArrayList<>();
		collect(game.uiStage.getRoot(), texts);
		return texts;
	}

	private void collect(Group group, List<String> texts) {
		for (Actor actor : group.getChildren()) {
			// A hidden group is skipped together with all its children, even the visible ones.
			if (actor.isVisible() && actor instanceof Label) {
				texts.add(((Label) actor).getText().toString());
			}
			if (actor.isVisible() && actor instanceof Group) {
				collect((Group) actor, texts);
			}
		}
	}
}
