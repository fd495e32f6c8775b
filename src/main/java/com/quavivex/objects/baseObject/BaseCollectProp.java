/*
 * Collectible pickup that is launched upward with a random sideways drift and then falls under
 * constant downward acceleration. Once it is within 300 units of the player plane, it is pulled
 * toward the plane. It removes itself from the game panel after dropping below the visible area.
 */
package com.quavivex.objects.baseObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;

public class BaseCollectProp extends BaseCollision {
    protected Vector2 speed = new Vector2();
    protected float accel = -400;//加速度
    public BaseCollectProp(){
        super(Assets.instance.game.findRegion("propCollect"),CollideAssets.strengthProp);
        resetSpeed();
    }
    /**
     * The constructor calls this, so a subclass override applies from construction. Here the
     * horizontal speed is random in [-100, 100] and the vertical speed is 200; with accel -400 the
     * prop rises for 0.5 s before falling.
     */
    protected void resetSpeed() {
        float x = MathUtils.random(-100f, 100f);
        speed.set(x, 200);
    }
    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        speed.add(0, accel * deltaTime);
        if (offScreenToDown()){
            GameScreen.getGamePanel().removeObject(this);
        }
        PlayerPlane plane = GameScreen.getGamePanel().getPlayerPlane();
        float w = getX(Align.center) - plane.getX(Align.center);
        float h = getY(Align.center) - plane.getY(Align.center);
        // Comparing the squared distance with 300*300 avoids a square root. Inside that radius the
        // centre moves toward the plane's centre by deltaTime*12 of the gap, about 0.2 at 60
        // frames per second, instead of moving by speed.
        if (w * w + h * h <= 300 * 300) {//吸附效果
            setPosition(MathUtils.lerp(getX(Align.center), plane.getX(Align.center), deltaTime * 12), MathUtils.lerp(getY(Align.center), plane.getY(Align.center), deltaTime * 12), Align.center);
        } else {
            setPosition(getX() + speed.x * deltaTime, getY() + speed.y * deltaTime);
        }
    }
}
