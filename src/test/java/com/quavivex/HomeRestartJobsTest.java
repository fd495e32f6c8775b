package com.quavivex;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.desktop.DesktopLauncher;
import com.quavivex.dialogs.BaseDialog;
import com.quavivex.dialogs.ChipConvertDialog;
import com.quavivex.dialogs.DailyRewardDialog;
import com.quavivex.dialogs.MenuDialog;
import com.quavivex.dialogs.NewVersionHintDialog;
import com.quavivex.dialogs.SpecialEventDialog;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.screen.HomeScreen;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Across starts of one save: a player turns the music off, passes stage
 * 5 (the special event opens to them) and still holds chips of an older version; the next start,
 * a day later with a newer version out, shows the launch pop-ups one after another in their
 * order and the second day's reward; the start after that shows none of them again. Each later
 * start runs in a JVM of its own (main below) and reports what it saw.
 */
public class HomeRestartJobsTest {
	private static final int CHIPS = 7;
	private static String secondStart;
	private static String thirdStart;

	@BeforeClass
	public static void playThreeStarts() throws Exception {
		GameDriver game = GameDriver.startAtHomeDailyRewardClaimed();
		game.tap("btn_setting");
		game.waitForDialog(MenuDialog.class);
		game.tap("item_music");
		game.waitFor(() -> !Configuration.settingData.isMusic());
		game.closeDialogs();
		game.onGl(() -> {
			Configuration.settingData.addProp(21, CHIPS);
			for (int level = 1001; level <= 1005; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
			return null;
		});
		game.exit();
		dayBefore(game.dataDir());

		secondStart = GameDriver.childJvm(HomeRestartJobsTest.class, game.dataDir().getPath(), "newVersion");
		thirdStart = GameDriver.childJvm(HomeRestartJobsTest.class, game.dataDir().getPath());
	}

	/** The phone's record of the last daily bonus moves a day back, as if a day had passed. */
	private static void dayBefore(File dataDir) throws Exception {
		File file = new File(dataDir, "prefs/desktop_launcher");
		Properties preferences = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			preferences.loadFromXML(in);
		}
		preferences.setProperty("lastBonusDay", String.valueOf(LocalDate.now().toEpochDay() - 1));
		try (OutputStream out = new FileOutputStream(file)) {
			preferences.storeToXML(out, null);
		}
	}

	private static String line(String output, String key) {
		for (String line : output.split("\n")) {
			if (line.startsWith(key + ": ")) {
				return line.substring(key.length() + 2).trim();
			}
		}
		throw new AssertionError("no " + key + " in:\n" + output);
	}

	@Test
	public void musicTurnedOffStaysOffAfterARestart() {
		assertEquals("false OFF", line(secondStart, "music"));
		assertEquals("false OFF", line(thirdStart, "music"));
	}

	@Test
	public void launchPopUpsShowInTheirOrderWhenDue() {
		List<String> expected = new ArrayList<String>(Arrays.asList(
				"ChipConvertDialog", "NewVersionHintDialog", "DailyRewardDialog"));
		// the event runs six days of seven
		if (Boolean.parseBoolean(line(secondStart, "event"))) {
			expected.add("SpecialEventDialog");
		}
		assertEquals(expected.toString(), line(secondStart, "popups"));
		// half the chips, rounded up, as crystals
		assertEquals("0 " + (CHIPS + 1) / 2, line(secondStart, "chips crystals"));
	}

	@Test
	public void secondDayRewardIsTheSecondDaysItem() {
		assertEquals(line(secondStart, "day 2 energy"), line(secondStart, "energy gained"));
	}

	@Test
	public void launchPopUpsShowOnlyOnce() {
		assertEquals("[]", line(thirdStart, "popups"));
	}

	/**
	 * A later start on the data folder args[0]; with "newVersion", the analytics answer that a
	 * newer version is out. Each pop-up of the launch chain is closed with its
	 * own button, in the order they come.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length > 1) {
			GameDriver.answerEngagements(new File(args[0]), "{\"updatePush\":{\"updatePushVersion\":"
					+ (DesktopLauncher.VERSION_CODE + 1) + ",\"updatePushText\":\"A new version is out\"}}");
		}
		GameDriver game = GameDriver.start(new File(args[0]), false);
		game.waitFor(HomeScreen.class);
		List<String> popups = new ArrayList<String>();
		int energy = game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy());
		int energyGained = 0;
		while (true) {
			GameDriver.sleep(1500);
			BaseDialog top = game.onGl(() -> game.screen().getTopDialog());
			if (top == null) {
				break;
			}
			popups.add(top.getClass().getSimpleName());
			if (top instanceof ChipConvertDialog) {
				game.tap("btn_ok");
			} else if (top instanceof NewVersionHintDialog) {
				game.tap("btn_cancel");
			} else if (top instanceof DailyRewardDialog) {
				game.tap("btn_claim");
				game.waitFor(() -> game.screen().getTopDialog() != top);
				energyGained = game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy()) - energy;
			} else if (top instanceof SpecialEventDialog) {
				game.tap("btn_close");
			} else {
				game.pressBack();
			}
			game.waitFor(() -> !game.screen().getDialogs().contains(top));
		}
		System.out.println("popups: " + popups);
		System.out.println("event: " + game.onGl(() -> SpecialEventManager.getInstance().getCurrentActiveEventId() != -1));
		System.out.println("chips crystals: " + game.onGl(() -> Configuration.settingData.getProp(21) + " " + Configuration.settingData.getProp(2)));
		System.out.println("day 2 energy: " + game.onGl(() -> Assets.instance.dailyRewardBeans.get(1).getNum1()));
		System.out.println("energy gained: " + energyGained);
		game.tap("btn_setting");
		game.waitForDialog(MenuDialog.class);
		System.out.println("music: " + game.onGl(() -> Configuration.settingData.isMusic() + " "
				+ ((Label) ((Group) game.find("item_music")).findActor("font")).getText()));
		game.exit();
		System.exit(0);
	}
}
