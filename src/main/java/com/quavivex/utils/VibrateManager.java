/*
 * Turns game events into short device vibrations. Each event method checks a feature flag to
 * decide whether to vibrate or which length to use. Every pulse goes through vibrate, which also
 * requires the user's vibration setting. The flags start false and are set by
 * setShouldVibrateMobDead and setVibrateRemoteValues.
 */
package com.quavivex.utils;

import com.badlogic.gdx.Gdx;
import com.quavivex.assets.Configuration;

public class VibrateManager {
    /**
     * Durations are in milliseconds, the unit Gdx.input.vibrate takes. Each _B value is used when
     * the battle flag is false.
     */
    private static final int PLAYER_OBTAIN_MAX_DURATION_B = 10;
    private static final int PLAYER_OBTAIN_PLANE_DURATION_B = 10;
    private static final int PLAYER_OBTAIN_MAX_DURATION = 25;
    private static final int PLAYER_OBTAIN_PLANE_DURATION = 25;
    private static final int PLAYER_DEATH_VIBRATE_DURATION_B = 150;
    private static final int PLAYER_DEATH_VIBRATE_DURATION = 300;
    private static final int MOB_DEATH_VIBRATE_DURATION = 10;
    private static final int PACKAGE_OBTAIN_PROP_DURATION = 15;
    private static final int COIN_OBTAIN_DURATION_DURATION = 5;
    private static final int BUTTON_CLICK_DURATION = 5;
    private static final int BOX_OPEN_DURATION = 5;
    private static final int BOSS_DEATH_VIBRATE_DURATION = 600;
    private static final int BOSS_DEATH_VIBRATE_DURATION_B = 300;
    int lastVibrateTime;
    private boolean shouldVibrateWhenClickButton;
    private boolean shouldVibrateWhenGetSource;
    private boolean shouldVibrateWhenBattle;
    private static final int delta = 0;
    private static VibrateManager instance;
    private boolean shouldVibrateWhenMobDead;

    /**
     * Created on the first call and reused afterwards; the constructor is package-private.
     */
    public static VibrateManager getInstance() {
        if (instance == null) {
            instance = new VibrateManager();
        }
        return instance;
    }

    public void onClickButton() {
        if (shouldVibrateWhenClickButton) {
            vibrate(BUTTON_CLICK_DURATION);
        }
    }

    public void onObtainSource() {
        if (shouldVibrateWhenGetSource) {
            vibrate(COIN_OBTAIN_DURATION_DURATION);
        }
    }

    public void resetCD() {
        lastVibrateTime = 0;
    }

    public void onBoxOpen() {
        if (shouldVibrateWhenGetSource) {
            vibrate(BOX_OPEN_DURATION);
        }
    }

    public void onPackageCollect() {
        if (shouldVibrateWhenGetSource) {
            vibrate(PACKAGE_OBTAIN_PROP_DURATION);
        }
    }

    public void onPlayerDead() {
        // Battle flag on gives 300 ms, off gives 150 ms; the call still goes through the user's
        // vibration setting.
        if (shouldVibrateWhenBattle) {
            vibrate(PLAYER_DEATH_VIBRATE_DURATION);
        } else {
            vibrate(PLAYER_DEATH_VIBRATE_DURATION_B);
        }
    }

    public void onPlayerObtainPlane() {
        if (shouldVibrateWhenBattle) {
            vibrate(PLAYER_OBTAIN_PLANE_DURATION);
        } else {
            vibrate(PLAYER_OBTAIN_PLANE_DURATION_B);
        }
    }

    public void onPlayerObtainMax() {
        if (shouldVibrateWhenBattle) {
            vibrate(PLAYER_OBTAIN_MAX_DURATION);
        } else {
            vibrate(PLAYER_OBTAIN_MAX_DURATION_B);
        }
    }

    private void vibrate(int duration) {
        if (Configuration.settingData.isVibrate()) {
            // Cancels any pulse still running, so the new duration replaces it instead of
            // overlapping.
            Gdx.input.cancelVibrate();
            Gdx.input.vibrate(duration);
        }
    }

    VibrateManager() {
    }

    public void onMobDead() {
        if (shouldVibrateWhenMobDead) {
            vibrate(MOB_DEATH_VIBRATE_DURATION);
        }
    }

    public void onBossDead() {
        // Here the battle flag selects the 300 ms constant and its absence the 600 ms one.
        if (shouldVibrateWhenBattle) {
            vibrate(BOSS_DEATH_VIBRATE_DURATION_B);
        } else {
            vibrate(BOSS_DEATH_VIBRATE_DURATION);
        }
    }

    public void setShouldVibrateMobDead(boolean shouldVibrateWhenMobDead) {
        this.shouldVibrateWhenMobDead = shouldVibrateWhenMobDead;
    }

    public void setVibrateRemoteValues(boolean shouldVibrateWhenBattle, boolean shouldVibrateWhenClickButton) {
        this.shouldVibrateWhenBattle = shouldVibrateWhenBattle;
        this.shouldVibrateWhenClickButton = shouldVibrateWhenClickButton;
        // Resource-gain vibrations (coins, boxes, packages) follow the battle flag, not a value of
        // their own.
        this.shouldVibrateWhenGetSource = shouldVibrateWhenBattle;
    }
}
