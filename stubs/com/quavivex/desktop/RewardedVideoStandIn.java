package com.quavivex.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;

/**
 * Stand-in for the ad network's rewarded video. A video is always loaded and ready; showing it
 * "plays" for PLAY_SECONDS and reports it watched to the end, so the reward path runs. The next
 * video is ready right after.
 */
public class RewardedVideoStandIn {
	public static final float PLAY_SECONDS = 0.5f;

	private boolean ready;
	private volatile PendingAction pendingAction = PendingAction.none;

	/** Loads a video; the game hears it is ready. */
	public void load() {
		ready = true;
		GalaxyAttackGame.onVideoAdReady();
	}

	public boolean isReady() {
		return ready;
	}

	public PendingAction getPendingAction() {
		return pendingAction;
	}

	public boolean show(final PendingAction action) {
		if (!ready) {
			return false;
		}
		ready = false;
		pendingAction = action;
		Gdx.app.log("RewardedVideo", "playing for " + action);
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				pendingAction = PendingAction.none;
				Gdx.app.log("RewardedVideo", "watched for " + action);
				GalaxyAttackGame.onVideoAdFinished(action, true);
				load();
			}
		}, PLAY_SECONDS);
		return true;
	}
}
