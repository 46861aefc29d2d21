package com.drasavio.cutrope;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Plain field holder; collided is set by BallContactListener, which matches type against "Ball"
 * exactly and against "Dog" or "Star" by substring.
 */
public class GameEntity {

	Body body;
	RevoluteJoint joint;
	/**
	 * Body code: "d" dynamic, "k" kinematic, "s" static.
	 */
	String shape;
	Polygon polygon;
	Rectangle rect;
	BoundingBox boundingBox = new BoundingBox();
	float startX;
	float startY;
	float width;
	float height;
	float x;
	float y;
	float angle;
	float speed;
	float offsetX;
	float offsetY;
	float scaleX;
	float scaleY;
	float targetX;
	float targetY;
	float rotation;
	float radius;
	float timer;
	float delay;
	float alpha;
	Image image;
	Image shadowImage;
	Image glowImage;
	Image iconImage;
	Image frontImage;
	Image backImage;
	Image leftImage;
	Image rightImage;
	Image topImage;
	Image bottomImage;
	Image overlayImage;
	//body image, selection frame and resize handles
	Image actor, actor2, actor3, actor4, actor5, actor6, actor7, actor8, actor9, actor10, actor11;
	Label actor14;
	boolean active;
	boolean visible;
	boolean removed;
	boolean moving;
	Label label;
	String name;
	String type;
	String group;
	String state;
	String textureName;
	String soundName;
	int index;
	int id;
	Rectangle bounds;
	boolean collided;
	boolean draw, alreadySelected, canDrag, canResize;
	String handle;
	float handleSize, dragX, dragY, centerX, centerY, edgeX, edgeX2, edgeY, edgeY2;
	float param1, param2, param3, param4, param5;
	//score entries
	int time;
	String idText, playerText, risk;
	
}
