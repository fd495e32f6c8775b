package com.quavivex;

import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.EmergencyDialog;
import com.quavivex.dialogs.GuideDialog;
import com.quavivex.dialogs.PrepareV2Dialog;
import com.quavivex.dialogs.SupplyDepotDialog;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.gameGroup.SupplyDepotGuideLayerGroup;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The first-run guide level: the emergency text, the guide's text dialogs that wait for a
 * tap (entering the level, moving the finger), then the player flies the level through and lands
 * on the home screen with the guide level passed; there the prepare guide leads on to stage 1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuideLevelJobTest {
	private static GameDriver game;

	@AfterClass
	public static void exit() {
		if (game != null) {
			game.exit();
		}
	}

	@Test
	public void a_newPlayerIsGuidedThroughTheFirstLevelToTheHomeScreen() throws Exception {
		game = GameDriver.start();
		game.waitFor(GameScreen.class);
		assertEquals(Integer.valueOf(1999), game.onGl(() -> GameInfo.startId));
		game.waitForDialog(EmergencyDialog.class);
		// the emergency text closes by itself; the guide's text then waits for the player's taps
		GuideDialog guide = game.waitForDialog(GuideDialog.class);
		assertEquals(GamePanel.GamePanelState.guide, game.onGl(() -> GameScreen.getGamePanel().getGamePanelState()));
		Pilot.readGuide(game, guide);
		game.waitFor(() -> Configuration.settingData.isNamedGuideFinished("firstEnter"));

		// once the waves come the finger guide stops the battle until it is read
		GuideDialog finger = game.waitForDialog(GuideDialog.class);
		assertEquals(GamePanel.GamePanelState.guide, game.onGl(() -> GameScreen.getGamePanel().getGamePanelState()));
		Pilot.readGuide(game, finger);
		game.waitFor(() -> Configuration.settingData.isNamedGuideFinished("moveFinger"));
		assertFalse(game.onGl(() -> Configuration.settingData.isGuideFinished()));

		new Pilot(game).flyUntil(() -> game.screen() instanceof HomeScreen, 150);
		game.waitFor(HomeScreen.class);
		assertTrue(game.onGl(() -> Configuration.settingData.isGuideFinished()));
	}

	/**
	 * The prepare guide: after its text, taps pass only where it points, to Play, the first level,
	 * the bomb boost of the prepare dialog (which slides in) and Start; in the battle it points at
	 * the bomb button, whose tap ends it.
	 */
	@Test
	public void b_thePrepareGuideLeadsToStageOneWithABomb() {
		Pilot.readGuide(game, game.waitForDialog(GuideDialog.class));
		game.tap(game.onGl(() -> ((HomeScreen) game.screen()).getAttackActor()));
		game.waitFor(LevelScreenV2.class);
		game.tapText("1");
		PrepareV2Dialog prepare = game.waitForDialog(PrepareV2Dialog.class);
		game.tap(game.onGl(prepare::getProp4Actor));
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		assertTrue(game.onGl(() -> Configuration.settingData.isNamedGuideFinished("prepareItem")));
		Pilot.readGuide(game, game.waitForDialog(GuideDialog.class));
		assertEquals(GamePanel.GamePanelState.guide, game.onGl(() -> GameScreen.getGamePanel().getGamePanelState()));
		game.tap(game.onGl(() -> ((GameScreen) game.screen()).getPropActor(GamePanel.PropState.bomb)));
		game.waitFor(() -> GameScreen.getGamePanel().getGamePanelState() != GamePanel.GamePanelState.guide);
	}

	/**
	 * With stage 5 passed the supply depot guide points at the depot; a tap on the depot through it
	 * ends it, so the next guide (the boss's) starts on a later return home.
	 */
	@Test
	public void c_aTapOnTheSupplyDepotEndsItsGuide() {
		game.onGl(() -> {
			for (int level = 1001; level <= 1005; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
			Configuration.settingData.markNamedGuideFinished("buyDrone");
			return null;
		});
		game.quitBattle();
		game.waitFor(() -> game.screen().getStage().getRoot().getChildren().select(a -> a instanceof SupplyDepotGuideLayerGroup).iterator().hasNext());
		game.tap(game.onGl(() -> ((HomeScreen) game.screen()).getSupplyDepotIconActor()));
		game.waitForDialog(SupplyDepotDialog.class);
		game.closeDialogs();
		game.tap("btn_play");
		game.waitFor(LevelScreenV2.class);
		game.tap("btn_back");
		game.waitFor(HomeScreen.class);
		game.waitForDialog(GuideDialog.class);
	}
}
