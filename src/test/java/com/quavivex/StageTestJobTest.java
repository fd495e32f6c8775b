package com.quavivex;

import com.quavivex.desktop.AnalyticsStandIn;
import com.quavivex.dialogs.PauseDialog;
import com.quavivex.download.stages.StageDownloadManager;
import com.quavivex.screen.HomeScreen;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * With the analytics answering levelTest that a test version of stage 1 is out, playing stage 1
 * downloads it from the download stand-in and records its minor version; the next battle of
 * stage 1 plays it (two waves where the built stage has three).
 */
public class StageTestJobTest {
	@Test
	public void aTestVersionOfStageOnePlaysFromTheNextBattle() throws Exception {
		File answers = new File(GameDriver.newDataDir(), "engagements.json");
		Files.write(answers.toPath(), "{\"levelTest\":{\"levelTestBox\":\"TRUE\",\"levelVersion\":1}}".getBytes(StandardCharsets.UTF_8));
		System.setProperty(AnalyticsStandIn.ENGAGEMENTS_PROPERTY, answers.getPath());
		GameDriver game = GameDriver.startAtHomeDailyRewardClaimed();

		game.playStage("1");
		assertEquals(3, (int) game.onGl(() -> GameInfo.totalWave));
		game.waitFor(() -> StageDownloadManager.getInstance().getStageMinor(1001) == 1);
		game.tap("btn_pause");
		game.waitForDialog(PauseDialog.class);
		game.tap("btn_menu");
		game.waitFor(HomeScreen.class);
		game.closeDialogs();

		game.playStage("1");
		assertEquals(2, (int) game.onGl(() -> GameInfo.totalWave));
		game.exit();
	}
}
