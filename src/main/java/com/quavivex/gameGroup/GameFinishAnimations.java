/*
 * Drives the stage-clear speed-up of the shared background and draws falling speed lines over it.
 * start seeds every line above the screen and arms a delay; act counts the delay down, then
 * switches the background to unlimited scroll and ramps its speed multiplier from 1 to 8 over 1.2
 * seconds while the lines fall faster on the same ramp. stop puts the multiplier back to 1 but
 * leaves unlimited scroll on.
 */
package com.quavivex.gameGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;

/**
 * The stage-cleared fly-out: after the given delay the background speeds up and never stops
 * scrolling while speed lines rush down the screen, until stop() when the finish dialog shows.
 * The lines take the colour of the level's difficulty.
 */
public class GameFinishAnimations extends Actor {
    private static final int LINE_COUNT = 24;
    private static final float RAMP_DURATION = 1.2f;
    private static final float MAX_SPEED_MULTIPLIER = 8f;
    private static final float LINE_SPEED = 2600f;
    private static final Color[] DIFFICULTY_COLOR = {
            new Color(0.6f, 0.9f, 1f, 1f),
            new Color(1f, 0.7f, 0.3f, 1f),
            new Color(1f, 0.35f, 0.6f, 1f),
    };

    private final AbstractGameBg bg;
    private final TextureRegion lineRegion;
    private final float[] lineX = new float[LINE_COUNT];
    private final float[] lineY = new float[LINE_COUNT];
    private final float[] lineLength = new float[LINE_COUNT];
    private final Color lineColor = new Color();
    private boolean running;
    private float delay;
    private float time;

    public GameFinishAnimations(AbstractGameBg bg) {
        this.bg = bg;
        this.lineRegion = Assets.instance.game.findRegion("finish_speed_line");
        setTouchable(Touchable.disabled);
    }

    public void start(int difficulty, float delay) {
        // Difficulty 1 maps to the first colour; values outside 1 to 3 clamp to the ends, so 5
        // gives index 2.
        lineColor.set(DIFFICULTY_COLOR[MathUtils.clamp(difficulty - 1, 0, DIFFICULTY_COLOR.length - 1)]);
        this.delay = delay;
        this.time = 0;
        this.running = true;
        for (int i = 0; i < LINE_COUNT; i++) {
            lineX[i] = MathUtils.random(Configuration.adjustScreenWidth);
            // Lines start between one and two screen heights up, so they only fall into view once
            // the ramp has built speed.
            lineY[i] = MathUtils.random(Configuration.adjustScreenHeight, Configuration.adjustScreenHeight * 2);
            lineLength[i] = MathUtils.random(120f, 360f);
        }
    }

    public void stop() {
        // A second stop, or one before start, leaves the background multiplier alone.
        if (!running) {
            return;
        }
        running = false;
        bg.setSpeedMultiplier(1);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!running) {
            return;
        }
        if (delay > 0) {
            delay -= delta;
            // The frame that ends the delay only switches the scroll mode; the ramp starts
            // counting on the next frame.
            if (delay <= 0) {
                bg.setUnlimitedScroll(true);
            }
            return;
        }
        time += delta;
        float ramp = Math.min(1, time / RAMP_DURATION);
        bg.setSpeedMultiplier(1 + (MAX_SPEED_MULTIPLIER - 1) * ramp);
        for (int i = 0; i < LINE_COUNT; i++) {
            // At ramp 0.5, reached 0.6 seconds in, a line falls 1300 units per second.
            lineY[i] -= LINE_SPEED * ramp * delta;
            // Once a line's top passes below zero it respawns up to 200 units above the screen
            // with a new x and length.
            if (lineY[i] + lineLength[i] < 0) {
                lineX[i] = MathUtils.random(Configuration.adjustScreenWidth);
                lineY[i] = Configuration.adjustScreenHeight + MathUtils.random(200f);
                lineLength[i] = MathUtils.random(120f, 360f);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!running || delay > 0) {
            return;
        }
        // Lines fade in with the ramp, capping at 0.7 alpha.
        float alpha = Math.min(1, time / RAMP_DURATION) * 0.7f;
        batch.setColor(lineColor.r, lineColor.g, lineColor.b, alpha * parentAlpha);
        for (int i = 0; i < LINE_COUNT; i++) {
            batch.draw(lineRegion, getX() + lineX[i], getY() + lineY[i], 4f, lineLength[i]);
        }
        batch.setColor(Color.WHITE);
    }
}
