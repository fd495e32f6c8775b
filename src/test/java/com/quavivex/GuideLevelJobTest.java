package com.quavivex;

import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.EmergencyDialog;
import com.quavivex.dialogs.GuideDialog;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Issue 7, the first-run guide level: the emergency text, the guide's text dialogs that wait for a
 * tap (entering the level, moving the finger), then the player flies the level through and lands
 * on the home screen with the guide level passed.
 */
public class GuideLevelJobTest {
	@Test
	public void newPlayerIsGuidedThroughTheFirstLevelToTheHomeScreen() throws Exception {
		GameDriver game = GameDriver.start();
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
		game.exit();
	}
}
