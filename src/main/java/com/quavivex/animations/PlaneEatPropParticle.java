package com.quavivex.animations;

import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;

/**
 * The sparkle of a prop pickup. The caller sets no position: it sits on the player plane while it
 * plays and removes itself when done.
 */
public class PlaneEatPropParticle extends BasePoolParticle {
    public PlaneEatPropParticle() {
        super("animations/particle/plane_eat_prop", Assets.instance.game, false);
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
}
