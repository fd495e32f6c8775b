package com.quavivex;

import com.quavivex.assets.Configuration;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.LoadScreen;
import com.quavivex.utils.zlibgdx.ZGame;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A new player: the desktop start loads everything behind the load screen and goes
 * straight into the guide level.
 */
public class StartJobsTest {
	@Test
	public void firstStartLoadsIntoTheGuideLevel() throws Exception {
		final GameDriver game = GameDriver.start();
		game.waitFor(GameScreen.class);
		assertEquals(Integer.valueOf(1999), game.onGl(() -> GameInfo.startId));
		assertEquals(LoadScreen.class, game.onGl(() -> ((GalaxyAttackGame) ZGame.instance).getLastScreen()));
		assertFalse(game.onGl(() -> Configuration.settingData.isGuideFinished()));
		game.exit();
	}
}
