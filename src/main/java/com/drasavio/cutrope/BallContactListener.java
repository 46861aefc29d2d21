package com.drasavio.cutrope;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

/**
 * Flags GameEntity pairs that touch. Fixture order is not fixed, so each rule is checked both ways
 * round.
 */
public class BallContactListener implements ContactListener {

	Fixture a;
	Fixture b;
	GameEntity x;
	GameEntity y;
	@Override
	public void beginContact(Contact contact) {
		a = contact.getFixtureA();
		b = contact.getFixtureB();
		if(a == null) return;
		if(b == null) return;
		// Every body in contact needs a non-null GameEntity as user data, or the cast or type
		// check fails.
		x = (GameEntity) (contact.getFixtureA().getBody().getUserData());
		y = (GameEntity) (contact.getFixtureB().getBody().getUserData());
		// "Ball" must match exactly; other types match by substring, so any type containing "Dog"
		// counts. Ball and Dog flag both; Ball and Star flag only the star.
		if(x.type.equals("Ball") && y.type.contains("Dog")) {
			x.collided = true;
			y.collided = true;
		}
		if(y.type.equals("Ball") && x.type.contains("Dog")) {
			y.collided = true;
			x.collided = true;
		}
		if(x.type.equals("Ball") && y.type.contains("Star")) {
			y.collided = true;
		}
		if(y.type.equals("Ball") && x.type.contains("Star")) {
			x.collided = true;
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
		x = (GameEntity) (contact.getFixtureA().getBody().getUserData());
		y = (GameEntity) (contact.getFixtureB().getBody().getUserData());
		float z = impulse.getNormalImpulses()[0];
	}

}
