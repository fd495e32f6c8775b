/*
 * A collidable drone that follows its PlayerPlane at a fixed horizontal offset on the left or
 * right and fires through its own DroneWeapon. Each act moves it toward that spot by a delta /
 * BEGIN_TIME share of the remaining gap. The weapon fires only while the panel is in the gaming or
 * showLogo state and end() has not been called. Time accumulates unless noTimeLimit was called.
 * end() flies the drone upward and then removes it, and remove() disposes the weapon.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.constants.Constant;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.screen.GameScreen;

//无人机本身
public class PlayerDrone extends BaseCollision {
    private float BEGIN_TIME = 0.2f;
    private float END_TIME = 1f;
    private float OFFSET_X = 120f;

    private Vector2 targetPosition = new Vector2();

    protected boolean begin = true;
    private PlayerPlane playerPlane;
    private boolean left;
    private int type;
    private boolean end;
    private DroneWeapon droneWeapon;
    private float time;
    private boolean noTimeLimit;

    public PlayerDrone(PlayerPlane playerPlane, int type, boolean left) {
        // The drone texture is picked by type as "drone" + type, and the collision polygon is
        // built from that region's size.
        super(Assets.instance.game.findRegion("drone" + type), Constant.createPolygon(Assets.instance.game.findRegion("drone" + type).getRegionWidth(), Assets.instance.game.findRegion("drone" + type).getRegionHeight(), 1), CollideAssets.playerDrone);
        this.playerPlane = playerPlane;
        this.left = left;
        this.type = type;

        this.droneWeapon = new DroneWeapon(this, type, left);
        // Starts at the plane's x and y -120, so the first act steps glide it in toward its slot.
        this.setPosition(playerPlane.getX(Align.center), -OFFSET_X, Align.center);
        // With begin false the weapon is driven from the first act; begin is protected so
        // subclasses can hold the weapon back.
        this.begin = false;
        this.time = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!end) {
            if (left)
                targetPosition.set(playerPlane.getX(Align.center) - OFFSET_X, playerPlane.getY(Align.center));
            else
                targetPosition.set(playerPlane.getX(Align.center) + OFFSET_X, playerPlane.getY(Align.center));
            float x = getX(Align.center);
            float y = getY(Align.center);
            float offsetX = targetPosition.x - x;
            float offsetY = targetPosition.y - y;
            // Each frame covers delta / BEGIN_TIME of the gap; with delta 0.05 and BEGIN_TIME 0.2,
            // a 100-unit gap shrinks by 25, giving an eased follow.
            x += offsetX * delta / BEGIN_TIME;
            y += offsetY * delta / BEGIN_TIME;
            this.setPosition(x, y, Align.center);

        }
        if (!begin) {
            // The flag passed to the weapon is false once end() runs or when the panel leaves
            // gaming or showLogo.
            droneWeapon.act(delta, (GameScreen.getGamePanel().getGamePanelState() == GamePanel.GamePanelState.gaming || GameScreen.getGamePanel().getGamePanelState() == GamePanel.GamePanelState.showLogo) && !end);
        }
        if(!noTimeLimit) {
            // With noTimeLimit set, time stays frozen at 0, which is what getTime then reports.
            this.time += delta;
        }
    }
    public float getTime() {
        return time;
    }

    public void end() {
        end = true;
        // Because end is set, act stops steering, so the moveBy rise of 1500 over END_TIME is not
        // overridden before the removal runs.
        this.addAction(Actions.sequence(Actions.moveBy(0, 1500, END_TIME, Interpolation.swingIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen.getGamePanel().removeObject(PlayerDrone.this);
            }

        })));

    }

    public boolean isLeft() {
        return left;
    }

    @Override
    public boolean remove() {
        // The weapon is disposed before the actor itself is removed.
        droneWeapon.dispose();
        return super.remove();
    }

    public int getType() {
        return type;
    }

    public void noTimeLimit() {
        this.noTimeLimit = true;
        time = 0;
    }

    public void reStart() {
        this.time = 0;
    }
}
