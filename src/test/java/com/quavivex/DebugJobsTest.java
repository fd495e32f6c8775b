package com.quavivex;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Configuration;
import com.quavivex.screen.GameScreen;
import com.quavivex.ui.ImageLabel;

import org.junit.Test;

/**
 * With root on, the debug group's buttons on the battle screen work; here "up" raises
 * the plane's level in the guide level a new player starts in, "collider" draws the colliders
 * and "deathless" shows its state in the button's colour.
 */
public class DebugJobsTest {
	@Test
	public void debugButtonsActInBattle() throws Exception {
		GameDriver game = GameDriver.start("--root");
		game.waitFor(GameScreen.class);
		int level = game.onGl(() -> GameScreen.getGamePanel().getPlayerPlane().getLevel());
		game.tapText("up");
		game.waitFor(() -> GameScreen.getGamePanel().getPlayerPlane().getLevel() == level + 1);

		game.tapText("collider");
		game.waitFor(() -> Configuration.objectDebug);
		GameDriver.sleep(500);

		Color before = game.onGl(() -> new Color(deathlessFace(game.screen().getStage().getRoot()).getColor()));
		game.tapText("deathless");
		game.waitFor(() -> !deathlessFace(game.screen().getStage().getRoot()).getColor().equals(before));
		game.exit();
	}

	/** The face the deathless button is drawn with. */
	private static Actor deathlessFace(Group group) {
		for (Actor child : group.getChildren()) {
			if (child instanceof ImageLabel && "deathless".contentEquals(((Label) ((Group) child).getChild(1)).getText())) {
				return ((Group) child).getChild(0);
			}
			Actor found = child instanceof Group ? deathlessFace((Group) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
