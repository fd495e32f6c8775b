package com.quavivex.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quavivex.assets.Assets;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.objects.mobObject.MobPlane;

/**
 * Warns of mobs that will come in from the sides or the bottom of the screen. When a wave is
 * prepared, each mob's appear path is followed to the point where it first enters the visible
 * bounds, and a blinking marker is shown at that edge shortly before the mob gets there. Mobs
 * coming from the top, the usual way, get no marker; markers close together in place and time
 * are merged.
 */
public class EnemyEnterWarningManager {
    static final float WARNING_LEAD_TIME = 1.2f;
    private static final float WARNING_DURATION = 1.2f;
    private static final float MERGE_DISTANCE = 80f;
    private static final float MERGE_TIME = 0.6f;
    private static final float EDGE_INSET = 30f;

    private final GamePanel gamePanel;
    private final boolean enabled;
    private final Array<Warning> pending = new Array<>();
    private float time;

    public EnemyEnterWarningManager(GamePanel gamePanel, boolean enabled) {
        this.gamePanel = gamePanel;
        this.enabled = enabled;
    }

    public void act(float delta) {
        time += delta;
        for (int i = pending.size - 1; i >= 0; i--) {
            Warning warning = pending.get(i);
            if (time >= warning.showTime) {
                pending.removeIndex(i);
                gamePanel.addUiObject(new WarningMarker(warning.x, warning.y));
            }
        }
    }

    /**
     * @param delayBeforeWaveStarts seconds from now until the mobs are added and their appear
     *                              delays begin
     */
    public void onNewWavePrepare(Array<MobPlane> mobs, float delayBeforeWaveStarts) {
        pending.clear();
        time = 0;
        if (!enabled || mobs == null) {
            return;
        }
        Rectangle bounds = gamePanel.getVisibleBounds();
        for (MobPlane mob : mobs) {
            float[] path = mob.getPath();
            float speed = mob.getSpeed();
            if (path == null || path.length < 4 || speed <= 0) {
                continue;
            }
            Warning warning = findEntry(path, bounds);
            if (warning == null) {
                continue;
            }
            float enterTime = delayBeforeWaveStarts + mob.getDelay() + warning.distance / speed;
            warning.showTime = Math.max(0, enterTime - WARNING_LEAD_TIME);
            if (!isMerged(warning)) {
                pending.add(warning);
            }
        }
    }

    private boolean isMerged(Warning warning) {
        for (Warning other : pending) {
            if (Math.abs(other.showTime - warning.showTime) < MERGE_TIME
                    && Math.abs(other.x - warning.x) + Math.abs(other.y - warning.y) < MERGE_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the path from its start outside the bounds to the first point inside them. Returns
     * null for paths that start inside, never enter, or enter through the top edge.
     */
    private Warning findEntry(float[] path, Rectangle bounds) {
        if (bounds.contains(path[0], path[1])) {
            return null;
        }
        float distance = 0;
        for (int i = 0; i + 3 < path.length; i += 2) {
            float x1 = path[i], y1 = path[i + 1], x2 = path[i + 2], y2 = path[i + 3];
            float length = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
            if (bounds.contains(x2, y2)) {
                // Bisects the segment for the crossing point.
                float lo = 0, hi = 1;
                for (int k = 0; k < 12; k++) {
                    float mid = (lo + hi) / 2;
                    if (bounds.contains(x1 + (x2 - x1) * mid, y1 + (y2 - y1) * mid)) {
                        hi = mid;
                    } else {
                        lo = mid;
                    }
                }
                float ex = x1 + (x2 - x1) * hi;
                float ey = y1 + (y2 - y1) * hi;
                if (ey >= bounds.y + bounds.height - 1) {
                    return null;
                }
                Warning warning = new Warning();
                warning.x = MathUtils.clamp(ex, bounds.x + EDGE_INSET, bounds.x + bounds.width - EDGE_INSET);
                warning.y = MathUtils.clamp(ey, bounds.y + EDGE_INSET, bounds.y + bounds.height - EDGE_INSET);
                warning.distance = distance + length * hi;
                return warning;
            }
            distance += length;
        }
        return null;
    }

    private static class Warning {
        float x;
        float y;
        float distance;
        float showTime;
    }

    /**
     * Blinks at its place for WARNING_DURATION and then removes itself.
     */
    static class WarningMarker extends Actor {
        private final TextureRegion region;
        private float life;

        WarningMarker(float x, float y) {
            region = Assets.instance.game.findRegion("mob_dead_bullet_warning");
            setSize(region.getRegionWidth(), region.getRegionHeight());
            setPosition(x, y, Align.center);
            setTouchable(Touchable.disabled);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            life += delta;
            if (life >= WARNING_DURATION) {
                remove();
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Four blinks over the marker's life.
            float alpha = 0.5f + 0.5f * MathUtils.sin(life / WARNING_DURATION * MathUtils.PI2 * 4);
            batch.setColor(1, 0.3f, 0.2f, alpha * parentAlpha);
            batch.draw(region, getX(), getY(), getWidth(), getHeight());
            batch.setColor(Color.WHITE);
        }
    }
}
