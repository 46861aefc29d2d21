/*
 * Plain mutable record shared by the game, the physics contact listener and the level editor; it
 * has no behaviour. Its package-private fields are read and written directly by other classes.
 * BallContactListener compares type with "Ball", searches it for "Dog" or "Star", and sets
 * collided.
 */
package com.drasavio.cutrope;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class GameEntity {

	Body body;
	RevoluteJoint joint;
	/**
	 * Body code: "d" dynamic, "k" kinematic, "s" static.
	 */
	String shape;
	Polygon polygon;
	Rectangle rect;
	/**
	 * This is the only object field created up front, so boundingBox is never null. Bodies, images
	 * and labels stay null until assigned.
	 */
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
	//editor: body image, selection frame, a hidden frame at the centre, resize handles and type label
	Image actor, frameImage, centerFrameImage, leftHandle, rightHandle, topHandle, bottomHandle,
		leftTopHandle, rightTopHandle, leftBottomHandle, rightBottomHandle;
	Label nameLabel;
	/**
	 * These flags all start false until set.
	 */
	boolean active;
	boolean visible;
	boolean removed;
	boolean moving;
	Label label;
	String name;
	/**
	 * Any entity attached to a physics body needs a non-null type, because the contact listener
	 * calls equals and contains on it.
	 */
	String type;
	String group;
	String state;
	String textureName;
	String soundName;
	int index;
	int id;
	Rectangle bounds;
	/**
	 * Set to true in beginContact on a ball contact, and never reset there, so a reader sees it
	 * stay true after the contact ends.
	 */
	boolean collided;
	boolean draw, alreadySelected, canDrag, canResize;
	/**
	 * Read together with the handle images and the drag and edge values below while editing.
	 */
	String handle;
	float handleSize, dragX, dragY, centerX, centerY, edgeX, edgeX2, edgeY, edgeY2;
	float param1, param2, param3, param4, param5;
	//score entries
	int time;
	String idText, playerText, risk;
	
}
