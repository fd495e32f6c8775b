package com.quavivex;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.FacebookLikeDialog;
import com.quavivex.dialogs.MenuDialog;
import com.quavivex.dialogs.NotificationDialog;
import com.quavivex.managers.RateManager;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.utils.zlibgdx.ZGame;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * At home: the menu's switches, the notification settings that decide which
 * reminders are set when the game goes to the background, rating, and the page-like pop-up with
 * its coins. One game for the class (the music switch across a restart: HomeRestartJobsTest).
 */
public class HomeMenuJobsTest {
	private static GameDriver game;

	@BeforeClass
	public static void startAtHome() throws Exception {
		game = GameDriver.startAtHomeDailyRewardClaimed();
	}

	@AfterClass
	public static void exit() {
		game.exit();
	}

	@After
	public void closeDialogs() {
		game.closeDialogs();
	}

	private static void openMenu() {
		game.tap("btn_setting");
		game.waitForDialog(MenuDialog.class);
	}

	private static String label(String item) {
		return game.onGl(() -> ((Label) ((Group) game.find(item)).findActor("font")).getText().toString());
	}

	@Test
	public void soundAndVibrationSwitchesFlipTheirSettings() {
		openMenu();
		assertEquals("ON", label("item_sound"));
		game.tap("item_sound");
		game.tap("item_vibrate");
		game.waitFor(() -> !Configuration.settingData.isSound() && !Configuration.settingData.isVibrate());
		assertEquals("OFF", label("item_sound"));
		assertEquals("OFF", label("item_vibrate"));
		assertTrue(game.onGl(() -> Configuration.settingData.isMusic()));

		game.tap("item_sound");
		game.tap("item_vibrate");
		game.waitFor(() -> Configuration.settingData.isSound() && Configuration.settingData.isVibrate());
		assertEquals("ON", label("item_vibrate"));
	}

	@Test
	public void dailyReminderIsSetInTheBackgroundOnlyWhileSwitchedOn() {
		openMenu();
		game.tap("item_notification");
		game.waitForDialog(NotificationDialog.class);
		game.tap("daily_reward/switch");
		game.waitFor(() -> !Configuration.settingData.isNotificationDailyReward());
		assertFalse(alarmsInTheBackground().contains("recall"));

		game.tap("daily_reward/switch");
		game.waitFor(() -> Configuration.settingData.isNotificationDailyReward());
		assertTrue(alarmsInTheBackground().contains("recall"));
	}

	/** The alarms set while the game is in the background (it pauses, then comes back). */
	private static java.util.List<String> alarmsInTheBackground() {
		return game.onGl(() -> {
			ZGame.instance.pause();
			java.util.List<String> alarms = game.launcher().getNotifications().getAlarms();
			ZGame.instance.resume();
			return alarms;
		});
	}

	@Test
	public void rateUsEndsTheRatePrompt() {
		openMenu();
		game.tap("item_rate_us");
		game.waitFor(() -> Configuration.settingData.getRateManagerData().rated);
		// the prompt comes on a day's third win, unless rated
		for (int win = 0; win < RateManager.SHOW_RATE_COUNT; win++) {
			assertFalse(game.onGl(() -> RateManager.getInstance().onVictory()));
		}
	}

	@Test
	public void pageLikeDialogGivesItsCoinsOnce() {
		assertTrue("the start records the install time", game.onGl(() -> Configuration.settingData.facebookLikeData().installTime) > 0);
		// installed two days ago: a day the page-like pop-up is due, on a return to the home screen
		game.onGl(() -> Configuration.settingData.facebookLikeData().installTime = System.currentTimeMillis() - 2 * 86400000L);
		returnHome();
		game.waitForDialog(FacebookLikeDialog.class);
		int coins = game.onGl(() -> Configuration.settingData.getProp(1));
		game.tap("btn_go");
		game.waitForNoDialog();
		assertEquals(coins + 4000, (int) game.onGl(() -> Configuration.settingData.getProp(1)));

		// not even on another due day
		game.onGl(() -> Configuration.settingData.facebookLikeData().lastShowTime = 0);
		returnHome();
		GameDriver.sleep(1000);
		assertTrue(game.screen().getDialogs().isEmpty());
	}

	/** To the level map and back. */
	private static void returnHome() {
		game.tapText("PLAY");
		game.waitFor(LevelScreenV2.class);
		game.pressBack();
		game.waitFor(HomeScreen.class);
	}
}
