package com.quavivex;

import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.DailyRewardDialog;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LoadScreen;
import com.quavivex.utils.zlibgdx.ZGame;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A player past the guide starts at home, where the day's reward pops up;
 * the coins it gives are still there when the game is closed and started again (in a second JVM,
 * as a new process on the phone would be), and the reward does not pop up again that day.
 */
public class RestartJobTest {
	@Test
	public void progressIsKeptAcrossARestart() throws Exception {
		GameDriver game = GameDriver.startAtHome();
		assertEquals(LoadScreen.class, game.onGl(() -> ((GalaxyAttackGame) ZGame.instance).getLastScreen()));
		game.waitForDialog(DailyRewardDialog.class);
		int coins = game.onGl(() -> Configuration.settingData.getProp(1));
		game.tap("btn_claim");
		game.waitForNoDialog();
		int claimed = game.onGl(() -> Configuration.settingData.getProp(1));
		assertTrue(claimed + " after " + coins, claimed > coins);
		game.exit();

		String second = GameDriver.childJvm(RestartJobTest.class, game.dataDir().getPath());
		assertTrue(second, second.contains("second start: coins=" + claimed + " dialogs=[]"));
	}

	/** The second start on the same data folder: reports the coins and the open dialogs at home. */
	public static void main(String[] args) {
		GameDriver game = GameDriver.start(new File(args[0]), false);
		game.waitFor(HomeScreen.class);
		System.out.println("second start: coins=" + game.onGl(() -> Configuration.settingData.getProp(1))
				+ " dialogs=" + game.onGl(() -> game.screen().getDialogs()));
		game.exit();
		System.exit(0);
	}
}
