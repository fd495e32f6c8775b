package com.quavivex;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.BattleSpinDialog;
import com.quavivex.dialogs.BuyBoostsDialog;
import com.quavivex.dialogs.FinishDialogV2;
import com.quavivex.dialogs.PrepareV2Dialog;
import com.quavivex.dialogs.TipDialog;
import com.quavivex.dialogs.UnlimitedEnergyDialog;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.managers.EnergyManager;
import com.quavivex.screen.BaseScreen;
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
 * On the level map: home, map, prepare (energy spent), battle, finish and back to the map
 * with the next level unlocked; a locked level's tip; a boost bought in the prepare dialog; the
 * unlimited-energy gift after a battle. One game for the class.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first pass of level 1 comes first
public class LevelMapJobsTest {
	private static GameDriver game;

	@BeforeClass
	public static void startAtHome() throws Exception {
		game = GameDriver.startAtHomeDailyRewardClaimed();
	}

	@AfterClass
	public static void exit() {
		game.exit();
	}

	/** Each test starts on the map with no dialog open. */
	@Before
	public void toMap() {
		if (game.screen() instanceof GameScreen) {
			return;
		}
		game.closeDialogs();
		if (game.screen() instanceof HomeScreen) {
			game.tap("btn_play");
		}
		game.waitFor(LevelScreenV2.class);
		game.waitForNoDialog();
	}

