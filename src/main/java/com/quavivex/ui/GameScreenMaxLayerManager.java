package com.quavivex.ui;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Fades the screen's "max power" overlay in while the player plane is in its max state and out
 * again afterwards.
 */
public class GameScreenMaxLayerManager {
    private static final float FADE_DURATION = 0.4f;
    private final Group maxGroup;
    private float alpha;

    public GameScreenMaxLayerManager(Group maxGroup) {
        this.maxGroup = maxGroup;
        alpha = 0;
        maxGroup.getColor().a = 0;
        maxGroup.setVisible(false);
    }

    public void act(float delta, boolean isMax) {
        float step = delta / FADE_DURATION;
        alpha = isMax ? Math.min(1, alpha + step) : Math.max(0, alpha - step);
        maxGroup.getColor().a = alpha;
        maxGroup.setVisible(alpha > 0);
    }
}
