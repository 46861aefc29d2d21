/*
 * Runs a libGDX physics puzzle in which the player cuts ropes so a ball falls to a dog, together
 * with menu, level-select and info screens and a level editor that reuses the same entity code.
 * create loads preferences, strings, assets and the camera, then rebuildScreen fills the stages
 * for the current screen string; render acts and draws the stages each frame and, on the game
 * screen, polls input in handleInput and steps Box2D. Levels are string rows in design pixels that
 * loadLevelBodies scales to screen pixels and addBody converts to meters, building a GameEntity
 * with an actor, a hit polygon and, outside the editor, a physics body. Fields such as
 * currentEntity, tempBody, bodyTexture and the bodies array are shared scratch that most methods
 * overwrite, so the order of calls matters.
 */
package com.drasavio.cutrope;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.GearJoint;
import com.badlogic.gdx.physics.box2d.joints.GearJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJoint;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import platform.LevelListener;

/**
 * The instance is its own InputProcessor: create installs it in a multiplexer, and the touch
 * callbacks forward events to the UI and world stages by hand, while game and editor logic poll
 * the input state in handleInput instead.
 */
public class CutRope implements ApplicationListener, InputProcessor {
	/**
	 * Declared native, so the body is supplied by the platform layer; the only caller is
	 * updateResultTimer, and only when platform is "html", ads are enabled and pokiEnabled is
	 * false.
	 */
	public native static void ShowAds();

	//poki
	public static native void PokiInit();

	/**
	 * Every call site of this and the other native hooks checks pokiEnabled first; this one runs
	 * when the level screen opens and when a pause ends.
	 */
	public static native void PokiPlayStart();

	/**
	 * Runs when a level ends, when the game is paused and when the player leaves the game screen
	 * for the menu.
	 */
	public static native void PokiPlayStop();

	/**
	 * Called from updateResultTimer in place of ShowAds when pokiEnabled is true on the "html"
	 * platform.
	 */
	public static native void PokiShowAds();

	/**
	 * Platform hooks for interstitial loading and banner visibility; every use is guarded by
	 * levelListenerOn.
	 */
	private LevelListener levelListener;

	/**
	 * Only stores the listener; all libGDX objects are created later in create, once the graphics
	 * context exists.
	 */
	public CutRope (LevelListener levelListener) {
		this.levelListener = levelListener;
	}
	
	//languages:
	String language = "en", menuText, playText, helpText, optionsText, livesText, 
		enterNameText, playerText, infoText, starsText, closeText, timeText, 
		authorName, levelText, levelsText, nextText, totalText, tryAgainText,
		screen, exitText, creditsText, scoresText;
	/**
	 * Name of the Preferences store that holds language, best level and per-level star scores.
	 */
	String prefsName = "cutrope";
	String playerName = "Player";
	/**
	 * Platform tag; create forces it to "android" when levelListenerOn is set, and "html" turns
	 * off the fullscreen flag and enables the web ad calls.
	 */
	String platform = "android";
	/**
	 * Rows of the level being built: 0 type, 1 shape code, 2 to 5 x, y, width and height in design
	 * pixels, 6 angle in degrees, 7 to 11 optional parameters that default to 0 when a row is
	 * shorter.
	 */
	String[][] levelData;
	String currentText, editTextBackup, resultType;
	/**
	 * levelColumns times levelRows gives the 50 buttons of the level screen, one per level up to
	 * maxLevel.
	 */
	int maxLevel = 50, levelColumns = 10, levelRows = 5;
	/**
	 * Edit filters used by updateEditModeColors to decide which entities stay pickable in the
	 * editor.
	 */
	int modeAll = 0, modeBodies = 1, modeImages = 2, modeJoints = 3;
	/**
	 * Kind codes passed to spawnByKind by the Alt shortcuts; each maps to a type name for the new
	 * entity.
	 */
	int kindBox = 0, kindCircle = 1, kindRevolute = 2, kindReserved = 3, kindWeld = 4,
		kindDistance = 5, kindGear = 6, kindPrism = 7;
	/**
	 * Pivot choices shared by setOriginForImage and applyPolygonOrigin, so an image and its hit
	 * polygon rotate about the same point; originMode 0 means the center.
	 */
	int originCenter = 0, originBottomLeft = 1, originBottomRight = 2, originTopLeft = 3, originTopRight = 4;
	int originMode = 0;
	int buttonCounter = 0;
	/**
	 * Grid spacing in tens of screen pixels; handleEditorKeys keeps it between 1 and 10, so lines
	 * fall every 10 to 100 pixels.
	 */
	int gridStep = 5;
	/**
	 * Solver iteration counts handed to world.step on every physics step.
	 */
	int velocityIterations = 8, positionIterations = 3;
	int levelIndex, selectedIndex, tryAgainCounter, restartCount, cutCount, hitCount, missCount, starScore,
		currentLevel, bestLevel, levelInPage, totalScore, editMode, backgroundIndex, snapshotIndex,
		segmentCount, starsCollected, maxSegments;
	/**
	 * Resolution the level data is authored in; setupCamera derives scaleX and scaleY from it to
	 * map design pixels to screen pixels.
	 */
	float designWidth = 1280f, designHeight = 720f;
	float degToRad = MathUtils.degreesToRadians, radToDeg = MathUtils.radiansToDegrees;
	/**
	 * Box2D works in meters: a 40-pixel box becomes 2 m, and every pixel value passed to addBody
	 * is divided by this factor.
	 */
	float pixelsPerMeter = 20f;
	float timeOffset = 0f;
	/**
	 * Each rendered frame advances the world by 0.05 s however long the frame took, so simulated
	 * time follows the frame rate: at 60 frames per second, 3 simulated seconds pass per real
	 * second.
	 */
	float timeStep = 0.05f;
	float touchX, touchY, colorR, colorG, colorB, colorA,
		selectStartX, selectStartY, selectEndX, selectEndY, deltaTime,
		screenWidth, screenHeight, tileSize, jointSize,
		segDx, segDy, segAngle, segLength, dragStartX, dragStartY,
		buttonWidth, buttonHeight, aspectRatio, virtualWidth, virtualHeight,
		scaleX, scaleY, uiScale, closeButtonWidth, closeButtonHeight,
		infoY, cutDelayTimer, elapsedBase, bgScrollY, resultTimer, starStartX;
	//preferences and sounds
	boolean levelListenerOn = true, adsEnabled = true, pokiEnabled = false, debugKeys = false,
		editorMode = false, allowSleep = true, hasFullscreen = true, soundOn = true,
		debugRender = false, lineDrawMode = false;
	/**
	 * Round and dialog state: levelFinished makes a round end only once, transitioning blocks
	 * endLevel, cutReady opens cutting after a short delay, and levelFresh tells loadLevelBodies
	 * that the current entities are the live layout rather than data to reload.
	 */
	boolean gridVisible, levelFinished, adShown, roundFlag, alreadyInList, paused, dialogOpen,
		resultPending, cutDelayOn, jointCreated, dragging, levelFresh, cutReady, transitioning;
	//text button:
	TextField nameField, widthField, heightField, posXField, posYField, angleField,
		param1Field, param2Field, param3Field, param4Field, param5Field;
	Label nameLabel, widthLabel, heightLabel, posXLabel, posYLabel, angleLabel;
	SelectBox<String> typeSelect;
	Preferences preferences;
	GL20 gl20;
	Input input;
	Input.TextInputListener textListener;
	Texture 
		titleTexture, boltMotorTexture, buttonTexture, menuButtonTexture, pauseButtonTexture,
		musicButtonTexture, restartButtonTexture, soundButtonTexture, menuBgTexture, 
		sideBgTexture, optionsBgTexture, circleTexture, dogTexture, liftTexture, ropeTexture, 
		starTexture, wheelTexture, boltTexture, borderTexture, blockTexture, ballTexture, 
		flagsTexture, frameTexture, levelTexture, bodyTexture, bgTexture, splashTexture;
	BitmapFont bigFont, smallFont, tinyFont;
	ShapeRenderer shapeRenderer;
	SpriteBatch spriteBatch; 
	Skin skin;
	//groups and stages
	Stage uiStage, worldStage, overlayStage;
	Group backgroundGroup, menuGroup, hudGroup, overlayGroup, 
		editorGroup, resultGroup, segmentGroup, bodyLayer, frontGroup, editorPanel;
	Actor backgroundActor;
	Image buttonImage, nextButton, tempImage, selectionBox, pauseButton, soundButton;
	Label fpsLabel, levelLabel, starsLabel, totalLabel, infoLabel1, infoLabel2, infoLabel3, 
		infoLabel4, infoLabel5, infoLabel6, tempLabel, closeLabel;
	Label.LabelStyle mainLabelStyle, smallLabelStyle, scoresLabelStyle;
	TextureRegion upRegion, downRegion;
	Sound collectSound, cutSound, winSound, loseSound, menuSound, splashSound;
	//physics
	World world;
	/**
	 * A fresh listener is installed on each new world in createWorld.
	 */
	BallContactListener listener;
	BodyDef bodyDef;
	FixtureDef fixtureDef;
	CircleShape circleShape;
	PolygonShape polygonShape;
	Box2DDebugRenderer debugRenderer;
	/**
	 * groundBody is a body with no fixtures made in each new world; joints anchor bodies to it,
	 * and queryBodyAt never returns it.
	 */
	Body tempBody, queriedBody, groundBody;
	RevoluteJoint revoluteJoint;
	WeldJoint weldJoint;
	DistanceJointDef distanceJointDef;
	DistanceJoint distanceJoint;
	GearJoint gearJoint;
	PrismaticJointDef prismaticDef;
	PrismaticJoint prismaticJoint;
	RevoluteJointDef revoluteDef;
	WeldJointDef weldDef;
	//level data for levels 1-20, 21-40 and 41-60
	LevelSetA levelSetA = new LevelSetA();
	LevelSetB levelSetB = new LevelSetB();
	LevelSetC levelSetC = new LevelSetC();
	/**
	 * Raw libGDX arrays; callers cast each element to the type they expect, so a wrong element
	 * type only fails at the cast.
	 */
	Array spareBodies = new Array<>();
	/**
	 * Every entity of the current screen, in creation order; each entity's index must equal its
	 * position, which reindexBodies restores after removals.
	 */
	Array entities = new Array<>();
	Array copiedEntities = new Array<>();
	Array scoreEntries = new Array<>();
	/**
	 * Shared scratch: world.getBodies refills it, and queryCallback appends to it during point
	 * queries, so its content is only valid right after the call that filled it.
	 */
	Array bodies = new Array<>();
	/**
	 * Bodies reported by rayCallback during the swipe cast, with repeats.
	 */
	Array rayBodies = new Array<>();
	Array distanceBodies = new Array<>();
	Array gearBodies = new Array<>();
	Array renderBodies = new Array<>();
	Array prismaticBodies = new Array<>();
	Array revoluteBodies = new Array<>();
	Array weldBodies = new Array<>();
	Array prismaticJoints = new Array<>();
	/**
	 * Scratch for world.getJoints, used by removeHitBolts to check that a joint still exists
	 * before destroying it.
	 */
	Array otherJoints = new Array<>();
	/**
	 * Flat list of x, y pairs in meters for freehand block drawing: point n sits at indexes 2n and
	 * 2n+1.
	 */
	Array pathPoints = new Array<>();
	/**
	 * Best star count per level as Integer, slot 0 for level 1; filled by loadScores and written
	 * back by saveLevelScores.
	 */
	Array levelScores = new Array<>();
	/**
	 * Undo history of String[][] copies of the level; snapshotIndex counts how many of them are
	 * current.
	 */
	Array snapshots = new Array<>();
	Array helpLines = new Array<>();
	Array menuTexts = new Array<>();
	/**
	 * currentEntity is shared scratch: loops overwrite it, and addBody leaves it pointing at the
	 * entity it just built, which spawnByKind, duplicateSelected and the joint creation in
	 * loadLevelBodies rely on.
	 */
	GameEntity currentEntity = new GameEntity();
	GameEntity pickedBody = new GameEntity();
	GameEntity tempEntity = new GameEntity();
	GameEntity spareEntity = new GameEntity();
	/**
	 * The editor's primary selection; setBodySelected updates it whenever an entity is selected,
	 * and it is not cleared on deselection.
	 */
	GameEntity selectedEntity = new GameEntity();
	/**
	 * Standard downward gravity in meters per second squared, passed to each new world.
	 */
	Vector2 gravity = new Vector2(0f, -9.8f);
	Vector2 touchVector = new Vector2();
	Vector2 worldCenter = new Vector2();
	/**
	 * Point shared between queryBodyAt and queryCallback; only x and y are used.
	 */
	Vector3 queryPoint = new Vector3();
	//camera and viewport
	OrthographicCamera camera;
	FPSLogger fpsLogger = new FPSLogger();

