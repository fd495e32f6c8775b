package com.quavivex.animations;

import com.badlogic.gdx.utils.Align;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;

/**
 * The burst around the player plane when it picks up the MAX prop. The caller sets no position:
 * it stays on the plane, plays "animation" once and removes itself.
 */
public class PlaneEatMaxAnimation extends BasePoolAnimation {
    public PlaneEatMaxAnimation() {
        super("animations/plane_eat_max.json", true);
        setAnimation(0, "animation", false);
    }

    @Override
    public void act(float delta) {
        GamePanel panel = GameScreen.getGamePanel();
        PlayerPlane plane = panel == null ? null : panel.getPlayerPlane();
        if (plane != null) {
            setPosition(plane.getX(Align.center), plane.getY(Align.center));
        }
        super.act(delta);
    }

    @Override
    public void reset() {
        super.reset();
        setAnimation(0, "animation", false);
    }
}
