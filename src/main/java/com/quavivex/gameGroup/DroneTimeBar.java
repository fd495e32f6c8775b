package com.quavivex.gameGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A vertical time bar drawn from a region, filled from the bottom up to the given percent. The
 * offset moves the drawn bar vertically from the actor's position, and flipX mirrors it for a drone
 * on the left.
 */
public class DroneTimeBar extends Actor {
    private final TextureRegion region;
    private final TextureRegion part = new TextureRegion();
    private final float offset;
    private boolean flipX;
    private float percent = 1;

    public DroneTimeBar(TextureRegion region, float offset) {
        this.region = region;
        this.offset = offset;
        setSize(region.getRegionWidth(), region.getRegionHeight());
        setTouchable(Touchable.disabled);
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0, Math.min(1, percent));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        int height = (int) (region.getRegionHeight() * percent);
        if (height <= 0) {
            return;
        }
        // The kept slice is the bottom of the region, which sits at its largest v.
        part.setRegion(region, 0, region.getRegionHeight() - height, region.getRegionWidth(), height);
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float drawHeight = getHeight() * height / region.getRegionHeight();
        if (flipX) {
            batch.draw(part, getX() + getWidth(), getY() + offset, -getWidth(), drawHeight);
        } else {
            batch.draw(part, getX(), getY() + offset, getWidth(), drawHeight);
        }
        batch.setColor(Color.WHITE);
    }
}
