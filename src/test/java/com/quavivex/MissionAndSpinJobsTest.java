package com.quavivex;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.BuyItemsDialog;
import com.quavivex.loader.beans.MissionBean;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.managers.RewardsManager;
import com.quavivex.managers.SpinManager;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.MissionScreen;
import com.quavivex.screen.SpinChestScreen;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's quests and lucky spin, on one game: a finished mission is claimed
 * for its reward; the free spin pays, starts its hour of cool-down and is not offered again; a
 * video pays a spin. Then the rules they rest on. The spin tests run in name order, as a player
 * meets the wheel's buttons: free, video, coins.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionAndSpinJobsTest {
	private static GameDriver game;

	@BeforeClass
	public static void startAtHome() throws Exception {
		game = GameDriver.startAtHomeDailyRewardClaimed();
	}

	@AfterClass
	public static void exit() {
		game.exit();
	}

	/** Each test starts at home: leaves its screen by its back button. */
	@After
	public void backHome() {
		game.closeDialogs();
		if (!(game.screen() instanceof HomeScreen)) {
			game.tap("btn_back");
			game.waitFor(HomeScreen.class);
		}
	}

	@Test
	public void mission1_finishedMissionIsClaimedForItsReward() {
		MissionBean mission = todaysMission(1);
		RewardBean reward = game.onGl(() -> RewardsManager.getInstance().getRewardBean(mission.getRewardsId()).first());
		// The day's counter at the target, as battles, the wheel or purchases leave it.
		game.onGl(() -> {
			Configuration.settingData.setTodayGameObtain(mission.getMission_type(), mission.getTarget());
			return null;
		});
		int gained = gained(reward.getItemId());

		game.tap("btn_quest_group");
		game.waitFor(MissionScreen.class);
		game.tap(rowPart(mission.getDescription(), "btn_claim"));
		game.waitFor(() -> Configuration.settingData.getDailyMissionGray(1));

		assertEquals(gained + reward.getMinNum(), gained(reward.getItemId()));
		assertTrue(rowPart(mission.getDescription(), "claimed").isVisible());
		assertFalse(rowPart(mission.getDescription(), "btn_claim").isVisible());
	}

	@Test
	public void mission2_missionInProgressCannotBeClaimed() {
		MissionBean mission = todaysMission(2);
		game.onGl(() -> {
			Configuration.settingData.setTodayGameObtain(mission.getMission_type(), mission.getTarget() - 1);
			return null;
		});

		game.tap("btn_quest_group");
		game.waitFor(MissionScreen.class);

		assertEquals((mission.getTarget() - 1) + "/" + mission.getTarget(),
				((Label) rowPart(mission.getDescription(), "progress")).getText().toString());
		assertFalse(rowPart(mission.getDescription(), "btn_claim").isVisible());
		assertTrue(rowPart(mission.getDescription(), "btn_claim_off").isVisible());
		assertFalse(game.onGl(() -> Configuration.settingData.getDailyMissionGray(2)));
	}

	@Test
	public void spin1_freeSpinPaysStartsTheCooldownAndIsNotOfferedAgain() {
		int gained = totalGained();
		int spins = game.onGl(() -> Configuration.settingData.getTodayGameObtain(21));
		game.tap("btn_spin_group/icon");
		game.waitFor(SpinChestScreen.class);
		game.tap("btn_spin_free");

		// Leaving is refused while the wheel turns.
		game.pressBack();
		game.tap("btn_back");
		waitForTheWheel("btn_spin_ad");
		assertTrue(game.screen() instanceof SpinChestScreen);

		assertTrue(totalGained() > gained);
		assertEquals(spins + 1, (int) game.onGl(() -> Configuration.settingData.getTodayGameObtain(21)));
		Label cooldown = (Label) game.find("free_spin_cd");
		assertTrue(String.valueOf(cooldown), cooldown != null && cooldown.getText().toString().contains("59:"));
		assertNull(game.find("btn_spin_free"));
		assertFalse(game.onGl(() -> SpinManager.getInstance().isFreeSpinAvailable(spinType())));
	}

	@Test
	public void spin2_videoSpinPaysAfterTheVideo() {
		int gained = totalGained();
		int videos = game.onGl(() -> Configuration.settingData.getVideoWatchTimes());
		game.tap("btn_spin_group/icon");
		game.waitFor(SpinChestScreen.class);
		game.tap("btn_spin_ad");
		waitForTheWheel("btn_spin_coin");

		assertTrue(game.onGl(() -> Configuration.settingData.getVideoWatchTimes()) > videos);
		assertTrue(totalGained() > gained);
		assertNull(game.find("btn_spin_ad"));
	}

	@Test
	public void spin3_coinSpinWithoutTheCoinsOffersCoinsAndTakesNone() {
		int cost = game.onGl(() -> SpinManager.getInstance().getSpinCoinCost(spinType()));
		game.onGl(() -> Configuration.settingData.subProp(1, Configuration.settingData.getProp(1) - (cost - 1)));
		int spins = game.onGl(() -> Configuration.settingData.getTodayGameObtain(21));
		game.tap("btn_spin_group/icon");
		game.waitFor(SpinChestScreen.class);
		game.tap("btn_spin_coin");

		game.waitForDialog(BuyItemsDialog.class);
		assertEquals(cost - 1, (int) game.onGl(() -> Configuration.settingData.getProp(1)));
		assertEquals(spins, (int) game.onGl(() -> Configuration.settingData.getTodayGameObtain(21)));
	}

	@Test
	public void spin4_freeSpinIsOfferedAgainAfterAnHour() {
		game.tap("btn_spin_group/icon");
		game.waitFor(SpinChestScreen.class);
		assertNull(game.find("btn_spin_free"));
		// The wheel's timers advance by each frame's time; an hour passes at once.
		game.onGl(() -> {
			SpinManager.getInstance().actTime(3600);
			return null;
		});
		game.waitFor(() -> game.find("btn_spin_free") != null);
		assertNull(game.find("free_spin_cd"));
	}

	private static MissionBean todaysMission(int slot) {
		return game.onGl(() -> Assets.instance.missionBeans.get(Configuration.settingData.getDailyMissionInt(slot)));
	}

	/** The part of the mission list's row whose title is title. */
	private static Actor rowPart(String title, String part) {
		return game.onGl(() -> {
			for (Actor label : game.findAll("title")) {
				if (label instanceof Label && title.contentEquals(((Label) label).getText())) {
					return label.getParent().findActor(part);
				}
			}
			throw new AssertionError("no row " + title);
		});
	}

	/** Waits until the wheel has stopped: the button then shown takes taps again. */
	private static void waitForTheWheel(String nextButton) {
		game.waitFor(() -> {
			Actor button = game.find(nextButton);
			return button != null && button.isTouchable();
		});
	}

	private static int spinType() {
		return SpinManager.getInstance().getBigSpinType();
	}

	private static int gained(int itemId) {
		return game.onGl(() -> Configuration.settingData.getItemGainCount(itemId));
	}

	/** All items the player has been given, as the save counts them. */
	private static int totalGained() {
		return game.onGl(() -> {
			int total = 0;
			for (int id = 0; id <= 100; id++) {
				total += Configuration.settingData.getItemGainCount(id);
			}
			return total;
		});
	}
}
