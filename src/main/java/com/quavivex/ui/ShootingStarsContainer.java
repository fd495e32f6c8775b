/*
 * Animates a burst of shooting stars made from one particle effect and its copies, alternating
 * between a random wait and a showing phase. act() drives the cycle. While waiting, time is
 * counted until a 2–5 s duration elapses. startShowing() then places between one and four stars
 * above and to the right of the screen. updateShowing() moves every star diagonally each frame and
 * returns to waiting once all of them have left the screen. draw() renders only during the showing
 * phase, and it restores the batch's blend state afterwards.
 */
package com.quavivex.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;

public class ShootingStarsContainer extends Actor {
    /**
     * Seconds of idle time between bursts; each wait draws a fresh duration from this range.
     */
    private static final float MIN_WAIT_DURATION = 2;
    private static final float MAX_WAIT_DURATION = 5;
    /**
     * Range of the ratio r that pushes a star's start point further off-screen by r × 600 units on
     * both axes.
     */
    private static final float MIN_START_OFFSCREEN_DIST_RATIO = 0.f;
    private static final float MAX_START_OFFSCREEN_DIST_RATIO = 1;

    /**
     * Minimum vertical gap between the start heights of stars in the same burst.
     */
    private static final float UNIQUE_THRESHOLD = 50f;

    /**
     * Per-second velocity of every star; equal negative components move stars down-left at 45
     * degrees.
     */
    private static final float DELTA_X = -600;
    private static final float DELTA_Y = -600;

    /**
     * A star counts as gone once its x or its y falls below -200.
     */
    private static final float OUTSIDE_Y = -200;
    private static final float OUTSIDE_X = -200;

    private static final float MIN_START_Y = 0.30f;
    private static final float MAX_START_Y = 1.30f;

    private static final int MAX_STARS = 4;
    /**
     * Start heights already picked in the current burst, indexed by star, so that getUniqueY can
     * compare against earlier stars.
     */
    float[] tmp = new float[MAX_STARS];
    private ParticleEffect[] effects = new ParticleEffect[MAX_STARS];
    private Vector2[] positions;
    private float waitTime, waitDuration;
    private boolean showing;
    private int count;

    public ShootingStarsContainer() {
        effects[0] = new ParticleEffect();
        effects[0].load(Gdx.files.internal("animations/particle/tw"), Assets.instance.ui);
        // Emitters leave their blend function set after drawing, which is why draw() saves and
        // restores the batch's blend functions.
        effects[0].setEmittersCleanUpBlendFunction(false);
        for (int i = 1; i < MAX_STARS; i++) {
            effects[i] = new ParticleEffect(effects[0]);
            effects[i].setEmittersCleanUpBlendFunction(false);
        }

        positions = new Vector2[MAX_STARS];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Vector2();
        }
        startWait();
    }

    @Override
    public void act(float delta) {
        if (showing)
            updateShowing(delta);
        else
            updateWaiting(delta);
    }

    private void updateWaiting(float delta) {
        waitTime += delta;
        if (waitTime >= waitDuration)
            startShowing();
    }

    /**
     * Draws random heights between 0.30 and 1.30 screen heights until one lies at least 50 units
     * from every height stored for stars 0..currentIndex-1, then records it. The loop has no retry
     * limit.
     */
    private float getUniqueY(int currentIndex) {
        while (true) {
            float v = MathUtils.random(MIN_START_Y, MAX_START_Y) * Configuration.adjustScreenHeight;
            boolean canCurrent = true;
            for (int i = 0; i < currentIndex; i++) {
                if (Math.abs(tmp[i] - v) < UNIQUE_THRESHOLD) {
                    canCurrent = false;
                    break;
                }
            }
            if (!canCurrent) continue;
            tmp[currentIndex] = v;
            return v;
        }
    }

    private void startShowing() {
        showing = true;
        // Inclusive integer range, so a burst has 1 to 4 stars; only the first count effects and
        // positions are used until the next burst.
        count = MathUtils.random(1, MAX_STARS);

        for (int i = 0; i < count; i++) {
            effects[i].reset();
            effects[i].start();
            float rawY = getUniqueY(i);
            // The ratio is negated and multiplied by negative deltas, giving a positive offset.
            // For example, r = 0.5 starts the star at (screenWidth + 300, rawY + 300).
            float ratio = -MathUtils.random(MIN_START_OFFSCREEN_DIST_RATIO, MAX_START_OFFSCREEN_DIST_RATIO);
            positions[i].set(Configuration.adjustScreenWidth + ratio * DELTA_X, rawY + ratio * DELTA_Y);
        }
    }

    protected void updateShowing(float delta) {
        boolean allOutside = true;
        for (int i = 0; i < count; i++) {
            positions[i].add(DELTA_X * delta, DELTA_Y * delta);
            effects[i].setPosition(positions[i].x, positions[i].y);
            effects[i].update(delta);
            // One star still on screen keeps the whole burst alive.
            if (!isOutside(positions[i])) allOutside = false;
        }

        if (allOutside)
            startWait();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!showing) return;
        // Saved before the effects draw so the batch's previous blend state can be put back
        // afterwards.
        int src = batch.getBlendSrcFunc();
        int srcAlpha = batch.getBlendSrcFuncAlpha();
        int dst = batch.getBlendDstFunc();
        int dstAlpha = batch.getBlendDstFuncAlpha();
        for (int i = 0; i < count; i++)
            effects[i].draw(batch);
        batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
    }

    private void startWait() {
        showing = false;
        waitTime = 0;
        waitDuration = MathUtils.random(MIN_WAIT_DURATION, MAX_WAIT_DURATION);
    }

    private boolean isOutside(Vector2 pos) {
        return (pos.x < OUTSIDE_X || pos.y < OUTSIDE_Y);
    }
}
