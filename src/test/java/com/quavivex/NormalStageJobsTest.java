package com.quavivex;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.BattleSpinDialog;
import com.quavivex.dialogs.FinishDialogV2;
import com.quavivex.dialogs.PauseDialog;
import com.quavivex.dialogs.PrepareV2Dialog;
import com.quavivex.dialogs.ResumeDialog;
import com.quavivex.dialogs.SaleDialog;
import com.quavivex.dialogs.SaveDialog;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.objects.EnemyBullet.EnemyBullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.screen.GameScreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A normal stage, played by one player in one game (the tests run in name order and go
 * on from where the one before left off).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NormalStageJobsTest {
	private static GameDriver game;

	@BeforeClass
	public static void startAtHome() throws Exception {
		game = GameDriver.startAtHomeDailyRewardClaimed();
	}

	@AfterClass
	public static void exit() {
		if (game != null) {
			game.exit();
		}
	}

	/**
	 * From the home screen the player plays stage 1 through to the win dialog, and the
	 * coins are added to the save. The waves come in, the plane follows the finger and shoots,
	 * the enemies shoot back and die, and the coins they drop are collected. The plane is made
	 * deathless as the debug tools' "deathless" button does, so the run always gets through.
	 */
	@Test
	public void a_playsStageOneFromHomeToTheWinDialogWithTheCoinsSaved() {
		int coins = game.onGl(() -> Configuration.settingData.getProp(1));
		game.playStage("1");
		assertEquals(Integer.valueOf(1001), game.onGl(() -> GameInfo.startId));
		Pilot.waitForBattle(game);
		Pilot.deathless(game);

		float[] planeX = {Float.MAX_VALUE, -Float.MAX_VALUE};
		boolean[] enemyShot = {false};
		new Pilot(game).flyUntil(() -> {
			GamePanel panel = GameScreen.getGamePanel();
			if (panel == null) {
				return game.screen().getTopDialog() instanceof FinishDialogV2;
			}
			planeX[0] = Math.min(planeX[0], panel.getPlayerPlane().getX());
			planeX[1] = Math.max(planeX[1], panel.getPlayerPlane().getX());
			for (BaseCollision object : panel.getObjects()) {
				enemyShot[0] |= object instanceof EnemyBullet;
			}
			return game.screen().getTopDialog() instanceof FinishDialogV2;
		}, 150);
		assertTrue("the plane follows the finger across the screen", planeX[1] - planeX[0] > 300);
		assertTrue("the enemies shoot back", enemyShot[0]);
		GamePanel panel = game.onGl(GameScreen::getGamePanel);
		assertEquals(GamePanel.GamePanelState.success, game.onGl(panel::getGamePanelState));
		assertEquals(Integer.valueOf(3), game.onGl(() -> GameInfo.wave));
		assertTrue("enemies died", game.onGl(panel::getKillMob) > 20);
		int collected = game.onGl(() -> GameInfo.collectedItems.get(1, 0));
		assertTrue("dropped coins were collected", collected > 0);

		// the win dialog: its stars, the coins (first pass plus the collected ones) and "Next"
		game.waitFor(() -> game.find("btn_next") != null && game.find("btn_next").isTouchable());
		assertTrue(game.onGl(() -> Configuration.settingData.checkPass(1001)));
		assertTrue(game.find("star1").isVisible());
		// the stage's name and the missions' title are not covered by the missions
		Group missions = (Group) game.find("mission_group");
		assertTrue(game.find("level_label").getY() >= missions.getTop());
		assertTrue(missions.getY() + missions.findActor("word").getY() >= game.find("mission_container").getTop());
		// coins for a video are offered only from stage 4 on
		assertEquals(null, game.find("btn_ad"));
		int firstPass = game.onGl(() -> Assets.instance.levelBeans.get(1001).getCoin_num_first()
				+ Assets.instance.levelBeans.get(1001).getCoinBoss_first());
		assertEquals(coins + firstPass + collected, (int) game.onGl(() -> Configuration.settingData.getProp(1)));
	}

	/** Next after the first win of stage 1 offers the bonus wheel; a free spin adds its prize to the save. */
	@Test
	public void b_theBonusWheelAfterTheWinAddsItsPrize() {
		int[] props = props();
		game.tap("btn_next");
		game.waitForDialog(BattleSpinDialog.class);
		game.tap("btn_spin_free");
		int[] after = props();
		int gained = 0;
		for (int i = 0; i < props.length; i++) {
			gained += after[i] > props[i] ? 1 : 0;
		}
		assertEquals("one prize was added", 1, gained);
		game.waitFor(() -> !(game.screen().getTopDialog() instanceof BattleSpinDialog), 20);
	}

	/** A lost run may bring a sale offer over the finish dialog; the player closes it. */
	private static void closeSaleOverFinish() {
		game.waitFor(() -> game.screen().getDialogs().stream().anyMatch(d -> d instanceof FinishDialogV2));
		if (game.onGl(() -> game.screen().getTopDialog() instanceof SaleDialog)) {
			game.pressBack();
		}
		game.waitForDialog(FinishDialogV2.class);
	}

	private static int[] props() {
		return game.onGl(() -> {
			int[] props = new int[100];
			for (int i = 1; i < props.length; i++) {
				props[i] = Configuration.settingData.getProp(i);
			}
			return props;
		});
	}

	/**
	 * The player loses another run to the lose dialog after declining the revive. The
	 * plane waits where it is and is shot down; the continue dialog offers the revive, "No thanks"
	 * declines it and the lose dialog offers "Retry".
	 */
	@Test
	public void c_losesAnotherRunToTheLoseDialogAfterDecliningRevive() {
		PrepareV2Dialog prepare = game.waitForDialog(PrepareV2Dialog.class);
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		int stage = game.onGl(() -> GameInfo.startId);
		game.waitForDialog(SaveDialog.class);
		assertFalse(game.onGl(() -> GameScreen.getGamePanel().getPlayerPlane().alive));
		assertTrue(game.find("btn_money").isVisible());
		game.tap("btn_giveUp");
		closeSaleOverFinish();
		assertEquals(GamePanel.GamePanelState.failure, game.onGl(() -> GameScreen.getGamePanel().getGamePanelState()));
		assertFalse(game.onGl(() -> Configuration.settingData.checkPass(stage)));
		game.waitFor(() -> game.find("btn_restart") != null && game.find("btn_restart").isTouchable());
		assertEquals(null, game.find("btn_next"));
	}

	/**
	 * Retry goes back to the stage's prepare dialog. The player owns a bomb, a shield and an extra
	 * life (a heart), picks the three boosts and starts; the bomb and shield buttons then show by
	 * the plane. The bomb kills the enemies on the screen, the shield covers the plane, and each
	 * button goes once used.
	 */
	@Test
	public void d_theBombAndShieldButtonsWork() {
		game.onGl(() -> {
			Configuration.settingData.addProp(3, 1 - Configuration.settingData.getProp(3));
			Configuration.settingData.addProp(4, 1 - Configuration.settingData.getProp(4));
			Configuration.settingData.addProp(5, 1 - Configuration.settingData.getProp(5));
			return null;
		});
		game.tap("btn_restart");
		// Retry may first offer the bonus wheel for a video; the player closes it
		game.waitFor(() -> game.screen().getTopDialog() instanceof PrepareV2Dialog
				|| game.screen().getTopDialog() instanceof BattleSpinDialog);
		if (game.onGl(() -> game.screen().getTopDialog() instanceof BattleSpinDialog)) {
			game.tap("btn_close");
		}
		game.waitForDialog(PrepareV2Dialog.class);
		// the boost slots hold power up, max power, extra life, bomb, shield, slow motion
		game.tap("prop_3");
		game.tap("prop_4");
		game.tap("prop_5");
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		assertEquals(0, (int) game.onGl(() -> Configuration.settingData.getProp(3) + Configuration.settingData.getProp(4)
				+ Configuration.settingData.getProp(5)));
		Pilot.waitForBattle(game);
		GameScreen screen = (GameScreen) game.screen();
		game.waitFor(() -> GameScreen.getGamePanel().getCurrentWaveMobs() > 0
				&& GameScreen.getGamePanel().getObjects().select(o -> o instanceof MobPlane && o.inScreen()).iterator().hasNext());
		int killed = game.onGl(() -> GameScreen.getGamePanel().getKillMob());
		game.tap(game.onGl(() -> screen.getPropActor(GamePanel.PropState.bomb)));
		game.waitFor(() -> GameScreen.getGamePanel().getKillMob() > killed + 2, 5);
		assertFalse(game.onGl(() -> GameScreen.getGamePanel().getPropState().contains(GamePanel.PropState.bomb)));
		assertEquals(null, game.onGl(() -> screen.getPropActor(GamePanel.PropState.bomb)));

		game.tap(game.onGl(() -> screen.getPropActor(GamePanel.PropState.shield)));
		game.waitFor(() -> GameScreen.getGamePanel().getPlayerPlane().isPropsShieldOperating(), 5);
		assertEquals(null, game.onGl(() -> screen.getPropActor(GamePanel.PropState.shield)));
	}

	/** The pause button stops the battle under the pause dialog; resume lets it go on. */
	@Test
	public void e_pauseStopsTheBattleAndResumeGoesOn() {
		game.tap("btn_pause");
		game.waitForDialog(PauseDialog.class);
		assertEquals(GamePanel.GamePanelState.pause, game.onGl(() -> GameScreen.getGamePanel().getGamePanelState()));
		float time = game.onGl(() -> GameScreen.getGamePanel().getGameTime());
		GameDriver.sleep(1000);
		assertEquals(time, game.onGl(() -> GameScreen.getGamePanel().getGameTime()), 0f);
		game.tap("btn_resume");
		game.waitFor(() -> game.screen().getDialogs().isEmpty());
		game.waitFor(() -> GameScreen.getGamePanel().getGameTime() > time + 0.5f, 5);
		assertEquals(GamePanel.GamePanelState.gaming, game.onGl(() -> GameScreen.getGamePanel().getGamePanelState()));
	}

	/**
	 * Dying offers a revive: the heart picked before the battle brings the plane back by itself;
	 * at the next death the continue dialog offers a video (the first save is by video or coins),
	 * and at the one after that coins, which are spent. Each revive counts 3-2-1 and the plane flies
	 * again.
	 */
	@Test
	public void f_dyingOffersRevivesByHeartVideoAndCoins() {
		GamePanel panel = game.onGl(GameScreen::getGamePanel);
		// the plane waits where it is until it is shot down; the heart revives it
		game.waitFor(() -> panel.getDeadNum() == 1, 60);
		game.waitFor(() -> panel.getPlayerPlane().alive, 10);
		assertEquals(0, game.onGl(() -> game.screen().getDialogs().size()).intValue());
		assertFalse(game.onGl(() -> panel.getPropState().contains(GamePanel.PropState.heart)));

		game.waitForDialog(SaveDialog.class);
		assertTrue(game.find("btn_video").isVisible());
		game.tap("btn_video");
		game.waitForDialog(ResumeDialog.class);
		game.waitFor(() -> panel.getPlayerPlane().alive && game.screen().getDialogs().isEmpty(), 10);
		assertEquals(2, (int) game.onGl(() -> GameInfo.reviveTimes));

		game.waitForDialog(SaveDialog.class);
		int coins = game.onGl(() -> Configuration.settingData.getProp(1));
		int price = game.onGl(() -> GameInfo.levelBean.getRevivefirst_coin()
				* Assets.instance.gameConfig.getReviveConfig().getReviveGoldNum()[1]);
		game.tap("btn_money");
		game.waitForDialog(ResumeDialog.class);
		assertEquals(coins - price, (int) game.onGl(() -> Configuration.settingData.getProp(1)));
		game.waitFor(() -> panel.getPlayerPlane().alive && game.screen().getDialogs().isEmpty(), 10);
		assertEquals(3, (int) game.onGl(() -> GameInfo.reviveTimes));
		assertEquals(GamePanel.GamePanelState.gaming, game.onGl(panel::getGamePanelState));
	}

	/**
	 * A run allows three saved deaths (heart revives aside) outside a boss's last wave: the third
	 * costs three times the stage's revive price, and the death after it ends the run lost without
	 * offering a revive.
	 */
	@Test
	public void g_afterTheThirdSaveTheNextDeathEndsTheRun() {
		GamePanel panel = game.onGl(GameScreen::getGamePanel);
		game.waitForDialog(SaveDialog.class);
		assertEquals(3, (int) game.onGl(panel::getSaveDeadNum));
		int coins = game.onGl(() -> Configuration.settingData.getProp(1));
		game.tap("btn_money");
		game.waitForDialog(ResumeDialog.class);
		assertEquals(coins - 3 * game.onGl(() -> GameInfo.levelBean.getRevivefirst_coin()),
				(int) game.onGl(() -> Configuration.settingData.getProp(1)));
		game.waitFor(() -> panel.getPlayerPlane().alive && game.screen().getDialogs().isEmpty(), 10);

		game.waitFor(() -> panel.getSaveDeadNum() == 4, 60);
		game.waitFor(() -> {
			assertFalse(game.screen().getTopDialog() instanceof SaveDialog);
			return game.screen().getDialogs().stream().anyMatch(d -> d instanceof FinishDialogV2);
		}, 20);
		assertEquals(GamePanel.GamePanelState.failure, game.onGl(panel::getGamePanelState));
	}
}
