/*
 * Starts the game with the root flag on the home screen and reads prop 2. It then taps the setting
 * button, waits for the menu dialog and taps the title label. Finally it waits until prop 2 is
 * exactly 1000 higher.
 */
package com.quavivex;

import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.MenuDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * With root on, tapping the menu's title adds 1000 diamonds.
 */
public class GoldenFingerJobTest {
	@Test
	public void menuTitleAddsThousandDiamonds() throws Exception {
		GameDriver game = GameDriver.startAtHomeDailyRewardClaimed("--root");
		int diamonds = game.onGl(() -> Configuration.settingData.getProp(2));
		game.tap("btn_setting");
		game.waitForDialog(MenuDialog.class);
		game.tap("title_font_add");
		game.waitFor(() -> Configuration.settingData.getProp(2) == diamonds + 1000);
		game.exit();
	}
}
