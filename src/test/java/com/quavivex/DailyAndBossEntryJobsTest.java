package com.quavivex;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.BossPrepareV2Dialog;
import com.quavivex.dialogs.DailyPrepareDialog;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.ui.LevelPlane;
import com.quavivex.utils.zlibgdx.ZGame;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * For a player past level 15 with every plane who met the first boss: the daily challenge started with an
 * entrance ticket, and the boss entry from the map. One game for the class.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the daily test ends in battle, so it runs last
public class DailyAndBossEntryJobsTest {
	private static final int DAILY_LEVEL = 4001;
	private static final int TICKET = 76;
	private static GameDriver game;

	@BeforeClass
	public static void startAtHome() throws Exception {
		game = GameDriver.startAtHomeDailyRewardClaimed();
		game.onGl(() -> {
			for (int level = 1001; level <= 1015; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
			Configuration.settingData.appearBoss(1);
			Configuration.settingData.appearBoss(2);
			// owns every plane, so whichever bonus planes today's daily levels offer can fly
			for (int plane = 1; plane <= Constant.PLANE_NUM; plane++) {
				Configuration.settingData.obtainPlane(plane);
			}
			return null;
		});
	}

	@AfterClass
	public static void exit() {
		game.exit();
	}

	/** Each test starts on the map (reopened from home, so it reads the player's progress). */
	@Before
	public void toMap() {
		game.closeDialogs();
		if (game.screen() instanceof LevelScreenV2) {
			game.tap("btn_back");
		}
		game.waitFor(HomeScreen.class);
		game.tap("btn_play");
		game.waitFor(LevelScreenV2.class);
		game.waitForNoDialog();
	}

	@Test
	public void aDailyLevelPlayedAgainTodayCostsItsTicket() {
		int ticketsBefore = game.onGl(() -> {
			// the free play of the day is used; the next one costs a ticket
			DailyLevelManager.getInstance().onDailyLevelStarted(DAILY_LEVEL);
			Configuration.settingData.addProp(TICKET, 3);
			return Configuration.settingData.getProp(TICKET);
		});
		int cost = game.onGl(() -> DailyLevelManager.getInstance().getLevelTypeCost(1));
		assertTrue(cost > 0);
		game.tap("tab_daily");
		// the bonus planes, centred in the card, stay inside it
		Actor card = game.find("level_1");
		Actor lastBonus = game.find("level_1/item_3");
		assertTrue(game.onGl(() -> lastBonus.localToActorCoordinates(card, new Vector2(lastBonus.getWidth(), 0)).x <= card.getWidth()));
		game.tap("level_1/btn_start");
		game.waitForDialog(DailyPrepareDialog.class);
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		assertEquals(ticketsBefore - cost, (int) game.onGl(() -> Configuration.settingData.getProp(TICKET)));
		assertEquals(DAILY_LEVEL, (int) game.onGl(() -> GameInfo.startId));
	}

	@Test
	public void aBossAndLevelUnlockByPreviousPassesAndStars() {
		game.onGl(() -> {
			SettingData data = Configuration.settingData;
			assertTrue(data.checkUnlock(1016));
			assertFalse(data.checkUnlock(1017));
			assertTrue(data.checkUnlock(2015));
			assertFalse(data.checkUnlock(2016));
			// 1016 needs 13 stars: one short, it stays locked though 1015 is passed
			int stars = data.getProp(24);
			data.subProp(24, stars - 12);
			assertFalse(data.checkUnlock(1016));
			data.addProp(24, stars - 12);
			// the first boss needs level 4 passed and its boss met; the second needs the first passed
			assertTrue(data.checkUnlock(101));
			assertFalse(data.checkUnlock(102));
			assertFalse(data.checkPass(101));
			return null;
		});
	}

	@Test
	public void aBossOpensItsPrepareDialogFromTheMap() {
		game.onGl(() -> {
			LevelPlane plane = levelPlane(((LevelScreenV2) ZGame.instance.getScreen()).getStage().getRoot());
			ScrollPane pane = (ScrollPane) plane.getParent();
			pane.setScrollY(plane.getBossFocusLevelY(0));
			pane.updateVisualScroll();
			return null;
		});
		GameDriver.sleep(300);
		Actor boss = game.onGl(() -> {
			LevelPlane plane = levelPlane(((LevelScreenV2) ZGame.instance.getScreen()).getStage().getRoot());
			Vector2 at = plane.localToStageCoordinates(plane.getBossIconPosition(0, new Vector2()));
			return plane.getStage().hit(at.x, at.y, true);
		});
		game.tap(boss);
		game.waitForDialog(BossPrepareV2Dialog.class);
	}

	private static LevelPlane levelPlane(Group group) {
		for (Actor child : group.getChildren()) {
			if (child instanceof LevelPlane) {
				return (LevelPlane) child;
			}
			if (child instanceof Group) {
				LevelPlane plane = levelPlane((Group) child);
				if (plane != null) {
					return plane;
				}
			}
		}
		return null;
	}
}
