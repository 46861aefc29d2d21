/*
 * Drives the level editor through Player and checks the game's entities, selection flags, property
 * panel and Box2D world. Player's launcher, view and game are what the tests reach. Each test
 * begins with openEditor. The helpers turn world meters into screen pixels at 20 pixels per meter,
 * with y flipped against a 720 pixel tall screen, so taps and drags land where entities are drawn.
 * Panel text goes in through the platform AlertDialog, which answer fills in. Two tests replace
 * level 1's rows in levelSetA before opening it, to build the joints they check.
 */
package com.drasavio.cutrope;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef.JointType;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;

/**
 * The level editor and the joints, played through AndroidLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * JUnit makes a new EditorTest for each test method, so every test gets a fresh Player; game
	 * is that player's game, and all the helpers share it.
	 */
	Player player = new Player();
	CutRope game = player.game;

	/**
	 * Opens level 1 and turns the debug keys and the editor on.
	 */
	void openEditor() {
		player.tap("bMenu0");
		player.tap("0");
		player.keys(KEYCODE_BACKSLASH);
		player.keys(KEYCODE_COMMA);
	}

	/**
	 * Taps the entity's centre; entity x and y are in meters, and tapWorld takes world
	 * coordinates.
	 */
	void tap(GameEntity entity) {
		player.tapWorld(entity.x, entity.y);
	}

	/**
	 * Drags from one point of the world to another, in meters.
	 */
	void drag(float x1, float y1, float x2, float y2) {
		// A meter is 20 pixels and screen y runs down from the top of a 720 pixel screen, so world
		// point (2, 3) m becomes pixel (40, 660); the move and the release both land on the end
		// point, so the drag covers it in one step.
		player.touch(MotionEvent.ACTION_DOWN, x1 * 20, 720 - y1 * 20);
		player.touch(MotionEvent.ACTION_MOVE, x2 * 20, 720 - y2 * 20);
		player.touch(MotionEvent.ACTION_UP, x2 * 20, 720 - y2 * 20);
	}

	List<GameEntity> selected() {
		// Gathers the entities whose alreadySelected flag is set, in the order of game.entities;
		// tests that read get(0) rely on that order.
		List<GameEntity> selected = new ArrayList<>();
		for (Object entity : game.entities) {
			if (((GameEntity) entity).alreadySelected) {
				selected.add((GameEntity) entity);
			}
		}
		return selected;
	}

	/**
	 * Taps a text field of the property panel and answers the platform text dialog.
	 */
	void enter(TextField field, String text) {
		player.tap(field);
		answer(text);
	}

	/**
	 * Taps the property panel's YES button, its last but one actor.
	 */
	void tapYes() {
		player.tap(game.editorPanel.getChildren().get(game.editorPanel.getChildren().size - 2));
	}

	/**
	 * Answers the platform text dialog that is open: with the text, or cancels it for null.
	 */
	void answer(String text) {
		// Reads the most recent AlertDialog that Robolectric recorded, so it must follow right
		// after the tap or key that opens a dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
		// A null text clicks the negative button and cancels; any other text, even an empty one,
		// is confirmed with the positive button.
		dialog.getButton(text == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
		// One frame runs after the click, so the game's next update comes before the caller's
		// checks.
		player.frames(1);
	}

	@Test
	public void enteringShowsTheLevelAndLeavingPlaysItWithTheEditsAndTheMarkersJoints() {
		openEditor();
		assertTrue(game.editorMode);
		assertEquals(12, game.entities.size);
		assertTrue(player.texts().containsAll(List.of("W: ", "H: ", "X: ", "Y: ", "A: ")));
		// In the editor the Bolt has an actor, so it can be drawn and picked.
		assertNotNull(player.entity("Bolt").actor);
		GameEntity ball = player.entity("Ball");
		// The ball is selected and moved one step right, 397 to 407 px; then Alt+X spawns a
		// GreenCircle and Alt+C spawns a JointRev marker, as the spawn test pairs them.
		tap(ball);
		player.keys(KEYCODE_DPAD_RIGHT);
		player.keys(KEYCODE_ALT_LEFT, KEYCODE_X);
		player.keys(KEYCODE_ALT_LEFT, KEYCODE_C);

		// Comma leaves the editor; the ball keeps its edited x, and the count of five joints
		// includes the one made from the spawned JointRev marker.
		player.keys(KEYCODE_COMMA);
		assertFalse(game.editorMode);
		assertEquals(407, player.entity("Ball").x * 20, 0.5f);
		assertEquals(5, game.world.getJointCount());
	}

	@Test
	public void aTapPicksTheTopmostABlankTapClearsADragBoxSelectsAndCtrlAdds() {
		openEditor();
		GameEntity ball = player.entity("Ball");
		tap(ball);
		assertEquals(List.of(ball), selected());
		assertTrue(ball.frameImage.isVisible() && ball.leftHandle.isVisible() && ball.rightBottomHandle.isVisible());
		// the bolt that holds the ball lies on top of it
		player.tapWorld(ball.x, ball.y + 1);
		assertEquals("Bolt", selected().get(0).type);
		assertEquals(1, selected().size());

		// Pixel (1200, 100) hits no entity, so the tap clears the selection.
		player.tap(1200, 100);
		assertEquals(0, selected().size());
		// The ball sits at (397, 433) px, that is (19.85, 21.65) m, so the box spans x 17.85 to
		// 21.85 m and y 9 to 18.65 m, below the ball; three entities are selected, a Star first in
		// entity order.
		drag(ball.x - 2, ball.y - 3, ball.x + 2, 9);
		assertEquals(3, selected().size());
		assertEquals("Star", selected().get(0).type);
		// The selection box shows only while the drag lasts.
		assertFalse(game.selectionBox.isVisible());

		player.tap(1200, 100);
		tap(ball);
		// Ctrl is held with a bare key-down and let go with a key-up, so the tap on the dog lands
		// while Ctrl is down and adds the dog to the selection.
		player.view.dispatchKeyEvent(new android.view.KeyEvent(ACTION_DOWN, KEYCODE_CTRL_LEFT));
		tap(player.entity("Dog"));
		player.view.dispatchKeyEvent(new android.view.KeyEvent(ACTION_UP, KEYCODE_CTRL_LEFT));
		assertEquals(2, selected().size());
		// Ctrl+A selects all twelve entities; Ctrl+Shift+A clears them.
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_A);
		assertEquals(12, selected().size());
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_SHIFT_LEFT, KEYCODE_A);
		assertEquals(0, selected().size());
	}

	@Test
	public void draggingMovesTheSelectionAndHandlesResizeUnrotatedBodies() {
		openEditor();
		GameEntity ball = player.entity("Ball");
		GameEntity dog = player.entity("Dog");
		tap(dog);
		// A drag that starts on the dog's centre moves the dog by the drag: 2.5 m is 50 px, taking
		// it from 397 to 447 px.
		drag(dog.x, dog.y, dog.x + 2.5f, dog.y);
		assertEquals(447, dog.x * 20, 0.01f);

		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_A);
		// With everything selected, a 1 m drag on the ball moves every entity down 20 px: the ball
		// from 433 to 413 and the dog from 100 to 80.
		drag(ball.x, ball.y, ball.x, ball.y - 1);
		assertEquals(413, ball.y * 20, 0.01f);
		assertEquals(80, dog.y * 20, 0.01f);

		player.tap(1200, 100);
		tap(dog);
		float right = dog.x + dog.width / 2;
		// Dragging the right edge 2 m widens the 128 px dog by 40 px to 168, while its left edge
		// stays at 447 - 64 = 383 px, so the centre moves right.
		drag(right, dog.y, right + 2, dog.y);
		assertEquals(168, dog.width * 20, 0.01f);
		assertEquals(383, (dog.x - dog.width / 2) * 20, 0.01f);

		tap(dog);
		float centre = dog.x;
		// With Shift held, the handle resizes about the centre: a 1 m pull on the left edge widens
		// both sides, 168 + 2 × 20 = 208 px, and x stays the same.
		player.view.dispatchKeyEvent(new android.view.KeyEvent(ACTION_DOWN, KEYCODE_SHIFT_LEFT));
		drag(dog.x - dog.width / 2, dog.y, dog.x - dog.width / 2 - 1, dog.y);
		player.view.dispatchKeyEvent(new android.view.KeyEvent(ACTION_UP, KEYCODE_SHIFT_LEFT));
		assertEquals(centre, dog.x, 0.001f);
		assertEquals(208, dog.width * 20, 2);

		tap(dog);
		// Equals turns the dog by ten degrees, and the same handle drag then leaves the width at
		// 208: a turned body is not resized by the handle.
		player.keys(KEYCODE_EQUALS);
		drag(dog.x + dog.width / 2, dog.y, dog.x + dog.width / 2 + 2, dog.y);
		assertEquals(208, dog.width * 20, 2);
	}

	@Test
	public void aTurnedBodyIsPickedWithinItsTurnedOutlineAfterAMoveAndADrag() {
		openEditor();
		GameEntity dog = player.entity("Dog");
		tap(dog);
		// Six D presses widen the dog, so its width no longer matches its height.
		for (int i = 0; i < 6; i++) {
			player.keys(KEYCODE_D);
		}
		// The dog is dragged 15 m right, turned by Ctrl+Minus, which adds 90 degrees, and nudged
		// right by the arrow key, so it reaches 90 degrees after both a drag and a key move.
		drag(dog.x, dog.y, dog.x + 15, dog.y);
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_MINUS);
		player.keys(KEYCODE_DPAD_RIGHT);
		assertEquals(90, dog.angle, 0);
		player.tap(1200, 100);
		// At 90 degrees the width lies along y: a point 0.3 m inside half the width above the
		// centre picks the dog, while the same offset along x falls outside the turned outline.
		player.tapWorld(dog.x, dog.y + dog.width / 2 - 0.3f);
		assertEquals(List.of(dog), selected());
		player.tapWorld(dog.x + dog.width / 2 - 0.3f, dog.y);
		assertEquals(0, selected().size());

		tap(dog);
		// After a further 3 m drag up, picking still follows the turned outline at its new place.
		drag(dog.x, dog.y, dog.x, dog.y + 3);
		player.tap(1200, 100);
		player.tapWorld(dog.x, dog.y + dog.width / 2 - 0.3f);
		assertEquals(List.of(dog), selected());
	}

	@Test
	public void keysMoveResizeRotateAndJumpTheSelection() {
		openEditor();
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_DPAD_RIGHT);
		GameEntity ball = player.entity("Ball");
		tap(ball);
		// Right moves 10 px, 397 to 407; Shift+Up moves 1 px, 433 to 434, so Shift gives the fine
		// step.
		player.keys(KEYCODE_DPAD_RIGHT);
		player.keys(KEYCODE_SHIFT_LEFT, KEYCODE_DPAD_UP);
		assertEquals(407, ball.x * 20, 0.01f);
		assertEquals(434, ball.y * 20, 0.01f);
		// D widens by 10, W and S raise and lower the height by 10, and Shift+A narrows by 1:
		// width 48 + 10 - 1 = 57 px, height 48 + 10 + 10 - 10 = 58 px.
		player.keys(KEYCODE_D);
		player.keys(KEYCODE_W);
		player.keys(KEYCODE_W);
		player.keys(KEYCODE_S);
		player.keys(KEYCODE_SHIFT_LEFT, KEYCODE_A);
		assertEquals(57, ball.width * 20, 0.01f);
		assertEquals(58, ball.height * 20, 0.01f);
		// Equals turns by -10 degrees and wraps to 350; each Minus adds 10 (350, 0, 10);
		// Ctrl+Minus adds 90 to reach 100; and 0 sets the angle back to zero.
		player.keys(KEYCODE_EQUALS);
		assertEquals(350, ball.angle, 0.01f);
		player.keys(KEYCODE_MINUS);
		player.keys(KEYCODE_MINUS);
		assertEquals(10, ball.angle, 0.01f);
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_MINUS);
		assertEquals(100, ball.angle, 0.01f);
		player.keys(KEYCODE_0);
		assertEquals(0, ball.angle, 0);
		// Ctrl+Right jumps the selection: first its centre to the screen centre at 640 px, then
		// its right edge to the screen's right side at 1280 px.
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_DPAD_RIGHT);
		assertEquals(640, ball.x * 20, 0.01f);
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_DPAD_RIGHT);
		assertEquals(1280, (ball.x + ball.width / 2) * 20, 0.01f);
	}

	@Test
	public void ctrlCDuplicatesOntoTheSelectionAndForwardDelDeletesIt() {
		openEditor();
		GameEntity ball = player.entity("Ball");
		tap(ball);
		// Ctrl+C adds a copy at the same place and leaves only the copy selected, making 13
		// entities.
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_C);
		assertEquals(13, game.entities.size);
		GameEntity copy = selected().get(0);
		assertNotSame(ball, copy);
		assertEquals(1, selected().size());
		assertEquals(ball.x, copy.x, 0);
		assertEquals(ball.y, copy.y, 0);

		// Forward Del removes the copy from the entity list and takes its actor, frame and handles
		// off bodyLayer.
		player.keys(KEYCODE_FORWARD_DEL);
		assertEquals(12, game.entities.size);
		assertFalse(game.bodyLayer.getChildren().contains(copy.actor, true));
		assertFalse(game.bodyLayer.getChildren().contains(copy.frameImage, true));
		assertFalse(game.bodyLayer.getChildren().contains(copy.leftTopHandle, true));
	}

	@Test
	public void undoStepsBackToTheLevelAsLoadedAndRedoForward() {
		openEditor();
		tap(player.entity("Ball"));
		// Each Right is one history step, 397 to 407 to 417; undo goes back one step at a time.
		player.keys(KEYCODE_DPAD_RIGHT);
		player.keys(KEYCODE_DPAD_RIGHT);
		assertEquals(417, player.entity("Ball").x * 20, 0.01f);
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_Z);
		assertEquals(407, player.entity("Ball").x * 20, 0.01f);
		// Undo stops at the level as loaded, so the second of these undos still leaves 397 px and
		// all twelve entities; redo then brings back the first move, 407.
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_Z);
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_Z);
		assertEquals(397, player.entity("Ball").x * 20, 0.01f);
		assertEquals(12, game.entities.size);
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_SHIFT_LEFT, KEYCODE_Z);
		assertEquals(407, player.entity("Ball").x * 20, 0.01f);

		// a new edit after an undo is what redo brings back, not the edit that was undone
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_Z);
		tap(player.entity("Ball"));
		// From 397 px, D widens the ball from 48 to 58 px and undo narrows it back; redo then
		// restores the width of 58 with x still at 397, not the dropped move to 407.
		player.keys(KEYCODE_D);
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_Z);
		assertEquals(48, player.entity("Ball").width * 20, 0.01f);
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_SHIFT_LEFT, KEYCODE_Z);
		assertEquals(397, player.entity("Ball").x * 20, 0.01f);
		assertEquals(58, player.entity("Ball").width * 20, 0.01f);
	}

	@Test
	public void altKeysSpawnEachKindSelectedAtTheScreenCentre() {
		openEditor();
		// Keys and types are paired by index; each Alt key spawns one selected entity of its kind
		// at the screen centre, (640, 360) px.
		int[] keys = {KEYCODE_Z, KEYCODE_X, KEYCODE_C, KEYCODE_V, KEYCODE_B, KEYCODE_N, KEYCODE_M};
		String[] types = {"GreenBox", "GreenCircle", "JointRev", "JointWeld", "JointDist", "JointGear", "JointPrism"};
		for (int i = 0; i < keys.length; i++) {
			player.keys(KEYCODE_ALT_LEFT, keys[i]);
			GameEntity spawned = selected().get(0);
			assertEquals(1, selected().size());
			assertEquals(types[i], spawned.type);
			assertEquals(640, spawned.x * 20, 0.01f);
			assertEquals(360, spawned.y * 20, 0.01f);
		}
	}

	@Test
	public void gridStepsAndFreehandDrawingLaysBlocks() {
		openEditor();
		// G shows the grid; Equals raises the step to 6, digit 1 sets it to 1, and 0 sets it to
		// 10.
		player.keys(KEYCODE_G);
		assertTrue(game.gridVisible);
		player.keys(KEYCODE_EQUALS);
		assertEquals(6, game.gridStep);
		player.keys(KEYCODE_1);
		assertEquals(1, game.gridStep);
		player.keys(KEYCODE_0);
		assertEquals(10, game.gridStep);

		// Slash turns on freehand drawing: a press at x 100 and moves to 140, 180, 220 and 260 px,
		// 40 px apart, leave four segments in segmentGroup.
		player.keys(KEYCODE_SLASH);
		player.touch(MotionEvent.ACTION_DOWN, 100, 300);
		for (int x = 140; x <= 260; x += 40) {
			player.touch(MotionEvent.ACTION_MOVE, x, 300);
		}
		// The release turns the four segments into four Blocks and empties the group.
		assertEquals(4, game.segmentGroup.getChildren().size);
		player.touch(MotionEvent.ACTION_UP, 260, 300);
		assertEquals(4, player.count("Block"));
		assertEquals(0, game.segmentGroup.getChildren().size);
	}

	@Test
	public void editModeFiltersWhatCanBePicked() {
		openEditor();
		GameEntity ball = player.entity("Ball");
		player.keys(KEYCODE_J);
		tap(ball);
		assertEquals(0, selected().size());
		assertEquals(0.4f, ball.actor.getColor().a, 0.001f);
		player.keys(KEYCODE_I);
		tap(ball);
		assertEquals(0, selected().size());
		player.keys(KEYCODE_B);
		tap(ball);
		assertEquals(List.of(ball), selected());
		// Tab sets the Bolt's draw flag and brings the ball back to full alpha.
		player.keys(KEYCODE_TAB);
		assertTrue(player.entity("Bolt").draw);
		assertEquals(1, ball.actor.getColor().a, 0.001f);
	}

	@Test
	public void propertyPanelAppliesOnYesAndCancelsOnNo() {
		openEditor();
		// Escape hides the property panel left open by openEditor.
		player.keys(KEYCODE_ESCAPE);
		assertFalse(game.editorPanel.isVisible());

		GameEntity dog = player.entity("Dog");
		tap(dog);
		// Enter shows the panel for the selected dog.
		player.keys(KEYCODE_ENTER);
		assertTrue(game.editorPanel.isVisible());
		// The first height entry is cancelled and the second enters 64; tapping the panel's last
		// actor closes it, and the dog's height then reads 128 px.
		enter(game.heightField, null);
		enter(game.heightField, "64");
		player.tap(game.editorPanel.getChildren().peek());
		assertFalse(game.editorPanel.isVisible());
		assertEquals(128, dog.height * 20, 0.01f);

		// A mouse press with the secondary button at the dog's screen point, pixel (x × 20, 720 -
		// y × 20), and its release open the panel as well; a frame runs after each event.
		MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
		mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
		at.x = dog.x * 20;
		at.y = 720 - dog.y * 20;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			player.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {mouse},
				new MotionEvent.PointerCoords[] {at}, 0, action == MotionEvent.ACTION_DOWN ? MotionEvent.BUTTON_SECONDARY : 0,
				1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
			player.frames(1);
		}
		assertTrue(game.editorPanel.isVisible());
		enter(game.nameField, "Box");
		enter(game.widthField, "200");
		enter(game.posXField, "100");
		enter(game.angleField, "30");
		enter(game.param1Field, "2.5");
		player.tap(game.typeSelect);
		com.badlogic.gdx.scenes.scene2d.ui.List<String> list = game.typeSelect.getScrollPane().getList();
		// List y runs up from the bottom, so the height minus 1.5 item heights is the middle of
		// the second row from the top; the stage point is flipped against 720 to tap it, which
		// chooses dynamic.
		Vector2 item = list.localToStageCoordinates(new Vector2(list.getWidth() / 2, list.getHeight() - 1.5f * list.getItemHeight()));
		player.tap(item.x, 720 - item.y);
		assertEquals("dynamic", game.typeSelect.getSelected());
		// the closing list fades out over the YES button
		player.play(0.2f);
		tapYes();
		// The panel values all reach the dog: the typed name, width 200 px, angle 30 and param1
		// 2.5; posX 100 puts it at 200 px, and dynamic is stored as shape d.
		assertEquals("Box", dog.type);
		assertEquals(200, dog.width * 20, 0.01f);
		assertEquals(200, dog.x * 20, 0.01f);
		assertEquals(30, dog.angle, 0.01f);
		assertEquals(2.5f, dog.param1, 0);
		assertEquals("d", dog.shape);

		// With the whole level selected and the panel reopened by Escape, the new name reaches the
		// ball, while the dog keeps its width of 200.
		player.keys(KEYCODE_CTRL_LEFT, KEYCODE_A);
		player.keys(KEYCODE_ESCAPE);
		enter(game.nameField, "Block");
		enter(game.widthField, "10");
		tapYes();
		assertNotNull(player.entity("Block"));
		assertNull(player.entity("Ball"));
		assertEquals(200, dog.width * 20, 0.01f);
	}

	@Test
	public void yesWaitsForANameOfAKnownTypeAndANumberInEveryField() {
		openEditor();
		GameEntity dog = player.entity("Dog");
		tap(dog);
		player.keys(KEYCODE_ENTER);
		// Kennel is not a known type, so YES keeps the panel open and the type unchanged.
		enter(game.nameField, "Kennel");
		tapYes();
		assertTrue(game.editorPanel.isVisible());
		assertEquals("Dog", dog.type);
		// An empty width field blocks YES in the same way.
		enter(game.nameField, "Box");
		enter(game.widthField, "");
		tapYes();
		assertTrue(game.editorPanel.isVisible());
		assertEquals("Dog", dog.type);

		// Once every field holds a number, YES applies the values and closes the panel.
		enter(game.widthField, "200");
		tapYes();
		assertFalse(game.editorPanel.isVisible());
		assertEquals("Box", dog.type);
		assertEquals(200, dog.width * 20, 0.01f);
	}

	@Test
	public void semicolonLogsTheLevelInTheLevelSetsLayout() {
		openEditor();
		// Clearing the log first makes the last entry the level dump.
		ShadowLog.clear();
		player.keys(KEYCODE_SEMICOLON);
		String text = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg;
		// Each row lists name, shape, x, y, width and height as pixel strings, followed by six
		// numbers.
		assertTrue(text.contains("{ \"Ball\", \"d\", \"397\", \"433\", \"48\", \"48\", \"0.0\", \"0.0\", \"0.0\", \"0.0\", \"0.0\", \"0.0\", },\n"));
		assertTrue(text.contains("{ \"Bolt\", \"s\", \"397\", \"645\", \"16\", \"16\", "));
		assertFalse(text.contains("border"));
		// Twelve rows, matching the twelve entities; the level border is left out.
		assertEquals(12, text.split("\n").length - 1);
	}

	@Test
	public void theSpeedPromptOfAMotorJointSetsTheSpeedThatPlayTurnsAt() {
		// Level 1 is replaced before it opens: two 32 px Sensors side by side at 1100 and 1132 px,
		// and a JointRevM between them at 1116 px, whose param1 reads 3.
		game.levelSetA.levels[0] = new String[][] {
			{"Sensor", "d", "1100", "300", "32", "32", "0"},
			{"Sensor", "d", "1132", "300", "32", "32", "0"},
			{"JointRevM", "s", "1116", "300", "16", "16", "0", "3", "1000"},
		};
		openEditor();
		tap(player.entity("JointRevM"));
		// Key 1 opens a prompt for the selected joint's speed; an answer that is not a number
		// leaves param1 at 3.
		player.keys(KEYCODE_1);
		answer("fast");
		assertEquals(3, player.entity("JointRevM").param1, 0);
		player.keys(KEYCODE_1);
		answer("7");
		// After leaving the editor and 20 frames, the two sensors turn at 7 rad/s relative to each
		// other, the speed entered at the prompt.
		player.keys(KEYCODE_COMMA);
		player.frames(20);
		assertEquals(7, Math.abs(body(1).getAngularVelocity() - body(0).getAngularVelocity()), 0.3f);
	}

	/**
	 * Returns the Box2D body of the entity at that index of game.entities.
	 */
	Body body(int index) {
		return ((GameEntity) game.entities.get(index)).body;
	}

	@Test
	public void jointsAndKinematicBodiesWorkInPlay() {
		// Each joint row sits between the bodies it joins; positions and sizes are in pixels, and
		// the BoltM speed of 4, JointRevM speed of 3 and k shape of the second Lift are what the
		// checks at the end measure.
		game.levelSetA.levels[0] = new String[][] {
			{"Wheel", "d", "200", "500", "64", "64", "0"},
			{"BoltM", "s", "200", "500", "16", "16", "0", "4", "1000"},
			{"Box", "d", "400", "500", "48", "48", "0"},
			{"JointWeld", "s", "400", "500", "24", "24", "0"},
			{"Block", "d", "600", "520", "32", "32", "0"},
			{"Block", "d", "600", "460", "32", "32", "0"},
			{"JointDist", "s", "600", "490", "24", "24", "0"},
			{"Wheel", "d", "800", "500", "64", "64", "0"},
			{"Wheel", "d", "864", "500", "64", "64", "0"},
			{"JointGear", "s", "832", "500", "24", "24", "0"},
			{"Lift", "d", "1000", "500", "32", "32", "0"},
			{"JointPrismMU", "s", "1000", "500", "16", "16", "0", "2", "1000", "0", "5"},
			{"Lift", "k", "200", "200", "64", "16", "0", "1", "0"},
			{"Sensor", "d", "1100", "300", "32", "32", "0"},
			{"Sensor", "d", "1132", "300", "32", "32", "0"},
			{"JointRevM", "s", "1116", "300", "16", "16", "0", "3", "1000"},
		};
		// The level is played straight from the grid, without the editor.
		player.tap("bMenu0");
		player.tap("0");
		Array<Joint> joints = new Array<>();
		game.world.getJoints(joints);
		List<JointType> types = new ArrayList<>();
		for (Joint joint : joints) {
			types.add(joint.getType());
		}
		// Sorting by JointType's declared order makes the comparison independent of the order in
		// which the joints were created.
		types.sort(null);
		assertEquals(List.of(JointType.RevoluteJoint, JointType.RevoluteJoint, JointType.RevoluteJoint,
			JointType.RevoluteJoint, JointType.PrismaticJoint, JointType.DistanceJoint, JointType.GearJoint,
			JointType.WeldJoint), types);

		// Joint rows take no index here: 0 is the Wheel, 1 the Box at (400, 500) px, 2 and 3 the
		// Blocks, 4 and 5 the gear Wheels, 6 the dynamic Lift, 7 the kinematic Lift, and 8 and 9
		// the Sensors.
		Body wheel = body(0);
		Body welded = body(1);
		Body top = body(2);
		Body bottom = body(3);
		Body slider = body(6);
		Body lift = body(7);
		Body left = body(8);
		Body right = body(9);
		player.frames(20);
		// The motor bolt spins the wheel at 4 rad/s; the welded Box stays at (20, 25) m, which is
		// (400, 500) px.
		assertEquals(4, Math.abs(wheel.getAngularVelocity()), 0.2f);
		assertEquals(20, welded.getPosition().x, 0.05f);
		assertEquals(25, welded.getPosition().y, 0.05f);
		// The lower Block falls, yet stays 3 m from the upper one, their starting gap of 60 px.
		assertTrue(bottom.getPosition().y < 22);
		assertEquals(3, top.getPosition().dst(bottom.getPosition()), 0.1f);
		// The slider keeps x at 50 m and rises above 26 m along its prismatic axis.
		assertEquals(50, slider.getPosition().x, 0.05f);
		assertTrue(slider.getPosition().y > 26);
		// The kinematic Lift moves along x and keeps y at exactly 10 m; the sensors turn 3 rad/s
		// apart.
		assertEquals(11, lift.getPosition().x, 0.1f);
		assertEquals(10, lift.getPosition().y, 0);
		assertEquals(3, Math.abs(right.getAngularVelocity() - left.getAngularVelocity()), 0.3f);
	}
}
