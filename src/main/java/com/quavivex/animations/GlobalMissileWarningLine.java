package com.quavivex.animations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.assets.Assets;

/**
 * The warning for a coming global missile: a line from the missile's start point along its
 * heading, across the whole screen, blinking faster as the launch nears. It removes itself after
 * the given time, when the missile is launched.
 */
public class GlobalMissileWarningLine extends Actor {
    private static final float LENGTH = 3000f;
    private static final float THICKNESS = 6f;
    private final TextureRegion region;
    private final float duration;
    private float time;

    public GlobalMissileWarningLine(float x, float y, float angle, float duration) {
        this.region = Assets.instance.game.findRegion("global_missile_warning_line");
        this.duration = duration;
        setPosition(x, y);
        setRotation(angle);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        if (time >= duration) {
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Blinks from twice a second up to eight times a second at the end.
        float progress = duration > 0 ? time / duration : 1;
        float frequency = 2 + 6 * progress;
        float alpha = 0.35f + 0.65f * Math.abs(MathUtils.sin(time * frequency * MathUtils.PI));
        Color color = getColor();
        batch.setColor(color.r, color.g * 0.3f, color.b * 0.3f, color.a * alpha * parentAlpha);
        batch.draw(region, getX(), getY() - THICKNESS / 2f, 0, THICKNESS / 2f, LENGTH, THICKNESS, 1, 1, getRotation());
        batch.setColor(Color.WHITE);
    }
}
