package com.quavivex.game;

import com.badlogic.gdx.math.MathUtils;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.screen.GameScreen;

/**
 * Bullet time, bought as a boost before the battle. While the finger is off the screen the game
 * runs slower; that drains a limited timer, and once it is empty slowing is over for the battle.
 * The ratio eases between full and slow speed instead of jumping.
 */
public class SlowMotionManager {
    /**
     * Seconds of real time the slow motion lasts in total.
     */
    static final float TOTAL_SLOW_TIME = 10f;
    static final float SLOW_RATIO = 0.35f;
    /**
     * Change of the ratio per real second while easing.
     */
    private static final float EASE_SPEED = 4f;

    private final boolean enabled;
    private float timeLeft;
    private boolean slowing;
    private float ratio = 1;

    public SlowMotionManager(boolean enabled) {
        this.enabled = enabled;
        this.timeLeft = enabled ? TOTAL_SLOW_TIME : 0;
    }

    public void act(float rawDelta) {
        if (slowing && isPanelRunning()) {
            timeLeft -= rawDelta;
            if (timeLeft <= 0) {
                timeLeft = 0;
                slowing = false;
            }
        }
        float target = slowing ? SLOW_RATIO : 1f;
        if (ratio < target) {
            ratio = Math.min(target, ratio + EASE_SPEED * rawDelta);
        } else if (ratio > target) {
            ratio = Math.max(target, ratio - EASE_SPEED * rawDelta);
        }
    }

    /**
     * The timer only runs while the panel plays, not while it is paused or frozen for a guide.
     */
    private boolean isPanelRunning() {
        GamePanel panel = GameScreen.getGamePanel();
        if (panel == null) {
            return true;
        }
        GamePanel.GamePanelState state = panel.getGamePanelState();
        return state != GamePanel.GamePanelState.pause && state != GamePanel.GamePanelState.guide
                && state != GamePanel.GamePanelState.deadPause;
    }

    public float getSlowRatio() {
        return ratio;
    }

    public void startSlowMotion() {
        if (canSlow()) {
            slowing = true;
        }
    }

    public void stopSlowMotion() {
        slowing = false;
    }

    public boolean canSlow() {
        return enabled && timeLeft > 0;
    }

    public boolean isSlowing() {
        return slowing;
    }

    public float getSlowTimerLeftRatio() {
        return MathUtils.clamp(timeLeft / TOTAL_SLOW_TIME, 0, 1);
    }
}
