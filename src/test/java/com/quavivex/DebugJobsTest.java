package com.quavivex;

import com.quavivex.screen.GameScreen;

import org.junit.Test;

/**
 * Job 59: with root on, the debug group's buttons on the battle screen work; here "up" raises
 * the plane's level in the guide level a new player starts in.
 */
public class DebugJobsTest {
	@Test
	public void upButtonRaisesThePlaneLevelInBattle() throws Exception {
		GameDriver game = GameDriver.start("--root");
		game.waitFor(GameScreen.class);
		int level = game.onGl(() -> GameScreen.getGamePanel().getPlayerPlane().getLevel());
		game.tapText("up");
		game.waitFor(() -> GameScreen.getGamePanel().getPlayerPlane().getLevel() == level + 1);
		game.exit();
	}
}
