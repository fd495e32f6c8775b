package com.quavivex.animations;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * The "POWER UP" or "MAX" sign that pops up above the player plane on a power-up pickup. It drifts
 * upward while "up" or "max" plays once, then removes itself.
 */
public class PlaneObtainUpMaxAnimation extends BasePoolAnimation {
    private static final float RISE = 60f;

    public PlaneObtainUpMaxAnimation() {
        super("animations/plane_obtain_up_max.json", true);
    }

    public void start(boolean isMax) {
        String name = isMax ? "max" : "up";
        setAnimation(0, name, false);
        addAction(Actions.moveBy(0, RISE, getAnimationDuration(name)));
    }
}