	@Test
	public void aStagePlayedFromTheMapUnlocksTheNextOne() {
		assertFalse(game.onGl(() -> Configuration.settingData.checkUnlock(1002)));
		// the new player's unlimited-energy gift is over
		game.onGl(() -> {
			Configuration.settingData.getEnergyManagerData().unlimitedStartTime = -1;
			return null;
		});
		tapLevel(0);
		game.waitForDialog(PrepareV2Dialog.class);
		int energy = game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy());
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		assertEquals(energy - 5, (int) game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy()));
		assertEquals(1001, (int) game.onGl(() -> GameInfo.startId));

		winBattle();
		assertTrue(game.onGl(() -> Configuration.settingData.checkPass(1001)));
		game.tap("btn_next");
		// the first pass offers the battle spin; closing it goes on to the map
		game.waitForDialog(BattleSpinDialog.class);
		game.tap("btn_close");
		game.waitFor(LevelScreenV2.class);
		assertTrue(game.onGl(() -> Configuration.settingData.checkUnlock(1002)));
		// next opens the prepare dialog of the level unlocked
		game.waitForDialog(PrepareV2Dialog.class);
	}

	@Test
	public void battleEndingOutOfEnergyBringsTheUnlimitedEnergyGift() {
		// a first-day player left with just the energy of one stage
		game.onGl(() -> {
			Configuration.settingData.getEnergyManagerData().unlimitedStartTime = -1;
			Configuration.settingData.getEnergyManagerData().storedEnergy = 5;
			Configuration.settingData.getEnergyManagerData().storedTimestamp = System.currentTimeMillis();
			return null;
		});
		tapLevel(0);
		game.waitForDialog(PrepareV2Dialog.class);
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		assertEquals(0, (int) game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy()));
		winBattle();
		game.tap("btn_close");
		game.waitForDialog(UnlimitedEnergyDialog.class);
		assertTrue(game.onGl(() -> EnergyManager.getInstance().getUnlimitedEnergyLeftTime()) > 0);
		game.tap("btn_ok");
		game.waitFor(LevelScreenV2.class);
	}

	@Test
	public void battleLostRestartPreparesTheStageAgain() {
		game.onGl(() -> {
			Configuration.settingData.getEnergyManagerData().unlimitedStartTime = -1;
			Configuration.settingData.getEnergyManagerData().storedEnergy = 30;
			return null;
		});
		tapLevel(0);
		game.waitForDialog(PrepareV2Dialog.class);
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		GamePanel first = game.onGl(GameScreen::getGamePanel);
		int stage = game.onGl(() -> GameInfo.startId);
		int cost = 30 - game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy());
		assertTrue(cost > 0);
		// the battle's own end path for a loss (restart is on the defeat buttons)
		game.waitFor(() -> GameScreen.getGamePanel().getGamePanelState() == GamePanel.GamePanelState.gaming);
		game.onGl(() -> {
			GameScreen.getGamePanel().end(false);
			return null;
		});
		toFinishDialog();
		game.tap("btn_restart");
		// the finish dialog may offer the battle spin first; closing it opens the prepare dialog
		game.waitFor(() -> ZGame.instance.getScreen() instanceof GameScreen
				&& (((GameScreen) ZGame.instance.getScreen()).getTopDialog() instanceof BattleSpinDialog
				|| ((GameScreen) ZGame.instance.getScreen()).getTopDialog() instanceof PrepareV2Dialog));
		if (game.screen().getTopDialog() instanceof BattleSpinDialog) {
			game.tap("btn_close");
		}
		game.waitForDialog(PrepareV2Dialog.class);
		game.tap("btn_start");
		game.waitFor(() -> GameScreen.getGamePanel() != first && ZGame.instance.getScreen() instanceof GameScreen);
		assertEquals(30 - 2 * cost, (int) game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy()));
		assertEquals(stage, (int) game.onGl(() -> GameInfo.startId));
	}

	@Test
	public void aLockedLevelShowsTheTip() {
		tapLevel(9);
		game.waitForDialog(TipDialog.class);
		game.tap("btn_ok");
		game.waitForNoDialog();
	}

	@Test
	public void aBoostWithoutStockIsBoughtThroughBuyBoostsDialog() {
		tapLevel(0);
		game.waitForDialog(PrepareV2Dialog.class);
		// a boost the player holds none of, and coins and diamonds enough to buy it
		final int propId = Constant.prepareDialogPropArray[1];
		game.onGl(() -> {
			Configuration.settingData.subProp(propId, Configuration.settingData.getProp(propId));
			Configuration.settingData.addProp(1, 100000);
			Configuration.settingData.addProp(2, 1000);
			return null;
		});
		game.tap("prop_1");
		game.waitForDialog(BuyBoostsDialog.class);
		Actor buy = game.onGl(() -> ((Group) game.find("item1")).findActor("btn_buy"));
		game.tap(buy);
		game.waitForDialog(PrepareV2Dialog.class);
		assertTrue(game.onGl(() -> Configuration.settingData.getProp(propId)) > 0);
	}

	/** The battle's own end path once it runs: the last wave is over; the finish dialog follows. */
	private static void winBattle() {
		game.waitFor(() -> GameScreen.getGamePanel().getGamePanelState() == GamePanel.GamePanelState.gaming);
		game.onGl(() -> {
			GameScreen.getGamePanel().setGamePanelState(GamePanel.GamePanelState.end);
			return null;
		});
		toFinishDialog();
	}

	/** Waits for the finish dialog and closes what the game may show over it (a rating or sale offer). */
	private static void toFinishDialog() {
		game.waitFor(() -> ((BaseScreen) ZGame.instance.getScreen()).getDialogs().stream().anyMatch(d -> d instanceof FinishDialogV2));
		GameDriver.sleep(1000);
		while (!(game.screen().getTopDialog() instanceof FinishDialogV2)) {
			int open = game.screen().getDialogs().size();
			game.pressBack();
			game.waitFor(() -> ((BaseScreen) ZGame.instance.getScreen()).getDialogs().size() < open);
		}
	}

	/** Scrolls the map to the level (0-based) and taps its planet. */
	private static void tapLevel(final int index) {
		game.onGl(() -> {
			LevelPlane plane = levelPlane(((LevelScreenV2) ZGame.instance.getScreen()).getStage().getRoot());
			ScrollPane pane = (ScrollPane) plane.getParent();
			pane.setScrollY(plane.getFocusLevelY(index));
			pane.updateVisualScroll();
			return null;
		});
		GameDriver.sleep(300);
		Actor planet = game.onGl(() -> {
			LevelPlane plane = levelPlane(((LevelScreenV2) ZGame.instance.getScreen()).getStage().getRoot());
			Vector2 at = plane.localToStageCoordinates(plane.getLevelPlanetPosition(index, new Vector2()));
			return plane.getStage().hit(at.x, at.y, true);
		});
		game.tap(planet);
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
