package com.quavivex;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.BossPrepareV2Dialog;
import com.quavivex.dialogs.DailyRewardDialog;
import com.quavivex.dialogs.FinishDialogV2;
import com.quavivex.dialogs.GuideDialog;
import com.quavivex.dialogs.PrepareV2Dialog;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.objects.EnemyBullet.EnemyBullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.boss.AniBossPlane;
import com.quavivex.objects.boss.Boss30SpecialSkillThrowKnife;
import com.quavivex.objects.boss.BossPart;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.screen.LoadScreen;
import com.quavivex.utils.zlibgdx.ZGame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Bosses, played by one player in one game (the tests run in name order and go on from
 * where the one before left off). The player has just passed stage 4, where boss 1 showed up; the
 * boss guide has not been seen yet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossJobsTest {
	/** GuideManager's named guides that such a player has seen: all but the boss guide. */
	private static final String[] SEEN_GUIDES = {"firstEnter", "moveFinger", "propsDropped", "prepareItem",
			"buyDrone", "depotSupply", "daily"};
	private static GameDriver game;

	@BeforeClass
	public static void startAtHomeAfterStageFour() throws Exception {
		game = GameDriver.start(GameDriver.newDataDir(), false);
		game.onGl(() -> {
			assertTrue("loading ended too early", ZGame.instance.getScreen() instanceof LoadScreen);
			Configuration.settingData.passLevel(1999, false, false);
			for (String guide : SEEN_GUIDES) {
				Configuration.settingData.markNamedGuideFinished(guide);
			}
			return null;
		});
		game.waitFor(HomeScreen.class);
		game.waitForDialog(DailyRewardDialog.class);
		game.tap("btn_claim");
		game.waitForNoDialog();
		// the player's progress, recorded through the save's own calls: stages 1 to 4 passed, boss 1
		// seen at the end of stage 4
		game.onGl(() -> {
			for (int level = 1001; level <= 1004; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
			Configuration.settingData.appearBoss(1);
			Configuration.saveData();
			return null;
		});
	}

	@AfterClass
	public static void exit() {
		if (game != null) {
			game.exit();
		}
	}

	/**
	 * The player beats the first boss from the level map and sees its rewards in the
	 * save. The boss guide leads from home to the first boss on the map; its prepare dialog starts
	 * the fight: a warning, the boss with its skills, its death and drops, and the win dialog with
	 * the boss rewards (first-win coins, diamonds, a skin piece), all in the save. The plane is made
	 * deathless and powered up as the debug tools' buttons do.
	 */
	@Test
	public void a_beatsTheFirstBossFromTheLevelMapAndGetsItsRewards() {
		// back on the home screen after stage 4, the boss guide starts
		game.tap("btn_play");
		game.waitFor(LevelScreenV2.class);
		game.tap("btn_back");
		game.waitFor(HomeScreen.class);
		Pilot.readGuide(game, game.waitForDialog(GuideDialog.class));
		game.tap("btn_play");
		game.waitFor(LevelScreenV2.class);
		game.tap(game.onGl(() -> firstBossOnTheMap(game.screen().getStage().getRoot())));
		game.waitForDialog(BossPrepareV2Dialog.class);
		assertTrue(game.onGl(() -> Configuration.settingData.isNamedGuideFinished("boss")));
		int coins = prop(1), diamonds = prop(2), skinPieces = prop(26);
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		assertEquals(Integer.valueOf(101), game.onGl(() -> GameInfo.startId));
		Pilot.waitForBattle(game);
		Pilot.deathless(game);
		Pilot.powerUp(game, 7);

		boolean[] seen = new boolean[3]; // warning, boss on the screen, boss bullets
		new Pilot(game).flyUntil(() -> {
			GamePanel panel = GameScreen.getGamePanel();
			if (panel != null && panel.hasBoss()) {
				seen[0] |= game.find("gameWarningGroup") != null;
				for (BaseCollision object : panel.getObjects()) {
					seen[1] |= object instanceof AniBossPlane && object.inScreen();
					seen[2] |= object instanceof EnemyBullet && GameInfo.wave == GameInfo.totalWave - 1;
				}
			}
			return game.screen().getTopDialog() instanceof FinishDialogV2;
		}, 180);
		assertTrue("the boss warning showed", seen[0]);
		assertTrue("the boss came on the screen", seen[1]);
		assertTrue("the boss shot", seen[2]);
		GamePanel panel = game.onGl(GameScreen::getGamePanel);
		assertEquals(GamePanel.GamePanelState.success, game.onGl(panel::getGamePanelState));
		assertEquals(1, (int) game.onGl(panel::getKillBoss));

		// the boss drops: a diamond at least (the first boss always drops one) and a skin piece
		int dropped = game.onGl(panel::getDiamondObtained);
		assertTrue(dropped >= 1);
		assertEquals(26, (int) game.onGl(panel::getSkinPiecesIdObtained));
		game.waitFor(() -> game.find("btn_next") != null && game.find("btn_next").isTouchable());
		assertTrue(game.onGl(() -> Configuration.settingData.checkPass(101)));
		// (missions completed on the way may add their own coins and diamonds)
		assertTrue(prop(2) >= diamonds + dropped);
		assertEquals(dropped, (int) game.onGl(() -> Configuration.settingData.getBossDiamondDrop(101)));
		assertEquals(skinPieces + 1, prop(26));
		assertEquals(1, (int) game.onGl(() -> Configuration.settingData.getBossSkinPiecesDrop(101)));
		int firstWin = game.onGl(() -> GameInfo.bossBean.getCoinBoss_first());
		assertTrue(prop(1) >= coins + firstWin + game.onGl(() -> GameInfo.collectedItems.get(1, 0)));
	}

	/**
	 * A beaten boss level cools down before it can be fought again; in its prepare dialog the
	 * start button offers a video instead, which clears the cooldown.
	 */
	@Test
	public void b_theBossCooldownIsSkippedByAVideo() {
		game.tap("btn_next");
		game.waitFor(LevelScreenV2.class);
		game.tap(game.onGl(() -> firstBossOnTheMap(game.screen().getStage().getRoot())));
		game.waitForDialog(BossPrepareV2Dialog.class);
		// the dialog opens on the next difficulty; the player goes back to normal
		game.tap("normal_btn");
		game.waitFor(() -> game.find("cd_group") != null);
		assertEquals(null, game.find("start_group"));
		assertTrue(game.onGl(() -> System.currentTimeMillis() - Configuration.settingData.checkBossLastPassTime(101) < 60000));
		game.tap("btn_start");
		game.waitFor(() -> game.find("start_group") != null);
		assertEquals(null, game.find("cd_group"));
		assertTrue(game.onGl(() -> System.currentTimeMillis() - Configuration.settingData.checkBossLastPassTime(101)
				> 30 * 60 * 1000L));
		game.tap("btn_close");
		game.waitForNoDialog();
	}

	/**
	 * A normal stage whose last wave is a boss: stage 4 again. After the waves the boss warning
	 * comes, the boss is beaten and the win dialog follows.
	 */
	@Test
	public void c_aNormalStageEndsWithItsBoss() {
		// the map shows the newest difficulty open; the player goes back to normal
		while (game.find("normal_text") == null) {
			game.tap("left_enabled");
			GameDriver.sleep(500);
		}
		game.tapText("4");
		game.waitForDialog(PrepareV2Dialog.class);
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		assertEquals(Integer.valueOf(1004), game.onGl(() -> GameInfo.startId));
		Pilot.waitForBattle(game);
		Pilot.deathless(game);
		Pilot.powerUp(game, 7);
		boolean[] warned = {false};
		Random random = MathUtils.random;
		try {
			new Pilot(game).flyUntil(() -> {
				GamePanel panel = GameScreen.getGamePanel();
				if (panel != null && panel.hasBoss()) {
					warned[0] |= game.find("gameWarningGroup") != null;
					assertEquals(GameInfo.totalWave - 1, GameInfo.wave);
				}
				if (panel != null && panel.getGamePanelState() == GamePanel.GamePanelState.end) {
					// the win dialog's chance rolls for a video offer come out for the player (see d_)
					MathUtils.random = LUCKY;
				}
				return game.screen().getTopDialog() instanceof FinishDialogV2;
			}, 180);
		} finally {
			game.onGl(() -> MathUtils.random = random);
		}
		assertTrue(warned[0]);
		assertEquals(1, (int) game.onGl(() -> GameScreen.getGamePanel().getKillBoss()));
		assertEquals(GamePanel.GamePanelState.success, game.onGl(() -> GameScreen.getGamePanel().getGamePanelState()));
	}

	/** Rolls that always come out lowest: MathUtils.random(a, b) gives a. */
	private static final Random LUCKY = new RandomXS128() {
		@Override
		public int nextInt(int n) {
			return 0;
		}
	};

	/**
	 * The video on the win dialog: a player at stage 4 or later who won a normal stage may be
	 * offered coins for a video. Watching it adds the coins and turns the button off.
	 */
	@Test
	public void d_aVideoOnTheWinDialogAddsCoins() {
		game.waitFor(() -> game.find("btn_ad") != null && game.find("btn_ad").isTouchable());
		int coins = prop(1);
		int offered = Integer.parseInt(((Label) game.find("btn_ad/coin_count_label")).getText().toString().replaceAll("\\D", ""));
		assertTrue(offered > 0);
		game.tap("btn_ad");
		game.waitFor(() -> Configuration.settingData.getProp(1) == coins + offered, 10);
		game.waitFor(() -> game.find("btn_ad") == null || !game.find("btn_ad").isTouchable(), 5);
	}

	/**
	 * A boss with special skills shows them (boss level 13): boss 31 throws knives that come back,
	 * boss 32 dashes at the plane, and boss 13 jumps over the plane after a warning mark and fires
	 * from its pods. Boss 13's core has HP of its own; when it breaks, its guns break off.
	 */
	@Test
	public void e_bossesShowTheirSpecialSkillsAndPartsBreakOff() {
		game.onGl(() -> {
			GameScreen.battleInfo = new GameInfo.BattlePrepareInfo(113);
			game.screen().end(GameScreen.class);
			return null;
		});
		game.waitFor(() -> ZGame.instance.getScreen() instanceof GameScreen && GameInfo.startId == 113);
		Pilot.waitForBattle(game);
		Pilot.deathless(game);
		Pilot.powerUp(game, 7);
		boolean[] seen = new boolean[6]; // knife, dash, jump, pods, core broken, its guns off
		new Pilot(game).flyUntil(() -> {
			GamePanel panel = GameScreen.getGamePanel();
			if (panel == null) {
				return false;
			}
			float planeY = panel.getPlayerPlane().getY(Align.center);
			for (BaseCollision object : panel.getObjects()) {
				seen[0] |= object instanceof Boss30SpecialSkillThrowKnife.Knife;
				if (object instanceof AniBossPlane) {
					AniBossPlane boss = (AniBossPlane) object;
					int skin = boss.getBossBean().getSkinId();
					boolean low = boss.getY(Align.center) < planeY + 350;
					seen[1] |= skin == 31 && low;
					if (skin == 12) {
						seen[2] |= low;
						BossPart pod = boss.getParts().get(5);
						seen[3] |= !pod.canTouch;
						seen[4] |= boss.getParts().get(1).isBroken();
						seen[5] |= !boss.getPieceManager().getAlive(1) && !boss.getPieceManager().getAlive(2);
					}
				}
			}
			return seen[0] && seen[1] && seen[2] && seen[3] && seen[4] && seen[5];
		}, 200);
	}

	private static int prop(int id) {
		return game.onGl(() -> Configuration.settingData.getProp(id));
	}

	/**
	 * The first boss's node on the level map, where it takes taps: its picture sits in a group that
	 * only its children touch, with a bare actor on top that receives the taps.
	 */
	private static Actor firstBossOnTheMap(Group group) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable
					&& actor.getParent().getTouchable() == Touchable.childrenOnly) {
				Object region = ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
				if (region instanceof TextureAtlas.AtlasRegion
						&& ((TextureAtlas.AtlasRegion) region).name.equals("level_map_boss_1")) {
					for (Actor child : actor.getParent().getChildren()) {
						if (child.getClass() == Actor.class && child.getListeners().size > 0) {
							return child;
						}
					}
				}
			}
			if (actor instanceof Group) {
				Actor found = firstBossOnTheMap((Group) actor);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
