package com.quavivex;

import com.quavivex.download.stages.StageDownloadManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * With the analytics answering levelTest that a test version of stage 1 is out, playing stage 1
 * downloads it from the download stand-in and records its minor version; the next battle of
 * stage 1 plays it (two waves where the built stage has three).
 */
public class StageTestJobTest {
	@Test
	public void aTestVersionOfStageOnePlaysFromTheNextBattle() throws Exception {
		GameDriver.answerEngagements(GameDriver.newDataDir(), "{\"levelTest\":{\"levelTestBox\":\"TRUE\",\"levelVersion\":1}}");
		GameDriver game = GameDriver.startAtHomeDailyRewardClaimed();

		game.playStage("1");
		assertEquals(3, (int) game.onGl(() -> GameInfo.totalWave));
		game.waitFor(() -> StageDownloadManager.getInstance().getStageMinor(1001) == 1);
		game.quitBattle();
		game.closeDialogs();

		game.playStage("1");
		assertEquals(2, (int) game.onGl(() -> GameInfo.totalWave));
		game.exit();
	}
}
