/*
 * Box2D contact listener that flags collisions by reading the GameEntity stored as each body's
 * user data. beginContact tests both fixture orders, since either body can be A. A Ball touching
 * an entity whose type contains "Dog" marks both entities, while a Ball touching a "Star" marks
 * only the star. Flags are only set here and never cleared.
 */
package com.drasavio.cutrope;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

public class BallContactListener implements ContactListener {

	Fixture a;
	Fixture b;
	GameEntity entityA;
	GameEntity entityB;
	@Override
	public void beginContact(Contact contact) {
		a = contact.getFixtureA();
		b = contact.getFixtureB();
		if(a == null) return;
		if(b == null) return;
		// The cast assumes every colliding body carries a GameEntity with a non-null type, or the
		// checks below fail.
		entityA = (GameEntity) (contact.getFixtureA().getBody().getUserData());
		entityB = (GameEntity) (contact.getFixtureB().getBody().getUserData());
		// The ball's type must equal "Ball" exactly, but the other only has to contain "Dog", so a
		// type such as "BigDog" also matches.
		if(entityA.type.equals("Ball") && entityB.type.contains("Dog")) {
			entityA.collided = true;
			entityB.collided = true;
		}
		if(entityB.type.equals("Ball") && entityA.type.contains("Dog")) {
			entityB.collided = true;
			entityA.collided = true;
		}
		if(entityA.type.equals("Ball") && entityB.type.contains("Star")) {
			entityB.collided = true;
		}
		if(entityB.type.equals("Ball") && entityA.type.contains("Star")) {
			entityA.collided = true;
		}

	}
	
	@Override
	public void endContact(Contact contact) {
		a = contact.getFixtureA();
		b = contact.getFixtureB();
	}
	
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {

	}
	
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		a = contact.getFixtureA();
		b = contact.getFixtureB();
		if(a == null) return;
		if(b == null) return;
		// The entities are read into the fields but nothing is changed after solving.
		entityA = (GameEntity) (contact.getFixtureA().getBody().getUserData());
		entityB = (GameEntity) (contact.getFixtureB().getBody().getUserData());
	}

}
