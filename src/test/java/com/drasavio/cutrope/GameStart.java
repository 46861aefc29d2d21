/*
 * Launches the game through Player and prints, without asserting, the screen name, the shown
 * texts, where the four menu buttons sit, and whether the ad banner is in the root layout at the
 * bottom, centred and visible.
 */
package com.drasavio.cutrope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The start: launches the game as Android does and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() {
		Player player = new Player();
		System.out.println("screen: " + player.game.screen);
		System.out.println("texts: " + player.texts());
		for (String name : new String[] {"bMenu0", "bMenu1", "flagEn", "flagRu"}) {
			Actor button = player.actor(name);
			System.out.println("button " + name + " at " + button.getX() + ", " + button.getY());
		}
		View banner = player.launcher.adView;
		// getRules is indexed by rule verb, and a non-zero entry means that rule is set.
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		System.out.println("banner in layout: " + (banner.getParent() == player.launcher.root)
			+ ", at the bottom: " + (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0)
			+ ", centred: " + (rules[RelativeLayout.CENTER_HORIZONTAL] != 0)
			+ ", shown: " + (banner.getVisibility() == View.VISIBLE));
	}
}