	/**
	 * Returning 1 tells Box2D to continue the ray at full length, so every fixture along the
	 * segment is reported; a body hit on both casts appears twice in rayBodies.
	 */
	RayCastCallback rayCallback = new RayCastCallback() {
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			tempBody = fixture.getBody();
			currentEntity = (GameEntity) tempBody.getUserData();
			rayBodies.add(tempBody);
			return 1f;
		}
	};

	/**
	 * The AABB query reports fixtures whose bounding boxes overlap the tiny query box; testPoint
	 * keeps only those that really contain the point, and returning true keeps the query going, so
	 * queriedBody ends as the last match while bodies holds all of them.
	 */
	QueryCallback queryCallback = new QueryCallback() {
		@Override
		public boolean reportFixture(Fixture fixture) {
			if (fixture.testPoint(queryPoint.x, queryPoint.y)) {
				queriedBody = fixture.getBody();
				bodies.add(queriedBody);
			}
			return true;
		}
	};

	@Override
	public void create () {
		// The native hook is initialized only in that build flavor; every later native call checks
		// the same flag.
		if (pokiEnabled) {
			PokiInit();
		}

		screen = "menu";
		// With the listener on, the platform is always "android", so the "html" checks below and
		// the web ad calls stay off.
		if (levelListenerOn) {
			platform = "android";
		}
		if (platform.equals("html")){
			hasFullscreen=false;
		}

		gl20 = Gdx.graphics.getGL20();
		spriteBatch = new SpriteBatch(); 
		shapeRenderer = new ShapeRenderer();
		preferences = Gdx.app.getPreferences(prefsName);
		// The multiplexer holds only this object; touch events reach the stages through the
		// forwarding in touchDown, touchUp and touchDragged.
		InputMultiplexer inputMultiplexer = new InputMultiplexer();
		inputMultiplexer.addProcessor(this);
		input = Gdx.app.getInput();
		input.setInputProcessor(inputMultiplexer);
		// Catching BACK keeps the system from closing the app, so keyDown can use it to return to
		// the menu.
		input.setCatchKey(Input.Keys.BACK, true);
		createTextListener();

		//load preferences and localization
		loadPreferences();
		loadStrings();
		loadTextures();
		setupCamera();  
   		rebuildScreen();
	}
	
	@Override
	public void render() {
		deltaTime = Gdx.graphics.getDeltaTime();
		// The GL handle is fetched again every frame before clearing the color buffer.
		gl20 = Gdx.graphics.getGL20();
		gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Applies zoom and pan changed by handleInput during the previous frame before any stage
		// draws.
		camera.update();

		// The overlay stage holds the background group, so it is drawn first and everything else
		// lands on top of it.
		overlayStage.act(deltaTime);
		overlayStage.draw();

		// The grid is drawn over the background but under the bodies.
		if (editorMode) {
			drawGrid();
		}
		
		worldStage.act(deltaTime);
		worldStage.draw();
		
	    uiStage.act(deltaTime);
	    uiStage.draw();
	     
		// The batch uses the world camera; drawGameScreen runs inside this begin and end, which is
		// where input, timers and labels are processed each frame.
		spriteBatch.getProjectionMatrix().set(camera.combined);
		spriteBatch.begin();
		spriteBatch.setColor(Color.WHITE);

		if (screen.equals("menu")) {
			drawMenuScreen();	
		} else if (screen.equals("levels")) {
			drawLevelsScreen();
		} else if (screen.equals("game")) {
			drawGameScreen();
		} else if (screen.equals("end")) {
			drawEndScreen();
		}
		
		spriteBatch.end();
				
		// Physics runs only in play mode on the game screen; in the editor addBody creates no
		// physics bodies at all. The step comes after drawing, so each frame shows the positions
		// from the previous step.
		if (!editorMode && screen.equals("game")) {
			stepPhysics();
			if (debugRender) {
				debugRenderer.render(world, camera.combined);
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		// Only the batch and the UI stage follow the new window size; the world and overlay
		// viewports keep the sizes set in setupCamera.
		spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height); 
		uiStage.getViewport().update(width, height, true);
	}
	
	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void dispose() {
		// The debug renderer and the world exist only after a game screen has been built, so both
		// are checked for null.
		if (debugRenderer!=null) {
			debugRenderer.dispose();
		}
		if (world!=null) {
			world.dispose();
		}
		collectSound.dispose();
		cutSound.dispose();
		winSound.dispose();
		loseSound.dispose();
		menuSound.dispose();
		splashSound.dispose();
		bigFont.dispose();
		smallFont.dispose();
		tinyFont.dispose();
		// The level background exists only after createBackgroundImage has run.
		if (bgTexture!=null) {
			bgTexture.dispose();
		}
		menuBgTexture.dispose();
		optionsBgTexture.dispose();
		sideBgTexture.dispose();
		buttonTexture.dispose();
		menuButtonTexture.dispose();
		musicButtonTexture.dispose();
		pauseButtonTexture.dispose();
		restartButtonTexture.dispose();
		soundButtonTexture.dispose();
		flagsTexture.dispose();
		frameTexture.dispose();
		levelTexture.dispose();
		splashTexture.dispose();
		titleTexture.dispose();
		ballTexture.dispose();
		blockTexture.dispose();
		boltTexture.dispose();
		boltMotorTexture.dispose();
		borderTexture.dispose();
		circleTexture.dispose();
		dogTexture.dispose();
		liftTexture.dispose();
		ropeTexture.dispose();
		starTexture.dispose();
		wheelTexture.dispose();
	}
	
	@Override
	public boolean keyDown(int keycode) {
		// Reaches here because create catches BACK; from the menu itself the key does nothing.
		// Returning false lets later processors see the key too.
		if (keycode == Input.Keys.BACK && !screen.equals("menu")){  
			returnToMenu();  
		} 
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {			
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {		
		// Both stages see every touch so HUD buttons and world actors receive their events;
		// returning false leaves the press visible to other processors.
		uiStage.touchDown(screenX, screenY, pointer, button);
		worldStage.touchDown(screenX, screenY, pointer, button);
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		uiStage.touchUp(screenX, screenY, pointer, button);
		worldStage.touchUp(screenX, screenY, pointer, button);
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		uiStage.touchDragged(screenX, screenY, pointer);
		worldStage.touchDragged(screenX, screenY, pointer);
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	public void drawEndScreen() {

	}

	public void drawMenuScreen() {

	}

	public void drawLevelsScreen() {

	}

	/**
	 * touchX and touchY are in world meters, set by handleInput; only entities whose draw flag is
	 * set by the current edit filter count.
	 */
	public boolean isTouchingAnyBody(){
		for (int i = 0; i < entities.size; i++) {
			currentEntity = (GameEntity) entities.get(i);

			if (hitTestBody(currentEntity) && currentEntity.draw){
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Removes every body whose entity type equals the hit body's type exactly, so all segments of
	 * one rope sharing a type name go together while ropes with a different type name stay. The
	 * shared bodies array is refilled and walked backwards because removeBody shrinks entities.
	 */
	public void removeMatchingBodies(Body body){
		currentEntity = (GameEntity) body.getUserData();
		playSound(cutSound);
		world.getBodies(bodies);
		for (int i = bodies.size-1; i >=0; i--) {			
			Body bodyMatch = (Body) bodies.get(i);
			// Bodies without an entity, such as the ground anchor, are skipped.
			if (bodyMatch.getUserData()!=null){
				tempEntity = (GameEntity) bodyMatch.getUserData();
				if (tempEntity.type.equals(currentEntity.type)){
					removeBody(bodyMatch);
				}
			}
		}
	}

	/**
	 * Runs on release in play mode: any bolt or revolute-joint marker under the touch loses its
	 * actor, its joint and its entity. Bolt and joint markers have no physics body of their own,
	 * so only the joint needs destroying.
	 */
	public void removeHitBolts(){
		for (int i = 0; i < entities.size; i++) {
			currentEntity = (GameEntity) entities.get(i);

			if (hitTestBody(currentEntity) && (currentEntity.type.equals("Bolt")
					 || currentEntity.type.contains("JointRev"))){
				bodyLayer.removeActor(currentEntity.actor);
				// A cut rope takes its joints with its bodies, so only a joint still in the world
				// is destroyed.
				world.getJoints(otherJoints);
				if (otherJoints.contains(currentEntity.joint, true)) world.destroyJoint(currentEntity.joint);
				entities.removeIndex(i);
				// Stepping back keeps the loop from skipping the entity that slid into the removed
				// slot.
				i--;
			}
		}
		// Restores index equal to position after the removals.
		reindexBodies(entities);
	}

	public void unselectAll(){
		for(int i = 0; i < entities.size; i++){
			currentEntity = (GameEntity) entities.get(i);
			if (currentEntity.alreadySelected){
				setBodySelected(currentEntity, false);
			}
		}
	}

	/**
	 * Walks all entities on every call; handleInput calls it several times per frame.
	 */
	public int countSelectedBodies(){
	    int selectedCount = 0;
		for(int i = 0; i < entities.size; i++){
			currentEntity = (GameEntity) entities.get(i);
			if (currentEntity.alreadySelected){
				selectedCount++;
			}
		}
		return selectedCount;
	}

	/**
	 * Returns the direction from the first point to the second in degrees, between -180 and 180:
	 * from (0,0) to (0,1) it gives 90.
	 */
	public float angleBetween(float x1, float y1, float x2, float y2) {
	    return (float) (Math.atan2(y2 - y1, x2 - x1) * 180.0 / Math.PI);
	}
	
	/**
	 * Entities store their center in meters, while an Image is placed by its bottom-left corner,
	 * so half the size is subtracted; the origin set first decides the rotation pivot.
	 */
	public void updateBodyImage(GameEntity body){ //bodies and images
		setOriginForImage(body, body.actor);

		body.actor.setWidth(body.width);
		body.actor.setHeight(body.height);
		body.actor.setX(body.x-body.width/2);
		body.actor.setY(body.y-body.height/2);
		body.actor.setRotation(body.angle);
	}
	
	public void createBorders() {
		// Border thickness is 16 design pixels scaled by uiScale; the values below are pixels,
		// since addBody divides by pixelsPerMeter.
		float thickness = uiScale*16;

		// Static bars sit just outside the top, left and right edges; there is none along the
		// bottom, so a ball can drop off screen, which stepPhysics treats as a loss.
		addBody(  "border", "s", virtualWidth/2, virtualHeight+thickness/2, virtualWidth, thickness, 0, 0, 0, 0, 0, 0);

		addBody(  "border", "s", -thickness/2, virtualHeight/2, thickness, virtualHeight, 0, 0, 0, 0, 0, 0);

		addBody( "border",  "s",   virtualWidth+thickness/2, virtualHeight/2, thickness, virtualHeight, 0, 0, 0, 0, 0, 0);

	}
	
	public void loadSounds(){	
		collectSound = loadSound("sounds/collect.wav");
		cutSound = loadSound("sounds/cut.wav");
		winSound = loadSound("sounds/dog.mp3");
		loseSound = loadSound("sounds/dog2.mp3");
		menuSound = loadSound("sounds/menu.wav");
		splashSound = loadSound("sounds/splash.wav");
	}
	
	/**
	 * Reads the sound from the application's internal assets.
	 */
	public Sound loadSound(String filename){
		return Gdx.audio.newSound(Gdx.files.getFileHandle(filename, Files.FileType.Internal));
	}
	
	/**
	 * Snaps the selection in steps of half a screen instead of moving it a small amount: for "l"
	 * an entity in the right half jumps to the screen's center line, and one in the left half
	 * jumps so its left side meets the edge. With a 1280-pixel screen, x 50 m (1000 px) becomes 32
	 * m and x 20 m becomes width/2. Positions are compared in pixels by multiplying the meter
	 * values by pixelsPerMeter.
	 */
	public void nudgeSelectedEntity(String direction){ //keyboard
		if (selectedEntity.alreadySelected){
			if (direction.equals("l")){
 				if (selectedEntity.x * pixelsPerMeter > screenWidth/2 && selectedEntity.x * pixelsPerMeter <= screenWidth){
					selectedEntity.x = screenWidth/2 / pixelsPerMeter;
				} else if (
					selectedEntity.x > selectedEntity.width/2 && selectedEntity.x * pixelsPerMeter <= screenWidth/2){
					selectedEntity.x = selectedEntity.width/2;
 				}
			} 
			 
			// "r" mirrors "l": from the left half to the center line, from the right half until
			// the right side meets screenWidth.
			if (direction.equals("r")){
				if (selectedEntity.x >= selectedEntity.width/2 && selectedEntity.x * pixelsPerMeter < screenWidth/2){
					selectedEntity.x = screenWidth/2 / pixelsPerMeter;
				} else if (
					selectedEntity.x * pixelsPerMeter >= screenWidth/2){
					selectedEntity.x = screenWidth/pixelsPerMeter - selectedEntity.width/2;
 				} 
			} 
			
			if (direction.equals("u")){			
				if (selectedEntity.y >= selectedEntity.height/2 && selectedEntity.y * pixelsPerMeter < screenHeight/2){
					selectedEntity.y = screenHeight/2 / pixelsPerMeter;
				} else if (
					selectedEntity.y * pixelsPerMeter >= screenHeight/2){
					selectedEntity.y = screenHeight/pixelsPerMeter - selectedEntity.height/2;
 				} 
			}
				
			if (direction.equals("d")){	
				if (selectedEntity.y * pixelsPerMeter > screenHeight/2 && selectedEntity.y * pixelsPerMeter <= screenHeight){
					selectedEntity.y = screenHeight/2 / pixelsPerMeter;
				} else if (
					selectedEntity.y > selectedEntity.height/2 && selectedEntity.y * pixelsPerMeter <= screenHeight/2){
					selectedEntity.y = selectedEntity.height/2;
 				}
			} 

			// Only the actor, decorations and labels are refreshed; in the editor there is no
			// physics body to move.
			updateBodyImage(selectedEntity);
			refreshBody(selectedEntity);
			updateInfoLabels(selectedEntity);
		} 		
	}
	
	public void endLevel(String endType){
		// While transitioning is set, a win or loss report is ignored completely, so no dialog or
		// save happens.
		if (!transitioning) {
			if (pokiEnabled) PokiPlayStop();
			resultType = endType;
			paused = true;
			dialogOpen = true;
			resultPending=true;

			// On a win the stars are saved, and currentLevel is raised only for the length of
			// saveProgress so the next level unlocks, then lowered back so the dialog and
			// closeResultDialog still see the finished level. At maxLevel nothing unlocks.
			if (endType.equals("win")) {
				saveLevelScores();
				if (currentLevel < maxLevel) {
					currentLevel++;
					saveProgress();
					currentLevel--;
				}
			}

			showResultDialog(resultType);			
		}
	}

	public void saveLevelScores(){
		// Keeps the best star count per level; index currentLevel-1 means level 1 is slot 0.
		// putInteger only stages the values, and flush writes them to storage, also after the
		// last level, where no progress is saved.
		if (starsCollected > (Integer) levelScores.get(currentLevel-1)){
			levelScores.set(currentLevel-1, starsCollected);
	    }
	    // Every slot is written, not only the changed one.
	    for(int i = 0; i < levelScores.size; i++){
			preferences.putInteger("scoresLevel"+(i+1), (Integer) levelScores.get(i)); // store the high scores in the preferences
        }
		preferences.flush();
	}

	public void cutRopesAt(){
		rayBodies.clear();

		// A plain tap, which starts and ends on the same point, casts no ray at all.
		if (selectStartX != selectEndX || selectStartY != selectEndY){
			Vector2 point1 = new Vector2(selectStartX, selectStartY);
			Vector2 point2 = new Vector2(selectEndX, selectEndY);

			world.rayCast(rayCallback, point1, point2);
			world.rayCast(rayCallback, point2, point1);

			// Going backwards lets removeMatchingBodies remove entities without shifting the
			// entries still to be visited in rayBodies.
			for (int i = rayBodies.size - 1; i >= 0; i--) { // iterate backwards
				tempBody = (Body) rayBodies.get(i);
				if (tempBody.getUserData() != null) {
					currentEntity = (GameEntity) tempBody.getUserData();
					// Only entities whose type contains "Rope" are cut; any other body the swipe
					// crosses stays.
					if (currentEntity.type.contains("Rope")){
						removeMatchingBodies(tempBody);
					}
				}
			}
		}
	}

	/**
	 * Handles a plain tap: the point query finds a dynamic entity body under the touch, and a rope
	 * part removes its whole rope through removeMatchingBodies.
	 */
	public void cutAtTouch(){
	  queriedBody = queryBodyAt(touchX, touchY, true);
	  if (queriedBody != null && queriedBody.getType()==BodyDef.BodyType.DynamicBody && queriedBody.getUserData()!=null) {
			currentEntity = (GameEntity) queriedBody.getUserData();

			if (currentEntity.type.equals("Bolt") || currentEntity.type.contains("Rope")) {
				playSound(cutSound);
				if (currentEntity.type.contains("Rope")){
					removeMatchingBodies(queriedBody);
				}
			}
		}
	}

	/**
	 * Uses the bodyTexture left by an earlier setTextureForType call; when that was null, the type
	 * changes but the picture stays as it was.
	 */
	public void setEntityType(GameEntity body, String typeText){
		body.type = typeText;
		if (bodyTexture!=null){
			body.actor.setDrawable(new TextureRegionDrawable(bodyTexture));
			body.actor.setColor(1f, 1f, 1f, 1f);
		}
	}

	public void loadStrings(){
		// Other language codes match neither branch and leave the previous texts in place, with
		// the help list empty.
		helpLines.clear();

		if (language.equals("en")){
			authorName = "Jan Novak";
			closeText = "CLOSE";
	
			creditsText = "CREDITS";
	
			enterNameText = "enter your name";
	
			exitText = "EXIT";
	
			helpText = "HELP";
	
			infoText = "INFO";
	
			levelText =	 "Level";
	
			levelsText = "LEVELS";

			livesText = "Lives";
	
			menuText = "MENU";
	
			nextText = "NEXT";
	
			optionsText = "OPTIONS";
	
			playText = "PLAY";
							
			playerText  = "Player";

			starsText =  "Stars";
	
			scoresText =  "SCORES";
	
			timeText = "Time";
	
			totalText = "Total";
	
			tryAgainText = "TRY AGAIN!";
	
			helpLines.clear();
			helpLines.add("Help the dog get a ball.");
			helpLines.add("Cut the rope to make the ball fall.");
			helpLines.add("Collect as many stars as possible.");

		}
		if (language.equals("ru")){
			authorName = "Ян Новак";
			closeText = "ЗАКРЫТЬ";
	
			creditsText = "АВТОРЫ";
	
			enterNameText = "введите ваше имя"; //your name
	
			exitText = "ВЫХОД";
	
			helpText = "ПОМОЩЬ";
	
			infoText = "ИНФО";
	
			levelText =	"Уровень"; //level
	
			levelsText = "УРОВНИ";

			livesText = "Жизни";
	
			menuText = "МЕНЮ";
	
			nextText = "ДАЛЬШЕ";
	
			optionsText = "ОПЦИИ";
	
			playText = "СТАРТ";
			
			playerText = "Игрок"; //player
	
			starsText =  "Звезды"; //stars
	
			scoresText =  "ОЧКИ";
	
			totalText = "Всего"; //total

			tryAgainText = "НЕУДАЧА!"; //try again!
	
			helpLines.clear();
			helpLines.add("Помогите собачке получить мячик.");
			helpLines.add("Разрежьте веревку, чтобы мяч упала.");
			helpLines.add("Соберите как можно больше звезд.");
		}
		
		// The menu order matters: entry 0 becomes button "bMenu0", which opens the level screen,
		// and entry 1 becomes "bMenu1", which opens the info screen.
		menuTexts.clear();
   	 	menuTexts.add(playText);
   	 	menuTexts.add(helpText);

	}

	/**
	 * Checks run in order and a later match overrides an earlier one, so "JointRevM" ends with the
	 * circle texture through the "Joint" test and a type containing both "Block" and "Rope" gets
	 * the rope texture. A type matching none leaves bodyTexture null, which the property panel
	 * treats as an unknown type.
	 */
	public void setTextureForType(String type) {
		bodyTexture = null;
		if (type.contains("GreenBox")) {
				// GreenBox and Sensor get a newly made 1x1 white texture on every call.
				bodyTexture = createColorTexture(Color.WHITE);
		}
		if (type.contains("GreenCircle")) {
			bodyTexture = circleTexture;
		}
		if (type.contains("Sensor") ){
			bodyTexture = createColorTexture(Color.WHITE);
		}
		if (type.contains("Block")) {
			bodyTexture = blockTexture;
		}
		if (type.equals("Bolt")) {
			bodyTexture = boltTexture;
		}
		if (type.equals("BoltM")) {
			bodyTexture = boltMotorTexture;
		}
		if (type.equals("Ball")) {
			bodyTexture = ballTexture;
		}
		if (type.equals("border")){
			bodyTexture = borderTexture;
		}

		if (type.equals("Box")){
			bodyTexture = blockTexture;
		}
		if (type.equals("Dog")){
			bodyTexture = dogTexture;
		}
		if (type.contains("Joint")){
			bodyTexture = circleTexture;
		}
		if (type.equals("Lift")){
			bodyTexture = liftTexture;
		}
		if (type.contains("Rope")){
			bodyTexture = ropeTexture;
		}
		if (type.equals("Star")){
			bodyTexture = starTexture;
		}
		if (type.equals("Wheel")){
			bodyTexture = wheelTexture;
		}
	}

	/**
	 * A one-pixel texture that an Image stretches to any size; the result is also left in
	 * bodyTexture, like every texture this class loads.
	 */
	public Texture createColorTexture(Color color) {
	    Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
	    pixmap.setColor(color);
	    pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());
	    bodyTexture = new Texture(pixmap);
	    return bodyTexture;
	}
	
	/**
	 * Polled once per frame from drawGameScreen: key toggles first, then editor keys, then the
	 * touch converted to world meters, then the press, hold and release phases of the pointer.
	 */
	public void handleInput(){
		
		//toggle language
		if (input.isKeyJustPressed(Input.Keys.GRAVE)){
			// Only "en" and "ru" alternate; the new texts appear on labels once the screen is
			// rebuilt.
			if (language.equals("en")){
				language = "ru";
			} else if (language.equals("ru")){
				language = "en";
			}
			loadStrings();
		}
		
		// Backslash gates every shortcut in the block below.
		if (input.isKeyJustPressed(Input.Keys.BACKSLASH)){
			debugKeys = !debugKeys;
		}

		if (debugKeys){
			if (input.isKeyJustPressed(Input.Keys.E) && !editorMode){ 
				endLevel("win");
			}
			
			// Restart is refused while a dialog is open.
			if (input.isKeyJustPressed(Input.Keys.R) && !dialogOpen){
				resetLevel();
			}
			
			if (input.isKeyJustPressed(Input.Keys.O)){
				debugRender = !debugRender;
			}
			// transitioning is set so endLevel is ignored while switching; the editor's rebuild
			// takes the first snapshot, the level as loaded.
			if (input.isKeyJustPressed(Input.Keys.COMMA) && !dialogOpen){
				editorMode = !editorMode;
				transitioning = true;
				rebuildScreen();
			}
	
			// In the editor the same key also toggles lineDrawMode in handleEditorKeys, so both
			// switch on one press.
			if (input.isKeyJustPressed(Input.Keys.SLASH)){
				transitioning = !transitioning;
			}
	
			if (input.isKeyJustPressed(Input.Keys.SEMICOLON) && editorMode){
				exportLevelText();
			}
			
			//level navigation
			if (input.isKeyJustPressed(Input.Keys.NUMPAD_ADD)){
				// Level stepping stays within 1 to maxLevel and reloads the level through
				// resetLevel.
				if (currentLevel < maxLevel){
					currentLevel++;
					resetLevel();
				} 
			}
			if (input.isKeyJustPressed(Input.Keys.NUMPAD_SUBTRACT)){
				if (currentLevel > 1) {
					currentLevel--;
					resetLevel();
				}
			}

			//zoom in out
			if (!input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
				if (input.isKeyPressed(Input.Keys.L)){
					// Zoom stays between 0.3 and 3 in 0.05 steps; with SHIFT held it steps once
					// per press instead of every frame.
					if (camera.zoom > 0.3f){
						camera.zoom -= 0.05f;
					} 
				}
				if (input.isKeyPressed(Input.Keys.K)){
					if (camera.zoom < 3f){
						camera.zoom += 0.05f;
					}
				}
			} else {
				if (input.isKeyJustPressed(Input.Keys.L)){
					if (camera.zoom > 0.3f){
						camera.zoom -= 0.05f;
					}
				}
				if (input.isKeyJustPressed(Input.Keys.K)){
					if (camera.zoom < 3f){
						camera.zoom += 0.05f;
					}
				}
			}

			if (input.isKeyJustPressed(Input.Keys.APOSTROPHE)){
				camera.zoom = 1;
			}
			
			//pan the camera
			if (countSelectedBodies()==0
					&& !isCtrlPressed()
					&& !input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
				if (input.isKeyPressed(Input.Keys.LEFT)) {
					camera.translate(uiScale*-32/pixelsPerMeter, 0);
				}
				if (input.isKeyPressed(Input.Keys.RIGHT)) {
					camera.translate(uiScale*32/pixelsPerMeter, 0);
				}
				if (input.isKeyPressed(Input.Keys.UP)) {
					camera.translate(0, uiScale*32/pixelsPerMeter);
				}
				if (input.isKeyPressed(Input.Keys.DOWN)) {
					camera.translate(0, uiScale*-32/pixelsPerMeter);
				}
			}
		}
		
		//keys used in the editor
		if (editorMode){
			// Editor shortcuts are skipped while the property panel owns the keyboard.
			if (!dialogOpen){
				handleEditorKeys(); 
			}
			//edit body properties
			if ((input.isKeyJustPressed(Input.Keys.ESCAPE) || input.isKeyJustPressed(Input.Keys.ENTER)
					 || input.isButtonJustPressed(Input.Buttons.RIGHT))
					&& countSelectedBodies()>0) {
				editorPanel.setVisible(!editorPanel.isVisible());
				if (editorPanel.isVisible()){
					showPropertyEditor(); 
				} else {
					editorPanel.setVisible(false);
					dialogOpen = false;
				}
			}
		}

		// unproject turns window pixels, with y pointing down, into world meters with y up, taking
		// zoom and pan into account.
		Vector3 worldPoint = camera.unproject(new Vector3(input.getX(), input.getY(), 0));
		touchX = worldPoint.x;
		touchY = worldPoint.y;
						
		// A new press records the start point of a swipe, selection box or path, and dragging
		// marks that the next frame without a touch is the release.
		if (input.justTouched()) {
			touchVector.x = touchX;
			touchVector.y = touchY;

			selectStartX = touchX;
			selectStartY = touchY;

			dragging=true;

			if (editorMode && !dialogOpen){
				if (!lineDrawMode){
					if (!isTouchingAnyBody()){
						selectedIndex = -1;
					}
					// Without Ctrl, a single existing selection is dropped before the new pick, so
					// a click replaces it; with Ctrl the pick adds to the selection.
					if (!isCtrlPressed() && countSelectedBodies()==1){
						unselectAll();
					}

					selectedIndex = -1;
					int topZIndex = -1;
					//pick the topmost selectable body under the touch
					for(int i = 0; i < entities.size; i++){
						currentEntity = (GameEntity) entities.get(i);

						if (hitTestBody(currentEntity) && currentEntity.draw
								&& topZIndex < currentEntity.actor.getZIndex()){
							topZIndex = currentEntity.actor.getZIndex();
							selectedIndex = currentEntity.index;
						}
					}

					if (selectedIndex>-1){
						selectedEntity = (GameEntity) entities.get(selectedIndex);

						if (!selectedEntity.alreadySelected){
							setBodySelected(selectedEntity, true);
							updateInfoLabels(selectedEntity);
						}

						// After selecting, the handle under the touch, if any, is recorded so a
						// drag resizes instead of moving.
						if (selectedEntity.alreadySelected){
							determineHandle(selectedEntity);
						}
					}

					// A press on empty space starts a rubber-band box at the press point; the box
					// lives on the world stage, so its size is in meters.
					if (selectedIndex==-1){ //clicked on a blank spot: nothing selected
						if (!isCtrlPressed()){
							unselectAll();
						}
						selectionBox.setX(selectStartX);
						selectionBox.setY(selectStartY);

						selectionBox.setVisible(true);
					}

				} else {
					startPathDraw();
				}
			}
		}
		
		if (input.isTouched()){
			// While the property panel is open, touches belong to it, not to the selection.
			if (editorMode && !dialogOpen){
				if (lineDrawMode){
					addSegmentFromDrag();		
				} else if (selectionBox.isVisible()){
					// Width or height go negative when dragging left or down; selectBodiesInRect
					// normalizes the rectangle on release.
					selectionBox.setWidth(touchX-selectStartX);
					selectionBox.setHeight(touchY-selectStartY);
				} else {
					// On the first drag frame each selected entity stores its offset from the
					// touch and canDrag marks it as captured, so the group keeps its layout while
					// following the pointer.
					if (countSelectedBodies()>1){
						for (int i = 0; i < entities.size; i++) {
							currentEntity = (GameEntity) entities.get(i);

							if (currentEntity.alreadySelected && currentEntity.actor!=null) {
								if (!currentEntity.canDrag){
									currentEntity.dragX = touchX-currentEntity.x;
									currentEntity.dragY = touchY-currentEntity.y;
									currentEntity.canDrag = true;
								}
								currentEntity.x = touchX - currentEntity.dragX;
								currentEntity.y = touchY - currentEntity.dragY;

								currentEntity.actor.setX(currentEntity.x-currentEntity.width/2);
								currentEntity.actor.setY(currentEntity.y-currentEntity.height/2);

								refreshBody(currentEntity);
							}
						}
					}

					// A grabbed handle resizes only unrotated bodies; resizeBody runs every held
					// frame and clears canDrag so a move cannot start at the same time.
					if (countSelectedBodies()==1){
						if (selectedEntity.handle!=null && !selectedEntity.handle.equals("")
							&& selectedEntity.angle==0){
							selectedEntity.canDrag = false;
							selectedEntity.canResize = false;
							resizeBody(selectedEntity);
						}

						if (selectedEntity.actor!=null && !selectedEntity.canDrag){
							// The move area is the actor's box shrunk by half a handle on each
							// side, so grabbing near an edge reaches a handle rather than starting
							// a move. canResize here serves as the flag that a move is under way.
							if (touchX > selectedEntity.actor.getX()+(selectedEntity.handleSize/2)
									&& touchX < selectedEntity.actor.getX()+(selectedEntity.width-(selectedEntity.handleSize/2))
									&& touchY > selectedEntity.actor.getY()+(selectedEntity.handleSize/2)
									&& touchY < selectedEntity.actor.getY()+(selectedEntity.height-(selectedEntity.handleSize/2))){
								selectedEntity.dragX = touchX-selectedEntity.x;
								selectedEntity.dragY = touchY-selectedEntity.y;
								selectedEntity.canResize = true;
								selectedEntity.canDrag = true;
							}
						}

						if (selectedEntity.canResize){
							selectedEntity.x = touchX - selectedEntity.dragX;
							selectedEntity.y = touchY - selectedEntity.dragY;

							selectedEntity.actor.setX(selectedEntity.x-selectedEntity.width/2);
							selectedEntity.actor.setY(selectedEntity.y-selectedEntity.height/2);
							refreshBody(selectedEntity);
							updateInfoLabels(selectedEntity);
						}
					}
				}
			} //end editorMode
		
		} else if (dragging) {
			dragging=false;
			touchVector.x = touchX;
			touchVector.y = touchY;
			selectEndX = touchX;
			selectEndY = touchY;

			if (editorMode){
				if (lineDrawMode){
					createBlocksFromPath();
				} else {
					// A box selection finishes only if the press began on empty space.
					if (selectedIndex==-1){
						selectBodiesInRect();
					}
					if (countSelectedBodies() == 1){
						if (selectedEntity!=null && selectedEntity.canResize){
							selectedEntity.canDrag = false;
							selectedEntity.canResize = false;
						}
					} else if (countSelectedBodies() > 1) {
						for (int i = 0; i < entities.size; i++) {
							currentEntity = (GameEntity) entities.get(i);
							currentEntity.canResize = false;
							currentEntity.canDrag = false;
						}
					}
				}
			} else if (!paused && !dialogOpen && cutReady) {
				removeHitBolts();
				cutAtTouch();
				cutRopesAt();
			}
		}
	}

	//editor keys
	public void handleEditorKeys(){
		if (input.isKeyJustPressed(Input.Keys.G)){
			gridVisible = !gridVisible;
		}
		if (input.isKeyJustPressed(Input.Keys.SLASH)){
			lineDrawMode = !lineDrawMode;
		}
		if (input.isKeyJustPressed(Input.Keys.TAB)){
			editMode = modeAll;
			updateEditModeColors();
		}
		if (input.isKeyJustPressed(Input.Keys.B)){
			editMode = modeBodies;
			updateEditModeColors();
		}
		if (input.isKeyJustPressed(Input.Keys.I)){
			editMode = modeImages;
			updateEditModeColors();
		}
		if (input.isKeyJustPressed(Input.Keys.J)){
			editMode = modeJoints;
			updateEditModeColors();
		}
		// Only for a motorized revolute joint marker; when the grid is visible the same key also
		// sets the grid step.
		if (input.isKeyJustPressed(Input.Keys.NUM_1) && countSelectedBodies()>0 && selectedEntity.type.contains("JointRevM")){
			input.getTextInput(new Input.TextInputListener() {
				@Override
				public void input(String text) {
					// A speed that is not a number leaves the speed as it was.
					try {
						selectedEntity.param1 = Float.parseFloat(text);
					} catch (NumberFormatException e) {}
				}

				@Override
				public void canceled() {}
			}, "Speed", String.valueOf(selectedEntity.param1), "");
		}

		// With Ctrl and Shift on A, selectAll runs first and unselectAll right after, so the
		// result is an empty selection.
		if (isCtrlPressed()){
			if (input.isKeyJustPressed(Input.Keys.A)){
				selectAll();
			}
			if (input.isKeyJustPressed(Input.Keys.C)){
				duplicateSelected();
			}
			if (input.isKeyPressed(Input.Keys.SHIFT_LEFT) && input.isKeyJustPressed(Input.Keys.A)){
				unselectAll();
			}
			// Ctrl+Z steps back through the snapshots and Ctrl+Shift+Z forward again.
			if (input.isKeyJustPressed(Input.Keys.Z)){
				if (!input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
					previousSnapshot();
				} else {
					stepSnapshotForward();
				}
			}
			// Ctrl with an arrow snaps the primary selection to half-screen positions instead of
			// moving it a little.
			if (input.isKeyJustPressed(Input.Keys.LEFT)){
				nudgeSelectedEntity("l");
			}
			if (input.isKeyJustPressed(Input.Keys.RIGHT)){
				nudgeSelectedEntity("r");
			}
			if (input.isKeyJustPressed(Input.Keys.UP)){
				nudgeSelectedEntity("u");
			}
			if (input.isKeyJustPressed(Input.Keys.DOWN)){
				nudgeSelectedEntity("d");
			}
		}

		//spawn new bodies
		if (input.isKeyPressed(Input.Keys.ALT_LEFT)){
			if (input.isKeyJustPressed(Input.Keys.Z)){
				spawnByKind(kindBox);
			}
			if (input.isKeyJustPressed(Input.Keys.X)){
				spawnByKind(kindCircle);
			}
			if (input.isKeyJustPressed(Input.Keys.C)){
				spawnByKind(kindRevolute);
			}
			if (input.isKeyJustPressed(Input.Keys.V)){
				spawnByKind(kindWeld);
			}
			if (input.isKeyJustPressed(Input.Keys.B)){
				spawnByKind(kindDistance);
			}
			if (input.isKeyJustPressed(Input.Keys.N)){
				spawnByKind(kindGear);
			}
			if (input.isKeyJustPressed(Input.Keys.M)){
				spawnByKind(kindPrism);
			}
		}

		if (input.isKeyJustPressed(Input.Keys.FORWARD_DEL)){
			deleteSelectedBodies();
		}

		//move, resize and rotate the selection
		if (input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
			if (!isCtrlPressed()){
				if (input.isKeyJustPressed(Input.Keys.LEFT)) moveSelectedBodies("left");
				if (input.isKeyJustPressed(Input.Keys.RIGHT)) moveSelectedBodies("right");
				if (input.isKeyJustPressed(Input.Keys.UP)) moveSelectedBodies("up");
				if (input.isKeyJustPressed(Input.Keys.DOWN)) moveSelectedBodies("down");
				if (input.isKeyJustPressed(Input.Keys.A)) moveSelectedBodies("w-");
				if (input.isKeyJustPressed(Input.Keys.D)) moveSelectedBodies("w+");
				if (input.isKeyJustPressed(Input.Keys.W)) moveSelectedBodies("h+");
				if (input.isKeyJustPressed(Input.Keys.S)) moveSelectedBodies("h-");
				if (input.isKeyJustPressed(Input.Keys.EQUALS)) moveSelectedBodies("rotCW");
				if (input.isKeyJustPressed(Input.Keys.MINUS)) moveSelectedBodies("rotCCW");
			}
		} else if (!isCtrlPressed()){
			if (input.isKeyPressed(Input.Keys.LEFT)) moveSelectedBodies("left");
			if (input.isKeyPressed(Input.Keys.RIGHT)) moveSelectedBodies("right");
			if (input.isKeyPressed(Input.Keys.UP)) moveSelectedBodies("up");
			if (input.isKeyPressed(Input.Keys.DOWN)) moveSelectedBodies("down");
			if (input.isKeyPressed(Input.Keys.A)) moveSelectedBodies("w-");
			if (input.isKeyPressed(Input.Keys.D)) moveSelectedBodies("w+");
			if (input.isKeyPressed(Input.Keys.W)) moveSelectedBodies("h+");
			if (input.isKeyPressed(Input.Keys.S)) moveSelectedBodies("h-");
			if (input.isKeyPressed(Input.Keys.EQUALS)) moveSelectedBodies("rotCW");
			if (input.isKeyPressed(Input.Keys.MINUS)) moveSelectedBodies("rotCCW");
			if (input.isKeyJustPressed(Input.Keys.NUM_0)) moveSelectedBodies("rot0");
		} else {
			if (input.isKeyJustPressed(Input.Keys.EQUALS)) moveSelectedBodies("rot90CW");
			if (input.isKeyJustPressed(Input.Keys.MINUS)) moveSelectedBodies("rot90CCW");
		}

		//grid size
		if (gridVisible){
			if (input.isKeyJustPressed(Input.Keys.EQUALS)){
				if (gridStep < 10) gridStep++;
			}
			if (input.isKeyJustPressed(Input.Keys.MINUS)){
				if (gridStep > 1) gridStep--;
			}
			if (input.isKeyJustPressed(Input.Keys.NUM_1)) gridStep = 1;
			if (input.isKeyJustPressed(Input.Keys.NUM_2)) gridStep = 2;
			if (input.isKeyJustPressed(Input.Keys.NUM_3)) gridStep = 3;
			if (input.isKeyJustPressed(Input.Keys.NUM_4)) gridStep = 4;
			if (input.isKeyJustPressed(Input.Keys.NUM_5)) gridStep = 5;
			if (input.isKeyJustPressed(Input.Keys.NUM_6)) gridStep = 6;
			if (input.isKeyJustPressed(Input.Keys.NUM_7)) gridStep = 7;
			if (input.isKeyJustPressed(Input.Keys.NUM_8)) gridStep = 8;
			if (input.isKeyJustPressed(Input.Keys.NUM_9)) gridStep = 9;
			if (input.isKeyJustPressed(Input.Keys.NUM_0)) gridStep = 10;
		}
	}
	
	/**
	 * CTRL is CONTROL_LEFT, 129, in libGDX's key codes, while Android sends its own code for it, 113.
	 */
	public boolean isCtrlPressed(){
		return input.isKeyPressed(Input.Keys.CONTROL_LEFT) || input.isKeyPressed(113);
	}

	public void updateTimers(){
		// Both accumulators only grow while the round runs unpaused.
		elapsedBase += deltaTime;

		bgScrollY = bgScrollY + deltaTime;

		//short delay before cutting is allowed
		if (cutDelayOn){
			cutDelayTimer = cutDelayTimer + deltaTime;
			if (cutDelayTimer>=0.1f){
				cutDelayTimer=0;
 	    		cutReady = true;
 	    		cutDelayOn = false;
    		}
		}
	}

	/**
	 * One second after a result an interstitial may show, once per result thanks to adShown; two
	 * seconds after it, the next button and its label appear and the timer resets.
	 */
	public void updateResultTimer(){
		if (resultPending){
			resultTimer += deltaTime;
			if (resultTimer>=1 && !adShown){
				adShown = true;
				if (resultType.equals("win")){
					//every third level
					if (currentLevel / 3 == currentLevel / 3f){
						if (levelListenerOn){
							levelListener.loadInterstitial();
						}
						if (levelListenerOn){
							levelListener.showInterstitial();
						}
						if (platform.equals("html") && adsEnabled && !pokiEnabled){
							ShowAds();
						}
						if (platform.equals("html") && adsEnabled && pokiEnabled){
							PokiShowAds();
						}
					}
				}
			}
			if (resultTimer>=2){
				resultTimer = 0;
				resultPending = false;
				nextButton.setVisible(true);
				closeLabel.setVisible(true);
			}
		}
	}
	
	/**
	 * Game logic runs here each frame, inside the batch's begin and end: input always, the result
	 * timer only in play mode, and round timers only while unpaused.
	 */
	public void drawGameScreen(){
		handleInput();
		if (!editorMode){
			updateResultTimer();
			if (!paused){
				updateTimers();
			}
		}
		updateLabels();
	}
	
	/**
	 * Shows values in screen pixels: a 2 m wide entity reads "W: 40". X and Y are the actor's
	 * bottom-left corner, not the center, so an entity centered at 6 m with width 2 m reads "X:
	 * 100".
	 */
	public void updateInfoLabels(GameEntity body) {
		nameLabel.setText(""+(body.type));
		widthLabel.setText("W: "+(int) (body.width*pixelsPerMeter));
		heightLabel.setText("H: "+(int) (body.height*pixelsPerMeter));
		posXLabel.setText("X: "+(int) (body.actor.getX() *pixelsPerMeter));
		posYLabel.setText("Y: "+(int) (body.actor.getY() *pixelsPerMeter));
		angleLabel.setText("A: "+body.angle);
	}
	
	public void updateLabels(){
		levelLabel.setText(levelText+": "+currentLevel);
		starsLabel.setText(starsText+": "+starScore);
		
		// The editor replaces the text with the bare level number.
		if (editorMode){
			levelLabel.setText(""+currentLevel);
		}

		fpsLabel.setText(""+Gdx.graphics.getFramesPerSecond() );
	}
	
	public void colorJointBody(GameEntity body){
		// The color resets to opaque white first, so a type matching nothing below stays untinted;
		// later tests override earlier ones, so "JointRevM" ends yellow and half transparent.
		body.actor.setColor(1f, 1f, 1f, 1f);
		if (body.type.contains("GreenBox")
				|| body.type.contains("GreenCircle")
				|| body.type.equals("Sensor")){
			body.actor.setColor(0f, 1f, 0f, 0.5f);
		}
		
		if (body.type.contains("JointRev")){
			body.actor.setColor(1f, 1f, 0f, 0.5f);
		}
		
		if (body.type.contains("JointWeld")){
			body.actor.setColor(0f, 0f, 1f, 0.5f);
		}
		if (body.type.contains("JointDist")){
			body.actor.setColor(0f, 1f, 0f, 0.5f);
		}
		if (body.type.contains("JointGear")){
			body.actor.setColor(1f, 0f, 0f, 0.5f);
		}
		if (body.type.contains("JointPrism")){
			body.actor.setColor(1f, 0f, 1f, 0.5f);
		}	
	}

	/**
	 * Builds a helper body or joint marker at the screen center in pixels; joint markers use the
	 * smaller jointSize. Without a matching kind, currentText keeps whatever it held before.
	 */
	public void spawnByKind(int kind){
		float scaleSize = tileSize;
		unselectAll();

		if (kind == kindBox) currentText = "GreenBox";
		if (kind == kindCircle) currentText = "GreenCircle";
		if (kind == kindRevolute) currentText = "JointRev";
		if (kind == kindWeld) currentText = "JointWeld";
		if (kind == kindDistance) currentText = "JointDist";
		if (kind == kindGear) currentText = "JointGear";
		if (kind == kindPrism) currentText = "JointPrism";

		if (currentText.contains("Joint")) scaleSize = jointSize;

		addBody(currentText, "d", screenWidth / 2, screenHeight / 2, scaleSize, scaleSize, 0, 0, 0, 0, 0, 0);

		// addBody left the new entity in currentEntity, which becomes the only selection.
		setBodySelected(currentEntity, true);

		updateInfoLabels(currentEntity);

		reindexBodies(entities);
	}

	/**
	 * Normalizes the two drag corners into a minimum corner and positive size, so dragging from
	 * (5,8) to (2,3) gives x 2, y 3, width 3, height 5. It adds to the current selection and
	 * compares against each polygon's axis-aligned bounding box.
	 */
	public void selectBodiesInRect(){ //box select
		Rectangle selectRect = new Rectangle();
		selectRect.set(
			selectEndX > selectStartX ? selectStartX : selectEndX,
			selectEndY > selectStartY ? selectStartY : selectEndY,
			Math.abs(selectEndX -selectStartX),
			Math.abs(selectEndY -selectStartY) );

		for(int i = 0; i < entities.size; i++){
			currentEntity = (GameEntity) entities.get(i);
			if (currentEntity.draw){
				currentEntity.rect = currentEntity.polygon.getBoundingRectangle();
				if (selectRect.overlaps(currentEntity.rect)){
					setBodySelected(currentEntity, true);
				}
			}
		}
		
		// Labels update only for a single selection, showing selectedEntity, the last one
		// selected.
		if (countSelectedBodies()==1) {
			updateInfoLabels(selectedEntity);
		}
		selectionBox.setVisible(false);
	}

	/**
	 * Only selecting changes the primary selection; deselecting leaves selectedEntity as it was.
	 * The frame and handle images must exist, and addBody creates them only in editor mode.
	 */
	public void setBodySelected(GameEntity body, boolean selected){
		if (selected){
			selectedIndex = body.index;
			selectedEntity = body;
		}

		// Re-selecting a joint marker that is already selected moves it to the front, so it can be
		// reached when it sits under a body.
		if (body.alreadySelected && body.type.contains("Joint")){
			body.actor.toFront();
		}
		body.alreadySelected = selected;
		body.frameImage.setVisible(selected); //frame

		body.leftHandle.setVisible(selected); //resize edges
		body.rightHandle.setVisible(selected);
		body.topHandle.setVisible(selected);
		body.bottomHandle.setVisible(selected);

		body.leftTopHandle.setVisible(selected); //resize corners
		body.rightTopHandle.setVisible(selected);
		body.leftBottomHandle.setVisible(selected);
		body.rightBottomHandle.setVisible(selected);
	}
	
	/**
	 * Takes positions and sizes in screen pixels and stores them in meters. The new entity gets
	 * the next index, an actor when a texture is known, a hit polygon, and in play mode a physics
	 * body for every type except bolts and joint markers; it is left in currentEntity for the
	 * caller.
	 */
	public void addBody(String type, String shape, float x, float y, float width,
			float height, float angle, float param1, float param2, float param3,
			float param4, float param5) {
		currentEntity = new GameEntity();

		currentEntity.index = entities.size;
		currentEntity.type = type;
		currentEntity.shape = shape;
		currentEntity.width=width/pixelsPerMeter;
		currentEntity.height=height/pixelsPerMeter;
		currentEntity.x=x/pixelsPerMeter;
		currentEntity.y=y/pixelsPerMeter;
		currentEntity.angle=angle;
		// Handles are 7 design pixels scaled to the screen and then to meters.
		currentEntity.handleSize = uiScale*7 / pixelsPerMeter;

		currentEntity.param1 = param1;
		currentEntity.param2 = param2;
		currentEntity.param3 = param3;
		currentEntity.param4 = param4;
		currentEntity.param5 = param5;

		currentEntity.draw=true;

		setTextureForType(type);

		if (editorMode){
			if (bodyTexture!=null) {
				currentEntity.actor = new Image(bodyTexture);
				colorJointBody(currentEntity);
			}
		} else if (!currentEntity.type.contains("GreenBox") && !currentEntity.type.contains("GreenCircle")
				&& !currentEntity.type.contains("Joint") && !currentEntity.type.contains("Sensor")){
			//helper shapes stay invisible in the game
			currentEntity.actor = new Image(bodyTexture);
			colorJointBody(currentEntity);
		}

		if (currentEntity.actor != null) {
			currentEntity.actor.setName(currentEntity.type);
			updateBodyImage(currentEntity);
			bodyLayer.addActor(currentEntity.actor);
		}

		// Bolts and joint markers get no body; loadLevelBodies turns them into joints between the
		// bodies under them.
		if (!editorMode && !type.contains("Bolt") && !type.contains("Joint")){
			fixtureDef = new FixtureDef();

			// Defaults for solid parts; rope parts are made ten times lighter.
			fixtureDef.density = 1f;
			fixtureDef.friction = 0.5f;
			fixtureDef.restitution = 0.5f;

			if (currentEntity.type.contains("Rope")){
				fixtureDef.density = 0.1f;
			}

			// Sensor fixtures report contacts but do not collide, so the ball passes through stars
			// and ropes and overlaps the dog.
			if (type.equals("Dog")
			 || type.contains("Rope")
			 || type.contains("Sensor")
			 || type.equals("Star")){
				fixtureDef.isSensor = true;
			}

			// Round types get a circle of radius width/2; everything else gets a box. The dog's
			// box is a quarter of its image each way: 160 by 120 pixels becomes 40 by 30, and
			// setAsBox takes half sizes, 1 m by 0.75 m.
			if (!type.equals("Ball") && !type.equals("Star") && !type.contains("GreenCircle") && !type.equals("Wheel")){
				if(currentEntity.type.equals("Dog")){
					width/=4; //scale dog's body
					height/=4;
				}
				polygonShape = new PolygonShape();
				polygonShape.setAsBox((width / 2) / pixelsPerMeter, (height / 2) / pixelsPerMeter);
				fixtureDef.shape = polygonShape;
			} else {
				circleShape = new CircleShape();
				circleShape.setRadius(width / 2 / pixelsPerMeter);
				fixtureDef.shape = circleShape;
			}

			// Shape codes: "d" dynamic, "k" kinematic, "s" static; any other code keeps the
			// BodyDef default, which is static.
			bodyDef = new BodyDef(); 
			if (shape.equals("d")){ //dynamic
				bodyDef.type = BodyDef.BodyType.DynamicBody;
			} 
			if (shape.equals("k")){ //kinematic
				bodyDef.type = BodyDef.BodyType.KinematicBody;
			}
			if (shape.equals("s")){ //static
				bodyDef.type = BodyDef.BodyType.StaticBody;
			}
			bodyDef.position.set((x / pixelsPerMeter), (y / pixelsPerMeter));
			// Entities keep degrees; Box2D takes radians.
			bodyDef.angle = (float) Math.toRadians(currentEntity.angle);
			tempBody = world.createBody(bodyDef); 
			tempBody.createFixture(fixtureDef);
			tempBody.setUserData(currentEntity);

			// A kinematic body moves at a constant velocity given by param1 and param2 in meters
			// per second.
			if (currentEntity.shape.equals("k")){
				tempBody.setLinearVelocity(currentEntity.param1, currentEntity.param2);
			}

			currentEntity.body = tempBody;
		}

		// The polygon serves hit testing and box selection in both modes.
		createPolygon(currentEntity);

		if (editorMode){
			createNameLabel(currentEntity);
		 	createFrameImages(currentEntity);
			createEdgeHandles(currentEntity);
		 	createCornerHandles(currentEntity);
		}

		entities.add(currentEntity);
	}

	/**
	 * Rebuilds the level from the snapshot at snapshotIndex, counted from 1. Snapshots hold
	 * meters, so values are multiplied back to pixels for addBody. Clearing bodyLayer removes
	 * every actor, frame and handle, and the selection is lost.
	 */
	public void restoreSnapshot() {
		entities.clear();
		bodyLayer.clear();

		String[][] snapshot = (String[][]) snapshots.get(snapshotIndex-1);

		for (int i = 0; i < snapshot.length; i++) {
			String type = snapshot[i][0];
			String shape = snapshot[i][1];
			float x = pixelsPerMeter * Float.parseFloat(snapshot[i][2]);
			float y = pixelsPerMeter * Float.parseFloat(snapshot[i][3]);
			float width = pixelsPerMeter * Float.parseFloat(snapshot[i][4]);
			float height = pixelsPerMeter * Float.parseFloat(snapshot[i][5]);
			float angle = Float.parseFloat(snapshot[i][6]);
			float param1 = Float.parseFloat(snapshot[i][7]);
			float param2 = Float.parseFloat(snapshot[i][8]);
			float param3 = Float.parseFloat(snapshot[i][9]);
			float param4 = Float.parseFloat(snapshot[i][10]);
			float param5 = Float.parseFloat(snapshot[i][11]);

			addBody(type, shape, x, y, width, height, angle, param1, param2, param3, param4, param5);
		}

		// Reapplies the current edit filter to the rebuilt entities.
		updateEditModeColors();
	}

	/**
	 * snapshotIndex counts the snapshots up to the current state. With three stored and one undo,
	 * the index is 2; a new edit raises it to 3, truncate keeps the first two, and the new copy
	 * becomes the third.
	 */
	public void snapshotLevel() {
		snapshotIndex++;
		// A new edit after an undo drops the snapshots that were undone.
		snapshots.truncate(snapshotIndex - 1);

		// One row per entity in the same column order as level data, but in meters rather than
		// design pixels.
		String[][] snapshot = new String[entities.size][12];
		//0 - type, 1 - shape, 2 - x, 3 - y, 4 - width, 5 - height, 6 - angle,
		//7 - property1, 8 - property2, 9 - property3, 10 - property4, 11 - property5

		for (int i = 0; i < entities.size; i++) {
			currentEntity = (GameEntity) entities.get(i);

			snapshot[i][0] = currentEntity.type;
			snapshot[i][1] = currentEntity.shape;
			snapshot[i][2] = Float.toString(currentEntity.x);
			snapshot[i][3] = Float.toString(currentEntity.y);
			snapshot[i][4] = Float.toString(currentEntity.width);
			snapshot[i][5] = Float.toString(currentEntity.height);
			snapshot[i][6] = Float.toString(currentEntity.angle);
			snapshot[i][7] = Float.toString(currentEntity.param1);
			snapshot[i][8] = Float.toString(currentEntity.param2);
			snapshot[i][9] = Float.toString(currentEntity.param3);
			snapshot[i][10] = Float.toString(currentEntity.param4);
			snapshot[i][11] = Float.toString(currentEntity.param5);
		}

		snapshots.add(snapshot);
	}

	public void previousSnapshot(){
		// Never goes below the first snapshot, which holds the level as it was loaded.
		if (snapshotIndex>1){
			snapshotIndex--;
			restoreSnapshot();
		}
	}

	public void stepSnapshotForward(){
		if (snapshotIndex<snapshots.size){
			snapshotIndex++;
			restoreSnapshot();
		}
	}

	/**
	 * The origin is in the actor's local coordinates and is the point rotation turns around;
	 * applyPolygonOrigin uses the same choice, so the hit polygon turns with the image.
	 */
	public void setOriginForImage(GameEntity body, Image actor){
		if (originMode==originCenter){
			actor.setOriginX(body.width/2);
			actor.setOriginY(body.height/2);
		}

		if (originMode==originBottomLeft){
			actor.setOriginX(0);
			actor.setOriginY(0);
		}

		if (originMode==originBottomRight){
			actor.setOriginX(body.width);
			actor.setOriginY(0);
		}

		if (originMode==originTopLeft){
			actor.setOriginX(0);
			actor.setOriginY(body.height);
		}

		if (originMode==originTopRight){
			actor.setOriginX(body.width);
			actor.setOriginY(body.height);
		}
	}

	/**
	 * The polygon's vertices are local to its bottom-left corner; the origin sits at the center
	 * and the position at the corner, so after rotation it covers the same area as the actor.
	 */
	public void createPolygon(GameEntity body){
		float[] vertices = buildVertices(body);

		body.polygon = new Polygon(vertices);

		body.polygon.setOrigin(body.width/2, body.height/2);
		body.polygon.setPosition(body.x-body.width/2, body.y-body.height/2);
		body.polygon.setRotation(body.angle);

		body.rect = body.polygon.getBoundingRectangle();
	}

	/**
	 * A width by height rectangle in meters, listed counterclockwise from the local origin.
	 */
	public float[] buildVertices(GameEntity body){
		float[] vertices;

		float width = body.width;
		float height = body.height;

		vertices = new float[] {
			0,0,
			width, 0,
			width, height,
			0, height
		};

		return vertices;
	}

	/**
	 * Follows the actor's position, not the stored center, so the actor must be moved before this
	 * runs.
	 */
	public void updatePolygonShape(GameEntity body){
		applyPolygonOrigin(body.polygon, body);
		body.polygon.setVertices(buildVertices(body));
		body.polygon.setPosition(body.actor.getX(), body.actor.getY());
		body.polygon.setRotation(body.angle);
	}

	public void applyPolygonOrigin(Polygon poly, GameEntity body){
		if (originMode==originCenter)
			poly.setOrigin(body.width / 2, body.height / 2);
		if (originMode==originBottomLeft) poly.setOrigin(0, 0);
		if (originMode==originBottomRight) poly.setOrigin(body.width, 0);
		if (originMode==originTopLeft)
			poly.setOrigin(0, body.height);
		if (originMode==originTopRight)
			poly.setOrigin(body.width, body.height);
	}

	/**
	 * Only entities with an actor get a frame; the pink center marker is created hidden.
	 */
	public void createFrameImages(GameEntity body){
		if (body.actor!=null){
			body.frameImage = new Image(frameTexture);
			body.frameImage.setColor(Color.WHITE);
			body.frameImage.setVisible(body.alreadySelected);
			bodyLayer.addActor(body.frameImage);

			body.centerFrameImage = new Image(frameTexture);
			body.centerFrameImage.setColor(Color.PINK);
			body.centerFrameImage.setVisible(false);
			bodyLayer.addActor(body.centerFrameImage);

			updateFrameImages(body);
		}
	}

	/**
	 * The center marker's bottom-left corner is placed at the entity's center rather than at its
	 * corner.
	 */
	public void updateFrameImages(GameEntity body){
		 if (body.frameImage!= null){
			setOriginForImage(body, body.frameImage);
			 body.frameImage.setWidth(body.width);
			 body.frameImage.setHeight(body.height);
			 body.frameImage.setX(body.actor.getX());
			 body.frameImage.setY(body.actor.getY());
			 body.frameImage.setRotation(body.angle);

			setOriginForImage(body, body.centerFrameImage);
			 body.centerFrameImage.setWidth(body.width);
			 body.centerFrameImage.setHeight(body.height);
			 body.centerFrameImage.setX(body.x);
			 body.centerFrameImage.setY(body.y);
			 body.centerFrameImage.setRotation(body.angle);
		 }
	}

	//edge handles: left, right, top, bottom
	public void updateEdgeHandles(GameEntity body) {
		float width = body.actor.getWidth();
		float height = body.actor.getHeight();

		float halfWidth = width / 2;
		float halfHeight = height / 2;

		float size = body.handleSize;

		float centerX = body.actor.getX() + body.actor.getWidth() / 2;
		float centerY = body.actor.getY() + body.actor.getHeight() / 2;

		float left = centerX - size / 2;
		float bottom = centerY - size / 2;

		// segAngle is a shared field used only as scratch here and is overwritten on every call.
		segAngle = 180;
		// Edge handles sit at half the width or height from the center along the rotated axes; at
		// angle 0, leftHandle lands on the middle of the left edge.
		body.leftHandle.setX((float) Math.cos((body.angle + 180) * Math.PI / 180) * halfWidth + left);
		body.leftHandle.setY((float) Math.sin((body.angle + segAngle) * Math.PI / 180) * halfWidth + bottom);

		segAngle = 0;
		body.rightHandle.setX((float) Math.cos((body.angle + 0) * Math.PI / 180) * halfWidth + left);
		body.rightHandle.setY(halfWidth * (float) Math.sin((body.angle + segAngle) * Math.PI / 180) + bottom);

		segAngle = 90;
		body.topHandle.setX((float) Math.cos((body.angle + 90) * Math.PI / 180) * halfHeight + left);
		body.topHandle.setY((float) Math.sin((body.angle + segAngle) * Math.PI / 180) * halfHeight + bottom);

		segAngle = 270;
		body.bottomHandle.setX(left + (float) Math.cos((body.angle + 270) * Math.PI / 180) * halfHeight);
		body.bottomHandle.setY(bottom + halfHeight * (float) Math.sin((body.angle + segAngle) * Math.PI / 180));
	}

	//corner handles: left top, right top, left bottom, right bottom
	public void updateCornerHandles(GameEntity body) {
		float x = body.actor.getX();
		float y = body.actor.getY();

		float width = body.actor.getWidth();
		float height = body.actor.getHeight();

		float radius = (float) Math.sqrt(width / 2 * width / 2 + height / 2 * height / 2);

		float size = body.handleSize;

		float centerX = body.actor.getX() + body.actor.getWidth() / 2;
		float centerY = body.actor.getY() + body.actor.getHeight() / 2;

		Vector2 topLeft = new Vector2(x, y + height);
		Vector2 topRight = new Vector2(x + width, y + height);
		Vector2 bottomLeft = new Vector2(x, y);
		Vector2 bottomRight = new Vector2(x + width, y);

		float left = centerX - size / 2;
		float bottom = centerY - size / 2;

		segAngle = angleBetween(centerX, centerY, topLeft.x, topLeft.y);
		body.leftTopHandle.setX((float) Math.cos((body.angle + segAngle) * Math.PI / 180) * radius + left);
		body.leftTopHandle.setY((float) Math.sin((body.angle + segAngle) * Math.PI / 180) * radius + bottom);

		segAngle = angleBetween(centerX, centerY, topRight.x, topRight.y);
		body.rightTopHandle.setX((float) Math.cos((body.angle + segAngle) * Math.PI / 180) * radius + left);
		body.rightTopHandle.setY((float) Math.sin((body.angle + segAngle) * Math.PI / 180) * radius + bottom);

		segAngle = angleBetween(centerX, centerY, bottomLeft.x, bottomLeft.y);
		body.leftBottomHandle.setX((float) Math.cos((body.angle + segAngle) * Math.PI / 180) * radius + left);
		body.leftBottomHandle.setY((float) Math.sin((body.angle + segAngle) * Math.PI / 180) * radius + bottom);

		segAngle = angleBetween(centerX, centerY, bottomRight.x, bottomRight.y);
		body.rightBottomHandle.setX(left + (float) Math.cos((body.angle + segAngle) * Math.PI / 180) * radius);
		body.rightBottomHandle.setY(bottom + radius * (float) Math.sin((body.angle + segAngle) * Math.PI / 180));
	}

	/**
	 * Handles start hidden and appear when setBodySelected marks the entity; their size is in
	 * meters because they live on the world stage.
	 */
	public void createEdgeHandles(GameEntity body){
		if (body.actor!= null){
			float handleSize = body.handleSize;

			body.leftHandle = new Image(circleTexture);
			body.leftHandle.setColor(Color.WHITE);
			body.leftHandle.setWidth(handleSize);
			body.leftHandle.setHeight(handleSize);
			body.leftHandle.setVisible(false);
			bodyLayer.addActor(body.leftHandle);

			body.rightHandle = new Image(circleTexture);
			body.rightHandle.setColor(Color.WHITE);
			body.rightHandle.setWidth(handleSize);
			body.rightHandle.setHeight(handleSize);
			body.rightHandle.setVisible(false);
			bodyLayer.addActor(body.rightHandle);

			body.topHandle = new Image(circleTexture);
			body.topHandle.setColor(Color.WHITE);
			body.topHandle.setWidth(handleSize);
			body.topHandle.setHeight(handleSize);
			body.topHandle.setVisible(false);
			bodyLayer.addActor(body.topHandle);

			body.bottomHandle = new Image(circleTexture);
			body.bottomHandle.setColor(Color.WHITE);
			body.bottomHandle.setWidth(handleSize);
			body.bottomHandle.setHeight(handleSize);
			body.bottomHandle.setVisible(false);
			bodyLayer.addActor(body.bottomHandle);

			updateEdgeHandles(body);
		}
	}

	public void createCornerHandles(GameEntity body){
		if (body.actor!= null){
			float cornerSize = body.handleSize;

			body.leftTopHandle = new Image(circleTexture);
			body.leftTopHandle.setColor(Color.WHITE);
			body.leftTopHandle.setWidth(cornerSize);
			body.leftTopHandle.setHeight(cornerSize);
			body.leftTopHandle.setVisible(false);
			bodyLayer.addActor(body.leftTopHandle);

			body.rightTopHandle = new Image(circleTexture);
			body.rightTopHandle.setColor(Color.WHITE);
			body.rightTopHandle.setWidth(cornerSize);
			body.rightTopHandle.setHeight(cornerSize);
			body.rightTopHandle.setVisible(false);
			bodyLayer.addActor(body.rightTopHandle);

			body.leftBottomHandle = new Image(circleTexture);
			body.leftBottomHandle.setColor(Color.WHITE);
			body.leftBottomHandle.setWidth(cornerSize);
			body.leftBottomHandle.setHeight(cornerSize);
			body.leftBottomHandle.setVisible(false);
			bodyLayer.addActor(body.leftBottomHandle);

			body.rightBottomHandle = new Image(circleTexture);
			body.rightBottomHandle.setColor(Color.WHITE);
			body.rightBottomHandle.setWidth(cornerSize);
			body.rightBottomHandle.setHeight(cornerSize);
			body.rightBottomHandle.setVisible(false);
			bodyLayer.addActor(body.rightBottomHandle);

			updateCornerHandles(body);
		}
	}

	public void createNameLabel(GameEntity body){
		body.nameLabel = new Label(body.type, smallLabelStyle);

		body.nameLabel.setX(body.x+(body.width-body.nameLabel.getWidth())/2);
		body.nameLabel.setY(body.y+body.height);
	}

	/**
	 * Checks the actor's unrotated box, and the strict comparisons leave points exactly on an edge
	 * outside.
	 */
	public boolean isTouchingImage(Image actor){
		return touchX > actor.getX()
			&& touchX < actor.getX() + actor.getWidth()
			&& touchY > actor.getY()
			&& touchY < actor.getY() + actor.getHeight();
	}

	/**
	 * Tests the bounding box of the rotated polygon, so near the corners of a rotated body the
	 * empty area inside that box also counts as a hit. In the editor the handles, which stick out
	 * past the outline, count too.
	 */
	public boolean hitTestBody(GameEntity body) {
			if (body.polygon!=null){
				body.rect = body.polygon.getBoundingRectangle();
				if (body.rect.contains(touchX, touchY)){
					return true;
				}
				if (editorMode){
					if (isTouchingImage(body.leftHandle)
					 || isTouchingImage(body.rightHandle)
					 || isTouchingImage(body.topHandle)
					 || isTouchingImage(body.bottomHandle)
					 || isTouchingImage(body.leftTopHandle)
					 || isTouchingImage(body.rightTopHandle)
					 || isTouchingImage(body.leftBottomHandle)
					 || isTouchingImage(body.rightBottomHandle)
					 ){
						return true;
					}
				}
			}
			return false;
	}

	/**
	 * With worldCoords false the point is in pixels and is turned into meters first. The query box
	 * is 0.002 m wide around the point, and the last fixture containing the point decides the
	 * returned body.
	 */
	public Body queryBodyAt(float x, float y, boolean worldCoords){
		bodies.clear();
		queriedBody = null;
		if (!worldCoords){
			x /= pixelsPerMeter;
			y /= pixelsPerMeter;
		}
		queryPoint.set(x, y, 0);
		world.QueryAABB(queryCallback, queryPoint.x - 0.001f, queryPoint.y - 0.001f,
				queryPoint.x + 0.001f, queryPoint.y + 0.001f);
		if (queriedBody == groundBody){
			queriedBody = null;
		}
		return queriedBody;
	}

	//collects the bodies under a rectangle, except helper boxes and borders
	public Array findBodiesInArea(float x, float y, float width, float height){
		Array found = new Array<>();
		for (float dy = -height; dy < height; dy += 1f) {
			for (float dx = -width; dx < width; dx += 1f) {
				queriedBody = queryBodyAt(x + dx, y + dy, false);
				for (int i = 0; i < bodies.size; i++) {
					queriedBody = (Body) bodies.get(i);
					if (queriedBody != null) {
						alreadyInList = false;
						currentEntity = (GameEntity) queriedBody.getUserData();
						for (int j = 0; j < found.size; j++) {
							if (queriedBody == found.get(j)) {
								alreadyInList = true;
							}
						}
						if (!alreadyInList && !currentEntity.type.equals("GreenBox") && !currentEntity.type.equals("border")) {
							found.add(queriedBody);
						}
					}
				}
			}
		}
		return found;
	}

	/**
	 * Starts a new path whose first point is the press position in meters.
	 */
	public void startPathDraw(){ //draw blocks freehand
		dragStartX = touchX;
		dragStartY = touchY;
		pathPoints = new Array<>();
		pathPoints.add(dragStartX);
		pathPoints.add(dragStartY);
	}

	/**
	 * Each pair of neighbouring points becomes one static block, so 3 points, or 6 numbers, make 2
	 * blocks. Values are turned back into pixels because addBody divides by pixelsPerMeter.
	 */
	public void createBlocksFromPath(){
		int passes = pathPoints.size/2-1;
		for (int i = 0; i < passes; i++) {
			float startX = (Float) pathPoints.get(i*2) * pixelsPerMeter;
			float startY = (Float) pathPoints.get(i*2+1) * pixelsPerMeter;
			float endX = (Float) pathPoints.get(i*2+2) * pixelsPerMeter;
			float endY = (Float) pathPoints.get(i*2+3) * pixelsPerMeter;

			segDx = startX-endX;
			segDy = startY-endY;
			segLength = (float) Math.sqrt((segDx*segDx) + (segDy*segDy));
			// The angle is measured from end to start, which differs from the drawing direction by
			// 180 degrees but gives the same rectangle.
			segAngle = (float) Math.atan2(segDy, segDx) * radToDeg;
			addBody("Block", "s",
					(startX + endX)/2,
					(startY + endY)/2,
					Math.abs(segLength), uiScale*8, segAngle, 0, 0, 0, 0, 0);
		}

		// The preview pieces are removed once the real blocks exist.
		segmentGroup.clear();
	}

	/**
	 * A new preview piece is added only once the drag has covered 32 design pixels in meters, 1.6
	 * m at uiScale 1; the next piece then starts from the current touch. maxSegments caps the
	 * number of pieces per round.
	 */
	public void addSegmentFromDrag(){
		if (lineDrawMode && segmentCount<maxSegments){
			segDx = touchX - dragStartX;
			segDy = touchY - dragStartY;
			segLength = (float) Math.sqrt((segDx * segDx) + (segDy * segDy));

			segAngle = angleBetween(dragStartX, dragStartY, touchX, touchY);
			if (segLength>=uiScale*32/pixelsPerMeter) {
				tempImage = new Image(blockTexture);
				tempImage.setWidth(Math.abs(segLength));
				tempImage.setHeight(uiScale * 8 / pixelsPerMeter);

				tempImage.setX((dragStartX + touchX) / 2 - tempImage.getWidth() / 2);
				tempImage.setY((dragStartY + touchY) / 2 - tempImage.getHeight() / 2);

				tempImage.setOriginX(tempImage.getWidth() / 2);
				tempImage.setOriginY(tempImage.getHeight() / 2);

				tempImage.setRotation(segAngle);
				segmentGroup.addActor(tempImage);

				dragStartX = touchX;
				dragStartY = touchY;

				pathPoints.add(dragStartX);
				pathPoints.add(dragStartY);
				segmentCount++;
			}
		}
	}

	/**
	 * Other methods use index as a position in entities, for removal and selection, so it must be
	 * restored after every insert or removal that shifts elements.
	 */
	public void reindexBodies(Array entityList){
		for (int i = 0; i < entityList.size; i++) {
			((GameEntity) entityList.get(i)).index = i;
		}
	}

	/**
	 * Records which handle is under the touch and the fixed edge resizeBody needs, such as the
	 * right edge when the left handle is grabbed. All eight are tested and the last match wins
	 * where handles overlap; the center is stored for Shift resizing about the middle.
	 */
	public void determineHandle(GameEntity body){
		body.handle = "";

		body.centerX = body.actor.getX()+(body.actor.getWidth()/2);
		body.centerY = body.actor.getY()+(body.actor.getHeight()/2);

		if (isTouchingImage(body.leftHandle)){
			body.handle = "l";
			body.edgeX = body.actor.getX() + body.actor.getWidth();
		}

		if (isTouchingImage(body.rightHandle)){
			body.handle = "r";
			body.edgeX2 = body.actor.getX();
		}

		if (isTouchingImage(body.topHandle)){
			body.handle = "t";
			body.edgeY = body.actor.getY();
		}

		if (isTouchingImage(body.bottomHandle)){
			body.handle = "b";
			body.edgeY2 = body.actor.getY() + body.actor.getHeight();
		}

		if (isTouchingImage(body.leftTopHandle)){
			body.handle = "lt";
			body.edgeX = body.actor.getX() + body.actor.getWidth();
		}

		if (isTouchingImage(body.rightTopHandle)){
			body.handle = "rt";
		}

		if (isTouchingImage(body.leftBottomHandle)){
			body.handle = "lb";
			body.edgeX = body.actor.getX() + body.actor.getWidth();
			body.edgeY2 = body.actor.getY() + body.actor.getHeight();
		}

		if (isTouchingImage(body.rightBottomHandle)){
			body.handle = "rb";
			body.edgeY2 = body.actor.getY() + body.actor.getHeight();
		}
	}

	//with shift held the body is resized around its center
	public void resizeBody(GameEntity body){
		float eDirX = touchX - body.actor.getX();
		float eDirY = touchY - body.actor.getY();

		if (body.alreadySelected && body.actor!=null){
			if (body.handle.equals("r") && eDirX>0){
				body.width = eDirX;
				if (!input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
					body.x = body.actor.getX()+body.width/2;
				}
			}

			if (body.handle.equals("t") && eDirY>0) {
				body.height = eDirY;
				if (!input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
					body.y = body.actor.getY()+body.height/2;
				}
			}

			if (body.handle.equals("rt")){
				if (eDirX>0) {
					body.width = eDirX;
					if (!input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
						body.x = body.actor.getX()+body.width/2;
					}
				}
				if (eDirY>0) {
					body.height = eDirY;
					if (!input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
						body.y = body.actor.getY()+body.height/2;
					}
				}
			}

			// factor stays at 2 for any later branch once Shift has set it.
			float factor = 1;
			// With SHIFT held the left edge mirrors around the center (factor 2): with center 10
			// and touch 8, width becomes 4. Without it the opposite edge stays fixed at edgeX.
			if (body.handle.equals("l")) {
				float edge;
				if (input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
					edge = body.centerX;
					factor = 2;
				} else {
					edge = body.edgeX;
				}
				if (touchX < edge) {
					body.width = (edge - touchX) * factor;
					body.x = touchX + body.width/2;
				}
			}

			if (body.handle.equals("b")) {
				float edge;
				if (input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
					edge = body.centerY;
					factor = 2;
				} else {
					edge = body.edgeY2;
				}
				if (touchY < edge) {
					body.height = (edge - touchY) * factor;
					body.y = touchY + body.height/2;
				}
			}

			if (body.handle.equals("lt")){
				float edge;
				if (input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
					edge = body.centerX;
					factor = 2;
				} else {
					edge = body.edgeX;
				}
				if (touchX < edge) {
					body.width = (edge - touchX) * factor;
					body.x = touchX + body.width/2;
				}
				if (eDirY>0) {
					body.height = eDirY;
					if (!input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
						body.y = body.actor.getY()+body.height/2;
					}
				}
			}

			if (body.handle.equals("lb")){
				float edge;
				if (input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
					edge = body.centerX;
					factor = 2;
				} else {
					edge = body.edgeX;
				}
				if (touchX < edge) {
					body.width = (edge - touchX) * factor;
					body.x = touchX + body.width/2;
				}
				float edgeY;
				if (input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
					edgeY = body.centerY;
					factor = 2;
				} else {
					edgeY = body.edgeY2;
				}
				if (touchY < edgeY) {
					body.height = (edgeY - touchY) * factor;
					body.y = touchY + body.height/2;
				}
			}

			if (body.handle.equals("rb")) {
				if (eDirX>0) {
					body.width = eDirX;
					if (!input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
						body.x = body.actor.getX()+body.width/2;
					}
				}
				float edge;
				if (input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
					edge = body.centerY;
					factor = 2;
				} else {
					edge = body.edgeY2;
				}
				if (touchY < edge) {
					body.height = factor * (edge - touchY);
					body.y = touchY + body.height/2;
				}
			}

			body.actor.setWidth(body.width);
			body.actor.setHeight(body.height);
			body.actor.setRotation(body.angle);
			// With SHIFT held the actor is re-placed around the stored center; otherwise only the
			// handles that move the bottom-left corner re-place it.
			if (input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
				body.actor.setX(body.x-body.width/2);
				body.actor.setY(body.y-body.height/2);
			} else {
				if (body.handle.equals("l")){
					body.actor.setX(body.x-body.width/2);
				}
				if (body.handle.equals("b")){
					body.actor.setY(body.y-body.height/2);
				}
				if (body.handle.equals("lt")){
					body.actor.setX(body.x-body.width/2);
				}
				if (body.handle.equals("lb")){
					body.actor.setX(body.x-body.width/2);
					body.actor.setY(body.y-body.height/2);
				}
				if (body.handle.equals("rb")){
					body.actor.setY(body.y-body.height/2);
				}
			}
			refreshBody(body);
			updateInfoLabels(body);
		}
		// Runs on every call, so each frame of a handle drag records its own undo step.
		snapshotLevel();
	}

	public void duplicateSelected(){
		copiedEntities.clear();
		// The count is taken before the loop, so the copies appended to entities are not copied
		// again.
		int passes = entities.size;

		for(int i = 0; i < passes; i++){
			tempEntity = (GameEntity) entities.get(i);
			if (tempEntity.alreadySelected){
				// Copies go to the same position, converted from meters back to pixels for
				// addBody.
				addBody(tempEntity.type, tempEntity.shape, tempEntity.x * pixelsPerMeter, tempEntity.y * pixelsPerMeter,
					tempEntity.width * pixelsPerMeter, tempEntity.height * pixelsPerMeter,
					tempEntity.angle, tempEntity.param1, tempEntity.param2, tempEntity.param3, tempEntity.param4, tempEntity.param5);
				// The selection moves from each original to its copy, so the copies can be moved
				// away at once.
				setBodySelected(currentEntity, true);
				setBodySelected(tempEntity, false);
				copiedEntities.add(currentEntity);
			}
		}
	}

	/**
	 * All four steps read the actor's position and size, so the actor must already be updated.
	 */
	public void refreshBody(GameEntity body){
		updateFrameImages(body);
		updateEdgeHandles(body);
		updateCornerHandles(body);
		updatePolygonShape(body);
	}

	public void selectAll(){
		for(int i = 0; i < entities.size; i++){
			currentEntity = (GameEntity) entities.get(i);
			// Borders and entities hidden by the edit filter are left out.
			if (!currentEntity.type.equals("border") && currentEntity.draw){
				setBodySelected(currentEntity, true);
			}
		}
	}

	public void moveSelectedBodies(String direction){ //keyboard
		// The step is 10 px (0.5 m), or 1 px with SHIFT held; rotation uses the same step as 10°
		// or 1°.
		float step = 10 / pixelsPerMeter;

		if (input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
			step = 1 / pixelsPerMeter;
		}
		
		for (int i = 0; i < entities.size; i++) {
			currentEntity = (GameEntity) entities.get(i);

			if (currentEntity.alreadySelected && currentEntity.actor!=null) {
				if (direction.equals("left")){
					currentEntity.x -= step;
				}
				if (direction.equals("right")){
					currentEntity.x += step;
				}
				if (direction.equals("up")){
					currentEntity.y += step;
				}
				if (direction.equals("down")){
					currentEntity.y -= step;
				}

				if (direction.equals("w-")){
					if (currentEntity.width>0){
					  currentEntity.width -= step;
					}
				}
				if (direction.equals("w+")){
					currentEntity.width += step;
				}
				if (direction.equals("h+")){
					currentEntity.height += step;
				}
				if (direction.equals("h-")){
					if (currentEntity.height>0){
					  currentEntity.height -= step;
					}
				}

				if (direction.equals("rotCW")){
					// The same step turns by pixelsPerMeter times step: 20 times 0.5 m is 10
					// degrees, or 1 degree with Shift.
					currentEntity.angle -= pixelsPerMeter * step;
				}
				if (direction.equals("rotCCW")){
					currentEntity.angle += pixelsPerMeter * step;
				}
				if (direction.equals("rot90CW")){
					currentEntity.angle -= 90;
				}
				if (direction.equals("rot90CCW")){
					currentEntity.angle += 90;
				}
				if (direction.equals("rot0")){
					currentEntity.angle = 0;
				}

				// Keeps angles in [0, 360): turning 5 degrees by -10 gives -5, stored as 355.
				if (currentEntity.angle < 0) {
					currentEntity.angle += 360;
				}

				if (currentEntity.angle >= 360) {
					currentEntity.angle -= 360;
				}

				updateBodyImage(currentEntity);
				refreshBody(currentEntity);
				updateInfoLabels(currentEntity);
			}
		}
		// One snapshot per call, so a held key records an undo step every frame.
		snapshotLevel();
	}

	/**
	 * The entity's index must match its position for removeIndex to remove the right one.
	 * Destroying a Box2D body also destroys the joints attached to it.
	 */
	public void removeBody(Body body){
		currentEntity = (GameEntity) body.getUserData();
		world.destroyBody(body);
		bodyLayer.removeActor(currentEntity.actor);
		entities.removeIndex(currentEntity.index);
		reindexBodies(entities);
	}

	//delete function (keyboard)
	public void deleteSelectedBodies(){
		// Walking backwards means each removal only shifts entries already visited, so the stored
		// indexes of the remaining ones still match their positions.
		for (int i = entities.size-1; i>=0; i--) {
			currentEntity = (GameEntity) entities.get(i);

			if (currentEntity.alreadySelected){
				bodyLayer.removeActor(currentEntity.actor);
				bodyLayer.removeActor(currentEntity.frameImage);
				bodyLayer.removeActor(currentEntity.leftHandle);
				bodyLayer.removeActor(currentEntity.rightHandle);
				bodyLayer.removeActor(currentEntity.topHandle);
				bodyLayer.removeActor(currentEntity.bottomHandle);
				bodyLayer.removeActor(currentEntity.leftTopHandle);
				bodyLayer.removeActor(currentEntity.rightTopHandle);
				bodyLayer.removeActor(currentEntity.leftBottomHandle);
				bodyLayer.removeActor(currentEntity.rightBottomHandle);
				entities.removeIndex(currentEntity.index);
			}
		}
		reindexBodies(entities);
		snapshotLevel();
	}
	
	/**
	 * Sounds load here too. The three fonts are separate instances of the same file so setupCamera
	 * can give each its own scale; smallLabelStyle uses tinyFont and scoresLabelStyle uses
	 * smallFont.
	 */
	public void loadTextures(){	
		loadSounds();
		bigFont = new BitmapFont(Gdx.files.internal("font.fnt"), false);
		tinyFont = new BitmapFont(Gdx.files.internal("font.fnt"), false);
		smallFont = new BitmapFont(Gdx.files.internal("font.fnt"), false);
		mainLabelStyle = new Label.LabelStyle(bigFont, bigFont.getColor());
		scoresLabelStyle = new Label.LabelStyle(smallFont, smallFont.getColor());
		smallLabelStyle = new Label.LabelStyle(tinyFont, tinyFont.getColor());

		skin = new Skin(Gdx.files.internal("skins/org/uiskin.json"));

		menuBgTexture = loadTexture("bgMenu.jpg");
		optionsBgTexture = loadTexture("bgOptions.jpg");
		sideBgTexture = loadTexture("bgSide.jpg");
		buttonTexture = loadTexture("button.png");
		menuButtonTexture = loadTexture("ButtonMenu.png");
		musicButtonTexture = loadTexture("ButtonMusic.png");
		pauseButtonTexture = loadTexture("ButtonPause.png");
		restartButtonTexture = loadTexture("ButtonRestart.png");
		soundButtonTexture = loadTexture("ButtonSound.png");
		flagsTexture = loadTexture("flags.jpg");
		frameTexture = loadTexture("frame.png");
		levelTexture = loadTexture("level.png");
		splashTexture = loadTexture("splash.png");
		titleTexture = loadTexture("title.png");
		ballTexture = loadTexture("ball.png");
		blockTexture = loadTexture("block.png");
		boltTexture = loadTexture("bolt.png");
		boltMotorTexture = loadTexture("boltM.png");
		borderTexture = loadTexture("border.png");
		circleTexture = loadTexture("circle.png");
		dogTexture = loadTexture("dog.png");
		liftTexture = loadTexture("lift.png");
		ropeTexture = loadTexture("rope.png");
		starTexture = loadTexture("star.png");
		wheelTexture = loadTexture("wheel.png");
	}
 
	/**
	 * Loads from the images folder with linear filtering so scaled images stay smooth; the texture
	 * is also left in bodyTexture.
	 */
	public Texture loadTexture(String imageName){
		bodyTexture = new Texture(Gdx.files.internal("images/"+imageName)); 
		bodyTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); 
		return bodyTexture;
	}

	/**
	 * uiScale is the screen height over 720, so 1080 pixels give 1.5. virtualWidth is the 16:9
	 * width for that height, roughly 1920 on a 2400 by 1080 screen, and scaleX is 1280 over it,
	 * about 0.667, which loadLevelBodies divides design coordinates by.
	 */
	public void setupCamera(){
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		uiScale = screenHeight / designHeight;
		aspectRatio = designWidth / designHeight;
		virtualHeight = (int) screenHeight;
		virtualWidth = (int) (aspectRatio * virtualHeight);
		scaleX = designWidth / virtualWidth;
		scaleY = designHeight / virtualHeight;

		tileSize = 32 * uiScale;
		jointSize = 24 * uiScale;
		buttonWidth = (int) (uiScale * 56);
		buttonHeight = (int) (56 * uiScale);
		closeButtonWidth = (int) (256 * uiScale);
		closeButtonHeight = (int) (uiScale * 64);

		bigFont.getData().setScale(uiScale * 0.6f);
		smallFont.getData().setScale(uiScale * 0.8f);
		tinyFont.getData().setScale(uiScale * 0.4f);

		// The camera's view is the whole screen in meters, centered on the middle of the 16:9
		// area; on a 2400 by 1080 screen it spans 120 m around x 48 m, so the extra width is split
		// between both sides.
		camera = new OrthographicCamera(screenWidth / pixelsPerMeter, screenHeight / pixelsPerMeter);
		camera.position.set(virtualWidth / pixelsPerMeter / 2, virtualHeight / pixelsPerMeter / 2, 0);
		camera.zoom = 1;
		camera.update();

		// The UI and overlay stages work in pixels; the world stage shares the game camera and
		// works in meters, so actors in bodyLayer line up with the physics bodies.
		uiStage = new Stage(new StretchViewport(screenWidth, screenHeight));
		worldStage = new Stage(new StretchViewport(screenWidth / pixelsPerMeter, screenHeight / pixelsPerMeter));
		worldStage.getViewport().setCamera(camera);
		overlayStage = new Stage(new StretchViewport(screenWidth, screenHeight));

		// The groups are created once and reused; rebuildScreen empties them and adds them to the
		// stages again for each screen.
		backgroundGroup = new Group();
		hudGroup = new Group();
		overlayGroup = new Group();
		segmentGroup = new Group();
		editorGroup = new Group();
		menuGroup = new Group();
		frontGroup = new Group();
		bodyLayer = new Group();
		editorPanel = new Group();
		editorPanel.setVisible(false);
		resultGroup = new Group();
	}

	public void createHUD(){
		if (editorMode){
			createEditorLabels();
		}

		fpsLabel = new Label( "" , mainLabelStyle);
		fpsLabel.setX(uiScale*12);
		fpsLabel.setY(screenHeight-uiScale*12);

		levelLabel = new Label( levelText+": ", mainLabelStyle );
		levelLabel.setX((buttonWidth+uiScale*4)*3); 
		levelLabel.setY(screenHeight-levelLabel.getHeight()-uiScale*16); 
		hudGroup.addActor(levelLabel);

		if (editorMode){
			levelLabel.setX(uiScale*8); 
			levelLabel.setY(screenHeight-levelLabel.getHeight()-uiScale*4); 
			// In the editor the level label moves from the HUD to the editor group, since adding
			// an actor to a new group takes it out of the old one.
			editorGroup.addActor(levelLabel);
		}

		starsLabel = new Label( starsText+": ", mainLabelStyle);
		starsLabel.setX(screenWidth-uiScale*108-starsLabel.getWidth()/2); 
		starsLabel.setY(uiScale*8);

		totalLabel = new Label( totalText+": ", mainLabelStyle);
		totalLabel.setX(levelLabel.getX()+uiScale*180); 
		totalLabel.setY(uiScale*8); 

		//debug labels
		infoLabel1 = new Label( "", mainLabelStyle );
		infoLabel1.setX(uiScale*12); 
		infoLabel1.setY(screenHeight-uiScale*96); 
		hudGroup.addActor(infoLabel1);

		infoLabel2 = new Label( "", mainLabelStyle );
		infoLabel2.setX(uiScale*12); 
		infoLabel2.setY(infoLabel1.getY()-uiScale*24); 
		hudGroup.addActor(infoLabel2);

		infoLabel3 = new Label( "", mainLabelStyle );
		infoLabel3.setX(uiScale*12); 
		infoLabel3.setY(infoLabel1.getY()-uiScale*48); 
		hudGroup.addActor(infoLabel3);

		infoLabel4 = new Label( "", mainLabelStyle );
		infoLabel4.setX(uiScale*12); 
		infoLabel4.setY(infoLabel1.getY()-uiScale*72); 
		hudGroup.addActor(infoLabel4);

		infoLabel5 = new Label( "", mainLabelStyle );
		infoLabel5.setX(uiScale*12); 
		infoLabel5.setY(infoLabel1.getY()-uiScale*96); 
		hudGroup.addActor(infoLabel5);

		infoLabel6 = new Label( "", mainLabelStyle );
		infoLabel6.setX(uiScale*12); 
		infoLabel6.setY(infoLabel1.getY()-uiScale*120); 
		hudGroup.addActor(infoLabel6);
	}

	/**
	 * A one-pixel texture stretched to the dragged rectangle and drawn at 30 percent alpha on the
	 * world stage, so its size is in meters.
	 */
	public void createSelectionBox(){
		selectionBox = new Image(createColorTexture(Color.WHITE));
		selectionBox.setColor(1, 1, 1, 0.3f);
		selectionBox.setVisible(false);
		overlayGroup.addActor(selectionBox);
	}

	/**
	 * Top-right corner button; its click sends the player back to the menu from any screen.
	 */
	public void createMenuButton(){
		upRegion = new TextureRegion(menuButtonTexture, 64, 0, 64, 64);
		buttonImage = new Image(upRegion);
		buttonImage.setWidth(buttonWidth);
		buttonImage.setHeight(buttonHeight);
		buttonImage.setX(screenWidth-buttonWidth-uiScale*8);
		buttonImage.setY(screenHeight - buttonHeight - uiScale*8);
		buttonImage.addListener(new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y){
			currentText = event.getTarget().getName();
			if (soundOn){
				menuSound.play();
			}
			returnToMenu();
		}});

		hudGroup.addActor(buttonImage);
	}

	/**
	 * Sits one button left of the menu button and reloads the current level through resetLevel.
	 */
	public void createRestartButton(){
		upRegion = new TextureRegion(restartButtonTexture, 0, 0, restartButtonTexture.getWidth() / 2, restartButtonTexture.getHeight());
		downRegion = new TextureRegion(restartButtonTexture, 
				restartButtonTexture.getWidth() / 2, 0, restartButtonTexture.getWidth() / 2, restartButtonTexture.getHeight());
		buttonImage = new Image(upRegion);
		buttonImage.setWidth(buttonWidth);
		buttonImage.setHeight(buttonHeight);
		buttonImage.setX(screenWidth-(buttonWidth+uiScale*8)*2);
		buttonImage.setY(screenHeight - buttonHeight - uiScale*8);
		buttonImage.addListener(new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y){
			currentText = event.getTarget().getName();
			if (soundOn){
				menuSound.play();
			}
			resetLevel();
		}});

		hudGroup.addActor(buttonImage);
	}

	public void createCaptureButton(){

	}

	/**
	 * Placed right of the pause button, so createPauseButton must run first. A click toggles
	 * sound, then the button replaces itself so the right half of the texture shows; clicks are
	 * ignored while paused or during a dialog.
	 */
	public void createSoundButton(){
		upRegion = new TextureRegion(soundButtonTexture, 0, 0, soundButtonTexture.getWidth() / 2, soundButtonTexture.getHeight());
		downRegion = new TextureRegion(soundButtonTexture, 
				soundButtonTexture.getWidth() / 2, 0, soundButtonTexture.getWidth() / 2, soundButtonTexture.getHeight());
		if (!soundOn){
			soundButton = new Image(downRegion);
		} else {
			soundButton = new Image(upRegion);
		}
		soundButton.setWidth(buttonWidth);
		soundButton.setHeight(buttonHeight);
		soundButton.setX(pauseButton.getX()+(buttonWidth+uiScale*8));
		soundButton.setY(pauseButton.getY());
		hudGroup.addActor(soundButton);
		soundButton.addListener(new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y){
			currentText = event.getTarget().getName();
			if (!paused && !dialogOpen){
				if (soundOn){
					menuSound.play();
				}
				soundOn = !soundOn; 
				hudGroup.removeActor(soundButton);
				createSoundButton();
			}
		}});
	}

	/**
	 * The button replaces itself on each click to swap texture halves; it also starts or stops the
	 * native play hooks, and clicks do nothing while a dialog is open.
	 */
	public void createPauseButton(){
		upRegion = new TextureRegion(pauseButtonTexture, 0, 0, pauseButtonTexture.getWidth() / 2, pauseButtonTexture.getHeight());
		downRegion = new TextureRegion(pauseButtonTexture, pauseButtonTexture.getWidth() / 2, 0, pauseButtonTexture.getWidth() / 2, pauseButtonTexture.getHeight());
		if (!paused){
			pauseButton = new Image(downRegion);
		} else {
			pauseButton = new Image(upRegion);
		}
		pauseButton.setWidth(buttonWidth);
		pauseButton.setHeight(buttonHeight);
		pauseButton.setX(uiScale*8);
		pauseButton.setY(screenHeight - buttonHeight - uiScale*8);
		hudGroup.addActor(pauseButton);

		pauseButton.addListener(new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y){
			currentText = event.getTarget().getName();
			if (!dialogOpen){
				if (soundOn){
					menuSound.play();
				}

				paused = !paused;
				if (paused) {
					if (pokiEnabled) PokiPlayStop();
				} else {
					if (pokiEnabled) PokiPlayStart();
				}

				hudGroup.removeActor(pauseButton);
				createPauseButton();
			}
		}});
	}

	/**
	 * Two flag buttons in the top corners, each the left or right 256 by 128 part of the flags
	 * texture; a click saves the language, reloads strings and rebuilds the menu.
	 */
	public void createFlagButtons(){
		upRegion = new TextureRegion(flagsTexture, 0, 0, 256, 128);
		tempImage = new Image(upRegion);
		tempImage.setName("flagEn");
		tempImage.setWidth(uiScale*96);
		tempImage.setHeight(uiScale*60);
		tempImage.setX(uiScale*8);
		tempImage.setY(screenHeight-tempImage.getHeight()-uiScale*8);
		tempImage.addListener(new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y){
			currentText = event.getTarget().getName();
			if (soundOn){
				menuSound.play();
			}
			language = "en";
			saveProgress();
			loadStrings();
			rebuildScreen();
		}});

		menuGroup.addActor(tempImage);

		upRegion = new TextureRegion(flagsTexture, 256, 0, 256, 128);
		tempImage = new Image(upRegion);
		tempImage.setName("flagRu");
		tempImage.setWidth(uiScale*96);
		tempImage.setHeight(uiScale*60);
		tempImage.setX(screenWidth-tempImage.getWidth()-uiScale*8);
		tempImage.setY(screenHeight-tempImage.getHeight()-uiScale*8);
		tempImage.addListener(new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y){
			currentText = event.getTarget().getName();
			if (soundOn){
				menuSound.play();
			}
			language = "ru";
			saveProgress();
			loadStrings();
			rebuildScreen();
		}});

		menuGroup.addActor(tempImage);
	}
	
	/**
	 * Stacks one button per menuTexts entry, centered on screen. With a 720-pixel screen, uiScale
	 * 1 and two entries, startY is (720 - 144 + 8) / 2 = 292 and the buttons end up at y 364 and
	 * 292, playing first on top.
	 */
	public void createMenuButtons(){
		float buttonWidth, buttonHeight, buttonGap, startX, startY;
		
		buttonCounter = 0;
		buttonWidth = (int) (256*uiScale);
		buttonHeight = (int) (64*uiScale);
		buttonGap = (int) (uiScale*8);

		startX = (screenWidth-buttonWidth) / 2;
		startY = (screenHeight-menuTexts.size*(buttonHeight+buttonGap)+buttonGap) / 2;
		for (int i = 0; i < menuTexts.size; i++) {
			// y counts down from the top of the screen, which is why it is subtracted from
			// screenHeight below.
			float y = buttonCounter * (buttonHeight+buttonGap) + startY + buttonHeight;

			upRegion = new TextureRegion(buttonTexture, 0, 0, buttonTexture.getWidth() / 2, buttonTexture.getHeight());
			downRegion = new TextureRegion(buttonTexture, 
				buttonTexture.getWidth() / 2, 0, buttonTexture.getWidth() / 2, buttonTexture.getHeight());
			buttonImage = new Image(upRegion);
			buttonImage.setName("bMenu"+i);
			buttonImage.setWidth(buttonWidth);
			buttonImage.setHeight(buttonHeight);
			buttonImage.setX(startX);
			buttonImage.setY(screenHeight - y);
			buttonImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y){
				currentText = event.getTarget().getName();
				if (soundOn){
					menuSound.play();
				}
				if (currentText.equals("bMenu0")){
					screen = "levels";
				}
				if (currentText.equals("bMenu1")){
					screen = "info";
				}

				// Opening another screen from the menu hides the banner.
				if (levelListenerOn)
					levelListener.setAdVisible(false);
				if (screen.equals("levels") && pokiEnabled) PokiPlayStart();

				rebuildScreen();
				}});
			menuGroup.addActor(buttonImage);

			tempLabel = new Label((CharSequence) menuTexts.get(i), mainLabelStyle);
			tempLabel.setX(buttonImage.getX()+(buttonImage.getWidth() - tempLabel.getWidth()) / 2);
			tempLabel.setY(buttonImage.getY()+(buttonImage.getHeight() - tempLabel.getHeight()) / 2);
			tempLabel.setTouchable(Touchable.disabled);
			menuGroup.addActor(tempLabel);
			buttonCounter++;
		}
	}

	/**
	 * Lays out levelColumns by levelRows buttons from the top down: the level number is row times
	 * columns plus column plus one. At 1280 by 720 with uiScale 1 the grid starts 204 pixels from
	 * the left, and the rows sit at y 560 down to 80.
	 */
	public void createLevelButtons(){
		float buttonWidth, buttonHeight, buttonGap, rowGap, startX, startY;
		
		buttonCounter = 0;
		buttonWidth = uiScale * 80;
		buttonHeight = 80 * uiScale;
		buttonGap = 8 * uiScale;
		rowGap = uiScale * 40;

		startX = (screenWidth - levelColumns * (buttonWidth + buttonGap) + buttonGap) / 2;
		startY = (screenHeight - (levelRows-2) * (buttonHeight + rowGap) - rowGap) / 2;
		for (int i = 0; i < levelRows; i++) {
			for (int j = 0; j < levelColumns; j++) {
				levelIndex = levelColumns * i + j + 1;
				float x, y;

				x = j * (buttonWidth + buttonGap) + startX;
				y = i * (buttonHeight + rowGap) + startY;

				TextureRegion region = new TextureRegion(levelTexture, 
					levelTexture.getWidth() / 2, 0, levelTexture.getWidth() / 2, levelTexture.getHeight());
				downRegion = region;
				// Levels past bestLevel use the left half of the texture, take no clicks and show
				// no number.
				if (levelIndex>bestLevel){
					region = new TextureRegion(levelTexture, 0, 0, levelTexture.getWidth() / 2, levelTexture.getHeight());
				}
				upRegion = region;

				buttonImage = new Image(upRegion);
				buttonImage.setName(String.valueOf(buttonCounter));
				buttonImage.setWidth(buttonWidth);
				buttonImage.setHeight(buttonHeight);
				buttonImage.setX(x);
				buttonImage.setY(screenHeight - y);
				if (levelIndex>bestLevel){
					buttonImage.setTouchable(Touchable.disabled);
				}
				buttonImage.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y){
					currentText = event.getTarget().getName();
					if (soundOn){
						menuSound.play();
					}
					// The button's name is its 0-based position, so adding one gives the level
					// number.
					currentLevel = Integer.parseInt(currentText)+1;
					screen = "game";
					resetLevel();
				}});
				menuGroup.addActor(buttonImage);

				if (levelIndex<=bestLevel){
					tempLabel = new Label(""+ (buttonCounter+1), mainLabelStyle);
					tempLabel.setX(buttonImage.getX() + (buttonImage.getWidth() - tempLabel.getWidth()) / 2);
					tempLabel.setY(buttonImage.getY() + (buttonImage.getHeight() - tempLabel.getHeight()) / 2);
					tempLabel.setTouchable(Touchable.disabled);
					menuGroup.addActor(tempLabel);
				}

				//stars
				int bestStars = (Integer) levelScores.get(levelIndex-1);

				float starSize = 20*uiScale;
				float starGap = uiScale*4;
				starStartX = buttonImage.getX() + (buttonImage.getWidth() - 3 * (starSize+starGap) + starGap) / 2;
				for (int k = 0; k < 3; k++) {
					tempImage = new Image(starTexture);
					tempImage.setWidth(starSize);
					tempImage.setHeight(starSize);
					tempImage.setX(starStartX + k * (starSize + starGap));
					tempImage.setY(buttonImage.getY()-tempImage.getHeight()-uiScale*6);
					tempImage.setColor(0.3f, 0.3f, 0.3f, 1);
			     	menuGroup.addActor(tempImage);
				}
				for (int k = 0; k < bestStars; k++) {
					tempImage = new Image(starTexture);
					tempImage.setWidth(starSize);
					tempImage.setHeight(starSize);
					tempImage.setX(starStartX + k * (starSize + starGap));
					tempImage.setY(buttonImage.getY()-tempImage.getHeight()-uiScale*6);
					menuGroup.addActor(tempImage);
				}
				buttonCounter++;
			}
		}
	}
	
	/**
	 * Applies typed text as the new type: with exactly one selection it goes to selectedEntity,
	 * otherwise to every selected entity. setTextureForType runs first so setEntityType finds the
	 * matching picture.
	 */
	public void createTextListener(){
		textListener = new Input.TextInputListener() {			
			@Override
			public void input(String text){
				setTextureForType(text);
				if (countSelectedBodies()!=1){
					for (int i = 0; i < entities.size; i++) {
						currentEntity = (GameEntity) entities.get(i);
						if (currentEntity.alreadySelected){
							setEntityType(currentEntity, text);
						}
					}
				} else {
					setEntityType(selectedEntity, text);							
					updateInfoLabels(selectedEntity);
				}				
			}
			
			@Override
			public void canceled(){

			}
		};
	}

	/**
	 * A tap on a field opens the platform's text input prefilled with the field's text, and the
	 * answer replaces it; cancelling keeps the old text.
	 */
	public void addTextEditListener(final TextField field){
		field.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y){
				TextField target = (TextField) event.getTarget();
				editTextBackup = target.getText();
				currentText = "";
				input.getTextInput(new Input.TextInputListener() {
					@Override
					public void canceled() {}

					@Override
					public void input(String text) {
						field.setText(text);
					}
				}, currentText, field.getText(), "");
			}
		});
	}

	public void createWorld() {
		// The world of the previous game screen goes with it; one debug renderer serves them all.
		if (world!=null) world.dispose();
		listener = new BallContactListener();
	  	world = new World(gravity, allowSleep);
	  	world.setContactListener(listener);
	  	if (debugRenderer==null) debugRenderer = new Box2DDebugRenderer();
	  	BodyDef def = new BodyDef();
	  	// A default BodyDef is static, and the body gets no fixture, so it only serves as a joint
	  	// anchor.
	  	groundBody = world.createBody(def);
	}

	/**
	 * Order matters: the world exists before borders and level bodies are added, the pause button
	 * before the sound button, and resetRoundState runs last so levelFresh marks the freshly
	 * loaded layout.
	 */
	public void buildGameScreen(){
		hudGroup.setVisible(!editorMode);
		editorGroup.setVisible(editorMode);

		prismaticJoints.clear();
		otherJoints.clear();

		createBackgroundImage();

		// The editor builds no world; it only gets the rubber-band selection box.
		if (!editorMode){
	  		createWorld();
		} else {
			createSelectionBox();
		}

		createBorders();

		loadLevelBodies();

		createCaptureButton();
		createRestartButton();
		createPauseButton();
		createSoundButton();
		createHUD();

		resetRoundState();
	}

	public void addBackground(Texture texture) {
		backgroundActor = new Image(texture);
		backgroundActor.setWidth(screenWidth);
		backgroundActor.setHeight(screenHeight);

		backgroundActor.setX(0);
		backgroundActor.setY(0);

		backgroundGroup.addActor(backgroundActor);
	}

	public void createBackgroundImage(){
		//one background per five levels
	  	backgroundIndex = (currentLevel-1)/5 + 1;
		// One background per five levels: levels 1 to 5 use bg/1.jpg, level 6 uses bg/2.jpg. The
		// previous screen's background goes with it.
		if (bgTexture!=null) bgTexture.dispose();
		bgTexture = loadTexture("bg/"+backgroundIndex+".jpg");
	  	tempImage = new Image(bgTexture);
		tempImage.setWidth(screenWidth);
		tempImage.setHeight(screenHeight);
	  	tempImage.setX(0);
		tempImage.setY(0);

		backgroundGroup.addActor(tempImage);
	}

	/**
	 * Six labels in a row 210 design pixels apart along the bottom edge; all but the name label
	 * ignore touches.
	 */
	public void createEditorLabels(){
		float leftX = uiScale*210;
		Touchable touchState = Touchable.disabled;

		nameLabel = new Label( " ", smallLabelStyle);
		nameLabel.setX(uiScale*8); 
		nameLabel.setY(uiScale*4); 
		editorGroup.addActor(nameLabel);

		widthLabel = new Label( "W: ", smallLabelStyle);
		widthLabel.setX(nameLabel.getX()+leftX); 
		widthLabel.setY(nameLabel.getY()); 
		widthLabel.setTouchable(touchState);
		editorGroup.addActor(widthLabel);

		heightLabel = new Label( "H: ", smallLabelStyle);
		heightLabel.setX(widthLabel.getX()+leftX); 
		heightLabel.setY(widthLabel.getY()); 
		heightLabel.setTouchable(touchState);
		editorGroup.addActor(heightLabel);

		posXLabel = new Label( "X: ", smallLabelStyle);
		posXLabel.setX(widthLabel.getX()+2*leftX); 
		posXLabel.setY(widthLabel.getY()); 
		posXLabel.setTouchable(touchState);
		editorGroup.addActor(posXLabel);

		posYLabel = new Label( "Y: ", smallLabelStyle);
		posYLabel.setX(widthLabel.getX()+3*leftX); 
		posYLabel.setY(widthLabel.getY()); 
		posYLabel.setTouchable(touchState);
		editorGroup.addActor(posYLabel);

		angleLabel = new Label( "A: ", smallLabelStyle);
		angleLabel.setX(widthLabel.getX()+leftX*4); 
		angleLabel.setY(widthLabel.getY()); 
		angleLabel.setTouchable(touchState);
		editorGroup.addActor(angleLabel);
	}

	/**
	 * Without a saved language the default is Russian, or English when the listener or the native
	 * hooks are on. Play starts at the best unlocked level, which is 1 on a first run.
	 */
	public void loadPreferences(){
		 //load preferences
		if (preferences.contains("lang")){
			language = preferences.getString("lang");
		} else {
			language = "ru";
			if (levelListenerOn || pokiEnabled){
				language = "en";
			}
		}

		bestLevel = preferences.contains("level") ? preferences.getInteger("level") : 1;
		currentLevel = bestLevel;

		loadScores();
	}

	/**
	 * Ten rows starting 4.5 line heights above the middle, one line lower each; the name column
	 * shows playerText rather than the stored player name.
	 */
	public void showScoresScreen() {
		for(int j = 0; j < scoreEntries.size; j++){
			currentEntity = (GameEntity) scoreEntries.get(j);

			tempLabel = new Label(Integer.toString(j + 1) + ".", scoresLabelStyle);
			tempLabel.setX(uiScale*320);
			tempLabel.setY((screenHeight + smallFont.getLineHeight() * 9) / 2 - smallFont.getLineHeight() * j);
			tempLabel.setTouchable(Touchable.disabled);
			menuGroup.addActor(tempLabel);

			tempLabel = new Label(playerText, scoresLabelStyle);
			tempLabel.setX(uiScale*440);
			tempLabel.setY((screenHeight + smallFont.getLineHeight() * 9) / 2 - smallFont.getLineHeight() * j);
			tempLabel.setTouchable(Touchable.disabled);
			menuGroup.addActor(tempLabel);

			tempLabel = new Label(currentEntity.risk, scoresLabelStyle);
			tempLabel.setX(uiScale*640);
			tempLabel.setY((screenHeight + smallFont.getLineHeight() * 9) / 2 - smallFont.getLineHeight() * j);
			tempLabel.setTouchable(Touchable.disabled);
			menuGroup.addActor(tempLabel);
		}
	}

	/**
	 * Preferences returns 0 for missing keys, so a first run shows no scores and no stars. Both
	 * lists are appended to, and totalScore sums the stars of all levels.
	 */
	public void loadScores(){
		for (int i = 0; i < 10; i++) { // load the high scores
			currentEntity = new GameEntity();
			currentEntity.time = preferences.getInteger("scores" + (i + 1));
			currentEntity.idText = Integer.toString(i+1);
			currentEntity.playerText = preferences.getString("player" + (i + 1));
			currentEntity.risk = Integer.toString(currentEntity.time);
			scoreEntries.add(currentEntity);
		}

		for (int i = 0; i < maxLevel; i++) { // load the stars of each level
			levelScores.add(preferences.getInteger("scoresLevel" + (i + 1)));
		}

		totalScore = 0;
		for (int i = 0; i < maxLevel; i++) {
			totalScore += (Integer) levelScores.get(i);
		}
	}
	
	/**
	 * infoY is half the block's height, which centers the block of help lines; each line sits one
	 * line height below the previous one.
	 */
	public void showInfoScreen() {
		for (int j = 0; j<helpLines.size; j++) {
			infoY = (int)(helpLines.size*smallFont.getLineHeight()/2);
			tempLabel = new Label((CharSequence) helpLines.get(j), scoresLabelStyle);
			tempLabel.setX((screenWidth - tempLabel.getWidth()) / 2);
			tempLabel.setY(infoY+(screenHeight - tempLabel.getHeight() - j *
				smallFont.getLineHeight() * 2) / 2);
			tempLabel.setTouchable(Touchable.disabled);
			menuGroup.addActor(tempLabel);
		}
	}

	/**
	 * Draws in screen pixels with the shape renderer's default projection, a line every gridStep
	 * times 10 pixels; blending is switched on only for the 30 percent white lines.
	 */
	public void drawGrid(){
		if (gridVisible) {
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			
			Gdx.gl20.glLineWidth(1);
			int xStep = gridStep*10;
			int yStep = gridStep*10;
			
			shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
			shapeRenderer.setColor(new Color(1, 1, 1, 0.3f));
			
			for (int x = 0; x < screenWidth; x+=xStep) {
				shapeRenderer.line(x, 0, x, screenHeight);
			}

			for (int y = 0; y < screenHeight; y+=yStep) {
				shapeRenderer.line(0, y, screenWidth, y);
			}
			
			shapeRenderer.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
		}
	}

	/**
	 * Builds a centered panel with one field per property: size in pixels, position as the actor's
	 * bottom-left corner in pixels, angle in degrees and five parameters. dialogOpen blocks editor
	 * keys and pointer editing until YES or NO closes it.
	 */
	public void showPropertyEditor(){
		float textFieldWidth;
		float textFieldHeight;

		if (selectedEntity!=null){
			dialogOpen=true;
			editorPanel.clear();

			textFieldWidth = 220*uiScale;
			textFieldHeight = uiScale*32;

			tempImage = new Image(createColorTexture(Color.GRAY));
			tempImage.setWidth(uiScale*360);
			tempImage.setHeight(uiScale*490);
			tempImage.setX((screenWidth-tempImage.getWidth()) / 2);
			tempImage.setY((screenHeight-tempImage.getHeight()) / 2);
			editorPanel.addActor(tempImage);

			tempLabel = new Label( "Name: ", smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY()+tempImage.getHeight()
			- (tempLabel.getHeight()+uiScale*12) * 1);
			editorPanel.addActor(tempLabel);

			nameField = new TextField(selectedEntity.type, skin);
			nameField.setWidth(textFieldWidth);
			nameField.setHeight(textFieldHeight);
			nameField.setX(tempImage.getX()+tempImage.getWidth()-nameField.getWidth()-uiScale*12);
			nameField.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(nameField);
			editorPanel.addActor(nameField);

			tempLabel = new Label( "Width:", smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY()+tempImage.getHeight()
			- (tempLabel.getHeight()+uiScale*12) * 2);
			editorPanel.addActor(tempLabel);

			widthField = new TextField(""+(int) (selectedEntity.width * pixelsPerMeter), skin);
			widthField.setWidth(textFieldWidth);
			widthField.setHeight(textFieldHeight);
			widthField.setX(tempImage.getX()+tempImage.getWidth()-widthField.getWidth()-uiScale*12);
			widthField.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(widthField);
			editorPanel.addActor(widthField);

			tempLabel = new Label( "Height:", smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY()+tempImage.getHeight()
			  - (tempLabel.getHeight()+uiScale*12) * 3);
			editorPanel.addActor(tempLabel);

			heightField = new TextField(""+(int) (selectedEntity.height * pixelsPerMeter), skin);
			heightField.setWidth(textFieldWidth);
			heightField.setHeight(textFieldHeight);
			heightField.setX(tempImage.getX()+tempImage.getWidth()-heightField.getWidth()-uiScale*12);
			heightField.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(heightField);
			editorPanel.addActor(heightField);

			tempLabel = new Label( "Pos X:", smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY()+tempImage.getHeight() - (tempLabel.getHeight()+uiScale*12) * 4);
			editorPanel.addActor(tempLabel);

			posXField = new TextField(""+(int) (selectedEntity.actor.getX() * pixelsPerMeter), skin);
			posXField.setWidth(textFieldWidth);
			posXField.setHeight(textFieldHeight);
			posXField.setX(tempImage.getX()+tempImage.getWidth()-posXField.getWidth()-uiScale*12);
			posXField.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(posXField);
			editorPanel.addActor(posXField);

			tempLabel = new Label( "Pos Y:", smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY() + tempImage.getHeight() - (tempLabel.getHeight()+uiScale*12) * 5);
			editorPanel.addActor(tempLabel);

			posYField = new TextField(""+(int) (selectedEntity.actor.getY() * pixelsPerMeter), skin);
			posYField.setWidth(textFieldWidth);
			posYField.setHeight(textFieldHeight);
			posYField.setX(tempImage.getX()+tempImage.getWidth()-posYField.getWidth()-uiScale*12);
			posYField.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(posYField);
			editorPanel.addActor(posYField);

			tempLabel = new Label( "Angle:", smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY()+tempImage.getHeight()
			  - (tempLabel.getHeight()+uiScale*12) * 6);
			editorPanel.addActor(tempLabel);

			angleField = new TextField(""+(int) selectedEntity.angle, skin);
			angleField.setWidth(textFieldWidth);
			angleField.setHeight(textFieldHeight);
			angleField.setX(tempImage.getX()+tempImage.getWidth()-angleField.getWidth()-uiScale*12);
			angleField.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(angleField);
			editorPanel.addActor(angleField);

			// The label depends on the type: kinematic bodies use the first two parameters as
			// velocity, motorized joints as speed and torque or force, and a later match overrides
			// an earlier one.
			currentText = "Param 1:";
			if (selectedEntity.shape.equals("k"))
				currentText = "Speed X:";
			if (selectedEntity.type.contains("BoltM"))
				currentText = "Speed:";
			if (selectedEntity.type.contains("JointRevM"))
				currentText = "Speed:";
			if (selectedEntity.type.contains("JointPrismM"))
				currentText = "Speed:";

			tempLabel = new Label( currentText, smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY()+tempImage.getHeight()
			  - (tempLabel.getHeight()+uiScale*12) * 7);
			editorPanel.addActor(tempLabel);

			param1Field = new TextField(""+ selectedEntity.param1, skin);
			param1Field.setWidth(textFieldWidth);
			param1Field.setHeight(textFieldHeight);
			param1Field.setX(tempImage.getX()+tempImage.getWidth()-param1Field.getWidth()-uiScale*12);
			param1Field.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(param1Field);
			editorPanel.addActor(param1Field);

			currentText = "Param 2:";
			if (selectedEntity.shape.equals("k"))
				currentText = "Speed Y:";
			if (selectedEntity.type.contains("BoltM"))
				currentText = "Torque:";
			if (selectedEntity.type.contains("JointRevM"))
				currentText = "Torque:";
			if (selectedEntity.type.contains("JointPrismM"))
				currentText = "Force:";

			tempLabel = new Label(currentText, smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY()+tempImage.getHeight()
				- (tempLabel.getHeight()+uiScale*12) * 8);
			editorPanel.addActor(tempLabel);

			param2Field = new TextField(""+ selectedEntity.param2, skin);
			param2Field.setWidth(textFieldWidth);
			param2Field.setHeight(textFieldHeight);
			param2Field.setX(tempImage.getX()+tempImage.getWidth()-param2Field.getWidth()-uiScale*12);
			param2Field.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(param2Field);
			editorPanel.addActor(param2Field);

			currentText = "Param 3:";
			if (selectedEntity.type.contains("JointPrismM"))
				currentText = "Lower:";

			tempLabel = new Label(currentText, smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY()+tempImage.getHeight()
			  - (tempLabel.getHeight()+uiScale*12) * 9);
			editorPanel.addActor(tempLabel);

			param3Field = new TextField(""+ selectedEntity.param3, skin);
			param3Field.setWidth(textFieldWidth);
			param3Field.setHeight(textFieldHeight);
			param3Field.setX(tempImage.getX()+tempImage.getWidth()-param3Field.getWidth()-uiScale*12);
			param3Field.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(param3Field);
			editorPanel.addActor(param3Field);

			currentText = "Param 4:";
			if (selectedEntity.type.contains("JointPrismM"))
				currentText = "Upper:";

			tempLabel = new Label(currentText, smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY()+tempImage.getHeight()
			  - (tempLabel.getHeight()+uiScale*12) * 10);
			editorPanel.addActor(tempLabel);

			param4Field = new TextField(""+ selectedEntity.param4, skin);
			param4Field.setWidth(textFieldWidth);
			param4Field.setHeight(textFieldHeight);
			param4Field.setX(tempImage.getX()+tempImage.getWidth()-param4Field.getWidth()-uiScale*12);
			param4Field.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(param4Field);
			editorPanel.addActor(param4Field);

			currentText = "Param 5:";

			tempLabel = new Label(currentText, smallLabelStyle);
			tempLabel.setX(tempImage.getX()+uiScale*16);
			tempLabel.setY(tempImage.getY()+tempImage.getHeight()
			  - (tempLabel.getHeight()+uiScale*12) * 11);
			editorPanel.addActor(tempLabel);

			param5Field = new TextField(""+ selectedEntity.param5, skin);
			param5Field.setWidth(textFieldWidth);
			param5Field.setHeight(textFieldHeight);
			param5Field.setX(tempImage.getX()+tempImage.getWidth()-param5Field.getWidth()-uiScale*12);
			param5Field.setY(tempLabel.getY()-uiScale*6);
			addTextEditListener(param5Field);
			editorPanel.addActor(param5Field);

			typeSelect = new SelectBox<>(skin);
			typeSelect.setWidth(textFieldWidth);
			typeSelect.setHeight(textFieldHeight);
			typeSelect.setX(tempImage.getX()+tempImage.getWidth()-typeSelect.getWidth()-uiScale*12);
			typeSelect.setY(tempImage.getY()+tempImage.getHeight()
			  - (tempLabel.getHeight()+uiScale*12) * 12.2f);
			typeSelect.setItems("static", "dynamic", "kinematic");
			if (selectedEntity.shape.equals("s"))
				typeSelect.setSelectedIndex(0);
			if (selectedEntity.shape.equals("d"))
				typeSelect.setSelectedIndex(1);
			if (selectedEntity.shape.equals("k"))
				typeSelect.setSelectedIndex(2);
			// Joint markers and images get no body-type choice.
			if (!selectedEntity.type.contains("Joint") && !selectedEntity.type.contains("Image"))
				editorPanel.addActor(typeSelect);

			Actor buttonImage = new TextButton("YES", skin);
			buttonImage.setWidth(uiScale*64);
			buttonImage.setHeight(uiScale*32);
			buttonImage.setX(tempImage.getX()+tempImage.getWidth()/2-buttonImage.getWidth()-uiScale*8);
			buttonImage.setY(tempImage.getY()+uiScale*12);

			buttonImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y){
				currentText = event.getTarget().getName();
				// A name of no known type keeps the panel open and changes nothing.
				setTextureForType(nameField.getText());
				if (bodyTexture==null) return;
				// With several selected, only the type and picture change and every other field is
				// ignored.
				if (countSelectedBodies() != 1){
					for (int i = 0; i < entities.size; i++) {
						currentEntity = (GameEntity) entities.get(i);

						if (currentEntity.alreadySelected) {
							currentEntity.type = nameField.getText();
							setTextureForType(currentEntity.type);
							colorJointBody(currentEntity);
							currentEntity.actor.setDrawable(new TextureRegionDrawable(bodyTexture));
							refreshBody(currentEntity);
							snapshotLevel();
							updateInfoLabels(currentEntity);
						}
					}
				} else {
					// A field that is not a number keeps the panel open and changes nothing.
					try {
						for (TextField field : new TextField[] {widthField, heightField, posXField, posYField, angleField,
								param1Field, param2Field, param3Field, param4Field, param5Field})
							Float.parseFloat(field.getText());
					} catch (NumberFormatException e) {
						return;
					}
					selectedEntity.type = nameField.getText();

					selectedEntity.shape = "s";

					selectedEntity.width = Float.parseFloat(widthField.getText()) / pixelsPerMeter;
					selectedEntity.height = Float.parseFloat(heightField.getText()) / pixelsPerMeter;
					// The panel shows the bottom-left corner, so half the size is added to get the
					// center: position 100 with width 40 gives 5 + 1 = 6 m.
					selectedEntity.x = Float.parseFloat(posXField.getText()) / pixelsPerMeter + selectedEntity.width/2;
					selectedEntity.y = Float.parseFloat(posYField.getText()) / pixelsPerMeter + selectedEntity.height/2;
					selectedEntity.angle = Float.parseFloat(angleField.getText());

					selectedEntity.param1 = Float.parseFloat(param1Field.getText());
					selectedEntity.param2 = Float.parseFloat(param2Field.getText());
					selectedEntity.param3 = Float.parseFloat(param3Field.getText());
					selectedEntity.param4 = Float.parseFloat(param4Field.getText());
					selectedEntity.param5 = Float.parseFloat(param5Field.getText());

					if (typeSelect.getSelectedIndex()==0)
						selectedEntity.shape = "s";
					if (typeSelect.getSelectedIndex()==1)
						selectedEntity.shape = "d";
					if (typeSelect.getSelectedIndex()==2)
						selectedEntity.shape = "k";

					selectedEntity.actor.setWidth(selectedEntity.width);
					selectedEntity.actor.setHeight(selectedEntity.height);
					selectedEntity.actor.setX(selectedEntity.x-selectedEntity.width/2);
					selectedEntity.actor.setY(selectedEntity.y-selectedEntity.height/2);
					selectedEntity.actor.setRotation(selectedEntity.angle);
					setTextureForType(selectedEntity.type);
					colorJointBody(selectedEntity);
					selectedEntity.actor.setDrawable(new TextureRegionDrawable(bodyTexture));

					refreshBody(selectedEntity);

					snapshotLevel();
					updateInfoLabels(selectedEntity);
				}
				editorPanel.clear();
				editorPanel.setVisible(false);
				dialogOpen = false;
			}});
			editorPanel.addActor(buttonImage);

			// Closes without applying anything and also clears paused.
			buttonImage = new TextButton("NO", skin);
			buttonImage.setWidth(uiScale*64);
			buttonImage.setHeight(uiScale*32);
			buttonImage.setX(tempImage.getX()+tempImage.getWidth()/2+uiScale*8);
			buttonImage.setY(tempImage.getY()+uiScale*12);
			buttonImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y){
				currentText = event.getTarget().getName();
				editorPanel.clear();
				editorPanel.setVisible(false);
				paused = false;
				dialogOpen = false;
				}});
			editorPanel.addActor(buttonImage);
		}
	}

	/**
	 * A win moves on to the next level, or to the menu after the last one; a loss replays the same
	 * level through resetLevel.
	 */
	public void closeResultDialog(){
		dialogOpen = false;
		paused = false;
		menuGroup.removeActor(resultGroup);
		if (resultType.equals("win")){
			if (currentLevel<maxLevel){
				currentLevel++;
				saveProgress(); 
			} else screen = "menu";
		}

		// The next level hides the banner; the menu after the last level shows it.
		if (levelListenerOn)
		   levelListener.setAdVisible(screen.equals("menu"));

		resetLevel();
	}

	/**
	 * Two sources: after a rebuild that follows resetRoundState (the editor toggle), play mode
	 * turns the current entities into level data and the editor reuses the last data; otherwise
	 * the row list comes from the level sets.
	 */
	public void loadLevelBodies(){
		if(!levelFresh){
			entities.clear();
		}

		//20 levels per level set
		levelInPage = currentLevel - (currentLevel-1)/20*20;

		if (levelFresh){
			if (!editorMode){
			   storeLevelData();
			} else entities.clear();
		} else {
			if (currentLevel>0 && currentLevel<=20) {
				levelData = levelSetA.levels[levelInPage-1];
			}
			if (currentLevel>20 && currentLevel<=40) {
				levelData = levelSetB.levels[levelInPage-1];
			}
			if (currentLevel>40 && currentLevel<=60) {
				levelData = levelSetC.levels[levelInPage-1];
			}
		}

		// First pass: ordinary bodies and images, so the second pass can find them under bolts and
		// joint markers.
		for (int i = 0; i<levelData.length; i++) {
			String type = levelData[i][0];
			String shape = levelData[i][1];
			// Design pixels become screen pixels here; addBody later turns them into meters.
			float x = Float.parseFloat(levelData[i][2])/scaleX;
			float y = Float.parseFloat(levelData[i][3])/scaleY;
			float width = Float.parseFloat(levelData[i][4])/scaleX;
			float height = Float.parseFloat(levelData[i][5])/scaleY;
			float angle = Float.parseFloat(levelData[i][6]);
			float param1 = 0;
			if (levelData[i].length>7) param1 = Float.parseFloat(levelData[i][7]);
			float param2 = 0;
			if (levelData[i].length>8) param2 = Float.parseFloat(levelData[i][8]);
			float param3 = 0;
			if (levelData[i].length>9) param3 = Float.parseFloat(levelData[i][9]);
			float param4 = 0;
			if (levelData[i].length>10) param4 = Float.parseFloat(levelData[i][10]);
			float param5 = 0;
			if (levelData[i].length>11) param5 = Float.parseFloat(levelData[i][11]);

			if (!type.contains("Bolt") && !type.contains("Joint")) {
				if (type.contains("Image")) {
					addImageEntity(type, x, y, width, height, angle);
				} else {
					addBody(type, shape, x, y, width, height, angle, param1, param2, param3, param4, param5);
				}
			}
		}

		//2nd round for bolts and joints:
		for (int i = 0; i<levelData.length; i++) {
			String type = levelData[i][0];
			float x = Float.parseFloat(levelData[i][2])/scaleX;
			float y = Float.parseFloat(levelData[i][3])/scaleY;
			float width = Float.parseFloat(levelData[i][4])/scaleX;
			float height = Float.parseFloat(levelData[i][5])/scaleY;
			float angle = Float.parseFloat(levelData[i][6]);
			float param1 = 0;
			if (levelData[i].length>7) param1 = Float.parseFloat(levelData[i][7]);
			float param2 = 0;
			if (levelData[i].length>8) param2 = Float.parseFloat(levelData[i][8]);
			float param3 = 0;
			if (levelData[i].length>9) param3 = Float.parseFloat(levelData[i][9]);
			float param4 = 0;
			if (levelData[i].length>10) param4 = Float.parseFloat(levelData[i][10]);
			float param5 = 0;
			if (levelData[i].length>11) param5 = Float.parseFloat(levelData[i][11]);

			if (type.contains("Bolt")) {
				// Bolts and joint markers are always added as static markers, whatever shape code
				// the row holds; addBody leaves the marker in currentEntity for the joint builders
				// below.
				addBodyAndReindex(type, x, y, width, height, angle, param1, param2, param3, param4, param5);
			}

			if (type.contains("Joint")) {
				addBodyAndReindex(type, x, y, width, height, angle, param1, param2, param3, param4, param5);
			}

			// Joints are built only in play mode, from the bodies found under each marker.
			if (!editorMode){
				if (type.contains("Bolt")) {
					createRevoluteJoint(currentEntity, x, y, width, height, angle, param1, param2, param3, param4, param5);
				}

				if (type.contains("JointRev")) {
					createRevoluteJoint(currentEntity, x, y, width, height, angle, param1, param2, param3, param4, param5);
				}

				if (type.contains("JointWeld")) {
					createWeldJoint(currentEntity, x, y, width, height, angle, param1, param2, param3, param4, param5);
				}

				if (type.contains("JointDist")) {
					createDistanceJoint(currentEntity, x, y, width, height, angle, param1, param2, param3, param4, param5);
				}

				if (type.contains("JointGear")) {
					createGearJoint(currentEntity, x, y, width, height, angle, param1, param2, param3, param4, param5);
				}

				if (type.contains("JointPrism")) {
					createPrismaticJoint(currentEntity, x, y, width, height, angle, param1, param2, param3, param4, param5);
				}
			}
		}
		// In the editor the filter colors are applied and the first snapshot records the level as
		// loaded.
		if (editorMode){
			updateEditModeColors();

			snapshotLevel();
		}
	}

	/**
	 * Stores size and position as given, in screen pixels, unlike addBody which converts to
	 * meters; no physics body is made.
	 */
	public void addImageEntity(String type, float x, float y, float width, float height, float angle){
		currentEntity = new GameEntity();
		currentEntity.index = entities.size;
		currentEntity.type = type;
		currentEntity.width=width;
		currentEntity.height=height;
		currentEntity.x=x;
		currentEntity.y=y;
		currentEntity.angle=angle;
		if (currentEntity.actor!=null) {
			currentEntity.actor.setSize(width,height);
			currentEntity.actor.setOrigin(currentEntity.width/2,currentEntity.height/2);
			currentEntity.actor.setPosition(currentEntity.x-currentEntity.width/2, currentEntity.y-currentEntity.height/2);
			currentEntity.actor.setRotation(angle);

			menuGroup.addActor(currentEntity.actor);
		}
		entities.add(currentEntity);
	}

	public void addBodyAndReindex(String type, float x, float y, float width, float height, float angle, float p1, float p2, float p3, float p4, float p5){
		addBody(type, "s", x, y, width, height, angle, p1, p2, p3, p4, p5);
		reindexBodies(entities);
	}

	//keeps the current bodies as level data, in design pixels
	public void storeLevelData(){
		levelData = new String[entities.size][12];
		for (int i = 0; i < entities.size; i++) {
			currentEntity = (GameEntity) entities.get(i);
			levelData[i][0] = currentEntity.type;
			levelData[i][1] = currentEntity.shape;

			levelData[i][2] = Float.toString(currentEntity.x *= scaleX * pixelsPerMeter);
			levelData[i][3] = Float.toString(currentEntity.y *= scaleY * pixelsPerMeter);
			levelData[i][4] = Float.toString(currentEntity.width *= scaleX * pixelsPerMeter);
			levelData[i][5] = Float.toString(currentEntity.height *= scaleY * pixelsPerMeter);
			levelData[i][6] = Float.toString(currentEntity.angle);
			levelData[i][7] = Float.toString(currentEntity.param1);
			levelData[i][8] = Float.toString(currentEntity.param2);
			levelData[i][9] = Float.toString(currentEntity.param3);
			levelData[i][10] = Float.toString(currentEntity.param4);
			levelData[i][11] = Float.toString(currentEntity.param5);
		}

		entities.clear();
	}

	/**
	 * Writes every non-border entity as a quoted array row, positions and sizes cut to whole
	 * design pixels, in the form the level sets use; borders are left out because createBorders
	 * adds them for every level.
	 */
	public void exportLevelText(){
		currentText = "\n";
		//0 type - 1 shape - 2x - 3y - 4width - 5height - 6angle
		for (int i = 0; i < entities.size; i++) {
			currentEntity = (GameEntity) entities.get(i);

			if (!currentEntity.type.equals("border")){
				currentText = currentText + "{ ";
				currentText = currentText + "\"" + currentEntity.type  +"\", ";
				currentText = currentText + "\"" + currentEntity.shape +"\", ";

				currentText = currentText + "\"" + (int) (currentEntity.x * scaleX * pixelsPerMeter) +"\", ";
				currentText = currentText + "\"" + (int) (currentEntity.y * scaleY * pixelsPerMeter) +"\", ";
				currentText = currentText + "\"" + (int) (currentEntity.width * scaleX * pixelsPerMeter) +"\", ";
				currentText = currentText + "\"" + (int) (currentEntity.height * scaleY * pixelsPerMeter) +"\", ";

				currentText = currentText + "\"" + currentEntity.angle +"\", ";

				currentText = currentText + "\"" + currentEntity.param1 +"\", ";
				currentText = currentText + "\"" + currentEntity.param2 +"\", ";
				currentText = currentText + "\"" + currentEntity.param3 +"\", ";
				currentText = currentText + "\"" + currentEntity.param4 +"\", ";
				currentText = currentText + "\"" + currentEntity.param5 +"\", ";

				currentText = currentText + "},\n";
			}
		}

		logMessage(currentText);
	}
			
	/**
	 * Needs exactly two bodies under the marker; anchoring at both centers makes the current
	 * distance the joint's length, and collideConnected lets the linked bodies still collide with
	 * each other.
	 */
	public void createDistanceJoint(GameEntity joint, float xPos, float yPos, float width, float height,
				float angle, float param1, float param2, float param3, float param4, float param5){
		distanceBodies = findBodiesInArea(xPos, yPos, width, height);

		if (distanceBodies.size==2){
			distanceJointDef = new DistanceJointDef();
			distanceJointDef.initialize((Body) distanceBodies.get(0), (Body) distanceBodies.get(1),
					((Body) distanceBodies.get(0)).getWorldCenter(), ((Body) distanceBodies.get(1)).getWorldCenter());

			distanceJointDef.collideConnected = true;
			distanceJoint = (DistanceJoint) world.createJoint(distanceJointDef);
		}
	}

	/**
	 * Needs exactly two bodies: each is pinned to the ground at its center by a revolute joint,
	 * and the gear joint then couples their rotations one to one.
	 */
	public void createGearJoint(GameEntity joint, float xPos, float yPos, float width, float height,
		float angle, float param1, float param2, float param3, float param4, float param5){
		gearBodies = findBodiesInArea(xPos, yPos, width, height);

		if (gearBodies.size == 2){
			revoluteDef = new RevoluteJointDef();
			revoluteDef.initialize(groundBody, (Body) gearBodies.get(0), ((Body) gearBodies.get(0)).getWorldCenter());
			RevoluteJoint link = (RevoluteJoint) world.createJoint(revoluteDef);

			revoluteDef.initialize(groundBody, (Body) gearBodies.get(1), ((Body) gearBodies.get(1)).getWorldCenter());
			RevoluteJoint link2 = (RevoluteJoint) world.createJoint(revoluteDef);

			GearJointDef gearJointDef = new GearJointDef();
			gearJointDef.bodyA = (Body) gearBodies.get(0);
			gearJointDef.bodyB = (Body) gearBodies.get(1);
			gearJointDef.joint1 = link;
			gearJointDef.joint2 = link2;
			gearJointDef.ratio = 1;

			gearJoint = (GearJoint) world.createJoint(gearJointDef);
		}
	}

	/**
	 * Needs exactly one body, which slides along an axis chosen from the type; later tests
	 * override earlier ones, so "JointPrismMLU" first matches "JointPrismML" for (-1, 0) and then
	 * "JointPrismMLU" for (-1, 1).
	 */
	public void createPrismaticJoint(GameEntity joint, float xPos, float yPos, float width, float height,
				float angle, float param1, float param2, float param3, float param4, float param5){
		 	Vector2 direction = new Vector2();
			prismaticBodies = findBodiesInArea(xPos, yPos, width, height);

			if (prismaticBodies.size==1){
					prismaticDef = new PrismaticJointDef();

					if (joint.type.contains("JointPrismXL") || joint.type.contains("JointPrismML"))
						direction = new Vector2(-1, 0);
					if (joint.type.contains("JointPrismXR") || joint.type.contains("JointPrismMR"))
						direction = new Vector2(1, 0);

					if (joint.type.contains("JointPrismYU") || joint.type.contains("JointPrismMU"))
						direction = new Vector2(0, 1);
					if (joint.type.contains("JointPrismYD") || joint.type.contains("JointPrismMD"))
						direction = new Vector2(0, -1);

					if (joint.type.contains("JointPrismLU") || joint.type.contains("JointPrismMLU"))
						direction = new Vector2(-1, 1);
					if (joint.type.contains("JointPrismRU") || joint.type.contains("JointPrismMRU"))
						direction = new Vector2(1, 1);

					if (joint.type.contains("JointPrismLD") || joint.type.contains("JointPrismMLD"))
						direction = new Vector2(-1, -1);
					if (joint.type.contains("JointPrismRD") || joint.type.contains("JointPrismMRD"))
						direction = new Vector2(1, -1);

					prismaticDef.initialize(groundBody, (Body) prismaticBodies.get(0), ((Body) prismaticBodies.get(0)).getWorldCenter(), direction);

					// Motorized variants read speed, force and travel limits from the parameters,
					// scaled by uiScale.
					if (joint.type.contains("JointPrismM")){
						prismaticDef.motorSpeed = param1*uiScale;
						prismaticDef.maxMotorForce = param2*uiScale;
						prismaticDef.lowerTranslation = param3*uiScale;
						prismaticDef.upperTranslation = param4*uiScale;
						prismaticDef.enableMotor = true;
						prismaticDef.enableLimit = true;
					}

					prismaticJoint = (PrismaticJoint) world.createJoint(prismaticDef);
					prismaticJoints.add(prismaticJoint);
			}
	}

	/**
	 * One body under the marker is pinned to the ground, two are pinned together, and with more
	 * the second and third found are used. The pivot is the marker's center, converted from pixels
	 * to meters.
	 */
	public void createRevoluteJoint(GameEntity joint, float xPos, float yPos, float width, float height,
					float angle, float param1, float param2, float param3, float param4, float param5){
		jointCreated = false;
		revoluteBodies = findBodiesInArea(xPos, yPos, width, height);

		if (revoluteBodies.size>0){
			revoluteDef = new RevoluteJointDef();

			if (revoluteBodies.size==1){
				revoluteDef.initialize((Body) revoluteBodies.get(0),
							groundBody, new Vector2(xPos/pixelsPerMeter, yPos/pixelsPerMeter));
			} else if (revoluteBodies.size==2){
				revoluteDef.initialize((Body) revoluteBodies.get(0), (Body) revoluteBodies.get(1),
					new Vector2(xPos/pixelsPerMeter, yPos/pixelsPerMeter));
			} else if (revoluteBodies.size>2){
				revoluteDef.initialize((Body) revoluteBodies.get(1), (Body) revoluteBodies.get(2),
					new Vector2(xPos/pixelsPerMeter, yPos/pixelsPerMeter));
			}

			// Motorized bolts and revolute markers take speed and torque from param1 and param2,
			// scaled by uiScale.
			if (joint.type.contains("BoltM") || joint.type.contains("JointRevM")){
				revoluteDef.motorSpeed = param1*uiScale;
				revoluteDef.maxMotorTorque = param2*uiScale;
				revoluteDef.lowerAngle = param3*radToDeg;
				revoluteDef.upperAngle = param4*radToDeg;
				revoluteDef.enableMotor = true;
			}

			if (revoluteDef.bodyA !=null && revoluteDef.bodyB!=null){
				revoluteJoint = (RevoluteJoint) world.createJoint(revoluteDef);
			}

			joint.joint = revoluteJoint;
		}
	}

	/**
	 * One body is welded to the ground at the marker's center; two or more weld the first two
	 * found at the first body's center.
	 */
	public void createWeldJoint(GameEntity joint, float xPos, float yPos, float width, float height,
				float angle, float param1, float param2, float param3, float param4, float param5){
			weldBodies = findBodiesInArea(xPos, yPos, width, height);

			if (weldBodies.size==1){
				weldDef = new WeldJointDef();
				weldDef.initialize(groundBody, (Body) weldBodies.get(0), new Vector2(xPos/pixelsPerMeter, yPos/pixelsPerMeter));
				weldJoint = (WeldJoint) world.createJoint(weldDef);
			}
			if (weldBodies.size==2){
				weldDef = new WeldJointDef();
				weldDef.initialize((Body) weldBodies.get(0), (Body) weldBodies.get(1), ((Body) weldBodies.get(0)).getWorldCenter());
				weldJoint = (WeldJoint) world.createJoint(weldDef);
			}

			if (weldBodies.size>2){
				weldDef = new WeldJointDef();
				weldDef.initialize((Body) weldBodies.get(0), (Body) weldBodies.get(1), ((Body) weldBodies.get(0)).getWorldCenter());
				weldJoint = (WeldJoint) world.createJoint(weldDef);
			}
	}

	/**
	 * The world advances only while unpaused, but actors are synced every frame. Non-static
	 * entities copy position and angle from their bodies; a ball that touched the goal wins and
	 * one more than twice its height below the screen loses, with levelFinished making only the
	 * first result count.
	 */
	public void stepPhysics(){
		if (!paused){
			world.step(timeStep, velocityIterations, positionIterations);
			world.clearForces();
		}
		world.getBodies(bodies);
		for (int i = 0; i < bodies.size; i++) {
			tempBody = (Body) bodies.get(i);
			if (tempBody.getUserData() != null && (currentEntity = (GameEntity) tempBody.getUserData()).actor != null) {
				if (tempBody.getType() != BodyDef.BodyType.StaticBody) {
					currentEntity.x = tempBody.getPosition().x;
					currentEntity.y = tempBody.getPosition().y;
					currentEntity.angle = tempBody.getAngle() * radToDeg;
					currentEntity.actor.setX(currentEntity.x - currentEntity.width/2);
					currentEntity.actor.setY(currentEntity.y - currentEntity.height/2);
					currentEntity.actor.setRotation(currentEntity.angle);
					if (currentEntity.type.equals("Ball")) {
						if (currentEntity.collided) {
							currentEntity.collided = false;
							if (!levelFinished) {
								levelFinished = true;
								endLevel("win");
							}
						}
						//ball fell out of the screen
						if (currentEntity.y < currentEntity.height * -2 && !levelFinished) {
							levelFinished = true;
							endLevel("lose");
						}
					}
				} else if (currentEntity.type.equals("Star") && currentEntity.collided) {
					starsCollected++;
					removeBody(tempBody);
					playSound(collectSound);
				}
			}
		}
	}
	
	/**
	 * Resets the per-round counters, caps path pieces at 1000, arms the 0.1 s cut delay and marks
	 * the loaded layout as live with levelFresh.
	 */
	public void resetRoundState(){
		 tryAgainCounter = 0;
		 restartCount = 0;
		 cutCount = 0;
		 hitCount = 0;
		 missCount = 0;
		 segmentCount = 0;
		 maxSegments = 1000;
		 starsCollected = 0;
		 levelFinished = false;
		 levelFresh = true;
		 cutReady = false;
		 adShown = false;
		 roundFlag = false;
		 cutDelayOn = true;
	}

	public void updateEditModeColors(){
		for (int i = 0; i < entities.size; i++) {
			currentEntity = (GameEntity) entities.get(i);

			if (currentEntity.actor!= null){
				// Every entity is dimmed to alpha 0.4, and only those in the current edit mode get
				// their type's color back, also after an earlier filter dimmed them. The draw flag
				// decides what can be picked and box-selected. Entities without an actor keep their
				// flag.
				currentEntity.draw = false;
				// The actor's current tint is kept and only its alpha drops to 0.4.
				colorR = currentEntity.actor.getColor().r;
				colorG = currentEntity.actor.getColor().g;
				colorB = currentEntity.actor.getColor().b;
				colorA = currentEntity.actor.getColor().a;
				currentEntity.actor.setColor(colorR, colorG, colorB, 0.4f);

				if (editMode==modeAll) {
					currentEntity.draw = true;
				}
				if (editMode==modeBodies && !currentEntity.type.contains("Image") && !currentEntity.type.contains("Joint")) {
					currentEntity.draw = true;
				}
				if (editMode==modeImages && currentEntity.type.contains("Image")) {
					currentEntity.draw = true;
				}
				if (editMode==modeJoints && currentEntity.type.contains("Joint")) {
					currentEntity.draw = true;
				}
				if (currentEntity.draw) {
					colorJointBody(currentEntity);
				}
			}
		}
	}

	public void logMessage(String logText){
	  Gdx.app.log("", logText);
	}
	
	/**
	 * Empties every stage and group, fills the groups for the current screen string, then attaches
	 * them in draw order: background on the overlay stage; menu, result, editor, HUD, panel and
	 * front on the UI stage; bodies, path preview and selection box on the world stage.
	 */
	public void rebuildScreen() {
		uiStage.clear();
		worldStage.clear();
		overlayStage.clear();

		backgroundGroup.clear();
		hudGroup.clear();
		overlayGroup.clear();
		segmentGroup.clear();
		editorGroup.clear();
		menuGroup.clear();
		frontGroup.clear();
		bodyLayer.clear();
		editorPanel.clear();
		resultGroup.clear();

		if (screen.equals("menu")){
			addBackground(menuBgTexture);
			createFlagButtons();
			createMenuButtons();
			createFlagButtons();
			playerName = playerText;

		} else if (screen.equals("levels")) {
			addBackground(optionsBgTexture);
			createLevelButtons();
		} else if (screen.equals("game")) {
			buildGameScreen();
		} else { 
			addBackground(optionsBgTexture);
			if (screen.equals("scores")) showScoresScreen();
			if (screen.equals("info")) showInfoScreen();
		}

		// Every screen but the menu gets the back-to-menu button.
		if (!screen.equals("menu")){ //for all screens
			createMenuButton();
		}

		overlayStage.addActor(backgroundGroup);
	    uiStage.addActor(menuGroup); 
		uiStage.addActor(resultGroup); 
	    uiStage.addActor(editorGroup);
		uiStage.addActor(hudGroup);
		uiStage.addActor(editorPanel);
	    uiStage.addActor(frontGroup);

		worldStage.addActor(bodyLayer);
		worldStage.addActor(segmentGroup);
		worldStage.addActor(overlayGroup);
	}

	/**
	 * Clears the undo history and dialogs, and levelFresh false makes loadLevelBodies read the
	 * level from the level sets again; transitioning false lets endLevel report results again.
	 */
	public void resetLevel(){
		snapshots.clear();
		snapshotIndex = 0;
		paused = false;
		dialogOpen = false;
		levelFresh = false;
		transitioning = false;
		rebuildScreen();
	}

	/**
	 * The native play stop is sent only when leaving the game screen; the banner shows again on
	 * the menu.
	 */
	public void returnToMenu(){
		if (screen.equals("game") && pokiEnabled){
			PokiPlayStop();
		}
		paused = false;
		dialogOpen = false;
		screen = "menu";
		rebuildScreen();
		if (levelListenerOn){
			levelListener.setAdVisible(true);
		}
	}
	
	/**
	 * The language is always saved, but bestLevel only ever grows.
	 */
	public void saveProgress(){
		preferences.putString("lang", language);

		if (currentLevel>bestLevel){
			bestLevel = currentLevel;
			preferences.putInteger("level", currentLevel);
		}

		preferences.flush();
	}

	public void playSound(Sound sound){
		if (soundOn) sound.play();
	}

	/**
	 * Plays the result sound, centers the panel and shows the star count on a win or the try-again
	 * text on a loss. The next button starts hidden; updateResultTimer reveals it two seconds
	 * later.
	 */
	public void showResultDialog(String result) {		
		if (result.equals("win")) playSound(winSound);
		if (result.equals("lose")) playSound(loseSound);

		resultGroup.clear();
		paused = true;

		tempImage = new Image(splashTexture);
		tempImage.setWidth(uiScale*370);
		tempImage.setHeight(uiScale*200);
		tempImage.setX((screenWidth-tempImage.getWidth()) / 2);
		tempImage.setY((screenHeight-tempImage.getHeight()) / 2);
		resultGroup.addActor(tempImage);
		
		if (result.equals("win")){
			currentText = starsText+": "+starsCollected;
		} 

		if (result.equals("lose")) { 
			currentText = tryAgainText;
		} 

		tempLabel = new Label(currentText, scoresLabelStyle);
		tempLabel.setX(tempImage.getX()+(tempImage.getWidth() - tempLabel.getWidth()) / 2);
		tempLabel.setY(tempImage.getY()+tempImage.getHeight() - tempLabel.getHeight()*1.8f);
		tempLabel.setTouchable(Touchable.disabled);
		resultGroup.addActor(tempLabel);

		tempLabel = new Label(totalText+": "+totalScore, scoresLabelStyle);
		tempLabel.setX(tempImage.getX()+(tempImage.getWidth() - tempLabel.getWidth()) / 2);
		tempLabel.setY(tempImage.getY()+tempImage.getHeight() - tempLabel.getHeight()*3);
		tempLabel.setTouchable(Touchable.disabled);

		upRegion = new TextureRegion(buttonTexture, 0, 0, buttonTexture.getWidth() / 2, buttonTexture.getHeight());
		downRegion = new TextureRegion(buttonTexture, buttonTexture.getWidth() / 2, 0, buttonTexture.getWidth() / 2, buttonTexture.getHeight());

		nextButton = new Image(upRegion);
		nextButton.setWidth(closeButtonWidth);
		nextButton.setHeight(closeButtonHeight);
		nextButton.setX(tempImage.getX()+(tempImage.getWidth() - nextButton.getWidth())/2);
		nextButton.setY(tempImage.getY()+nextButton.getHeight()/2);
		nextButton.setVisible(false);

		nextButton.addListener(new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y){
			currentText = event.getTarget().getName();
			if (soundOn){
				menuSound.play();
			}
			closeResultDialog();
		}});

		resultGroup.addActor(nextButton);

		closeLabel = new Label(closeText, mainLabelStyle); 
		closeLabel.setX(nextButton.getX()+(nextButton.getWidth() - closeLabel.getWidth()) / 2);
		closeLabel.setY(nextButton.getY()+(nextButton.getHeight() - closeLabel.getHeight()) / 2);
		closeLabel.setTouchable(Touchable.disabled);
		closeLabel.setVisible(false);
		resultGroup.addActor(closeLabel);

		if (levelListenerOn){
			levelListener.setAdVisible(true);
		}  
	}
}
