package com.quavivex.gameGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;

/**
 * The plain background used by stages without background beans: the "down" sky of bg_normal_1
 * tiled over the screen and scrolled downward, tinted by difficulty, with the launch pad the plane
 * starts from at the bottom, which scrolls away with the sky.
 */
public class GameBg extends AbstractGameBg {
    private static final float SCROLL_SPEED = 60f;
    private static final float DARKEN_DURATION = 1f;
    private static final Color[] DIFFICULTY_TINT = {
            new Color(1f, 1f, 1f, 1f),
            new Color(1f, 0.8f, 0.7f, 1f),
            new Color(0.9f, 0.65f, 1f, 1f),
    };

    private final TextureRegion sky;
    private final Color tint = new Color();
    private final Image launcher;
    private float scrollY;
    private float multiplier = 1;
    private float darkenTime;
    private boolean paused;
    private boolean disposed;

    public GameBg(int difficult) {
        sky = Assets.instance.bgNormal1.findRegion("down");
        tint.set(DIFFICULTY_TINT[Math.max(0, Math.min(DIFFICULTY_TINT.length - 1, difficult - 1))]);
        setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);

        launcher = new Image(Assets.instance.bgNormal1.findRegion("launcher"));
        launcher.setPosition(Configuration.adjustScreenWidth / 2f, 0, Align.bottom);
        addActor(launcher);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (disposed) {
            return;
        }
        if (!paused) {
            float dy = SCROLL_SPEED * multiplier * delta;
            scrollY += dy;
            // The launch pad leaves with the sky and is not brought back.
            launcher.moveBy(0, -dy);
        }
        if (darkenTime > 0) {
            darkenTime -= delta;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!disposed) {
            float width = Configuration.adjustScreenWidth;
            float tileHeight = width * sky.getRegionHeight() / sky.getRegionWidth();
            float offset = scrollY % tileHeight;
            float dark = darkenTime > 0 ? 0.5f : 1f;
            batch.setColor(tint.r * dark, tint.g * dark, tint.b * dark, tint.a * parentAlpha * getColor().a);
            for (float y = getY() - offset; y < getY() + Configuration.adjustScreenHeight; y += tileHeight) {
                batch.draw(sky, getX(), y, width, tileHeight);
            }
            batch.setColor(Color.WHITE);
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public void dispose() {
        // The sky belongs to the shared bg_normal_1 atlas, so nothing is released here.
        disposed = true;
        clearChildren();
    }

    @Override
    public void setUnlimitedScroll(boolean unlimitedScroll) {
        // The tiled sky never ends, so it always scrolls without limit.
    }

    @Override
    public void setSpeedMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public void setLauncherVisible(boolean launcherVisible) {
        launcher.setVisible(launcherVisible);
    }

    @Override
    public void startDarken() {
        darkenTime = DARKEN_DURATION;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }
}
