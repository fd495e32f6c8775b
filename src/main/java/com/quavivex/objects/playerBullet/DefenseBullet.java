/*
 * A player bullet that orbits the player plane. initBullet binds the plane and a base angle and
 * places the bullet at the plane's centre. Each act moves it outward at 120 units a second up to
 * 120. Once absorb has been called, it pulls inward at 300 a second and removes itself at zero
 * distance. The orbit angle loops every 1.5 seconds with pow2 easing, and hits play a
 * level-dependent sound.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.playerObject.PlayerPlane;

public class DefenseBullet extends Bullet {

    private static final float ACCELERATE_TIME = 0.25f;
    private static final float TOTAL_TIME = 1.5f;
    private static final float ROTATION_ACCELERATION = 360 * 4 * 4 / 3;
    PlayerPlane playerPlane;
    private int level;
    private boolean absorbed;
    private float MAX_DISTANCE = 120f;
    private float angleBase;
    private float rotationTime;
    private float distance = 0;
    float angleWithBase;

    public DefenseBullet() {
        super(Assets.instance.game.findRegion("bullet42"), CollideAssets.playerBullet);
        polygon.setVertices(new float[]{
                43, 43,
                71, 43,
                71, 77,
                43, 77
        });
    }

    /**
     * Must be called before act, which reads playerPlane on every frame.
     */
    public void initBullet(float damage, PlayerPlane playerPlane, float angleBase) {
        super.initBullet(damage, 0, 0);
        this.playerPlane = playerPlane;
        this.angleBase = angleBase;
        this.angleWithBase = angleBase;
        this.setPosition(playerPlane.getX(Align.center), playerPlane.getY(Align.center), Align.center);
        distance = 0;
        absorbed = false;
        rotationTime = 0;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void act(float delta) {
        if (absorbed) {
            // From the full 120 units, removal comes after 0.4 seconds of absorption.
            distance = Math.max(distance - delta * 300f, 0);
            if (distance == 0) {
                removeBullet();
            }
        } else {
            // Starting from 0, it reaches the full 120 units after one second.
            distance = Math.min(distance + delta * MAX_DISTANCE, MAX_DISTANCE);
        }
        updateRotation(delta);
        // The +90 makes angle 0 sit directly above the plane's centre.
        float x = playerPlane.getX(Align.center) + MathUtils.cos((angleWithBase + 90) * MathUtils.degRad) * distance;
        float y = playerPlane.getY(Align.center) + MathUtils.sin((angleWithBase + 90) * MathUtils.degRad) * distance;
        this.setPosition(x, y, Align.center);
        this.setRotation(angleWithBase);
    }

    @Override
    public void doCollision(BaseCollision collision) {
        super.doCollision(collision);
        SoundManager.getInstance().onDefenseBulletHit(level);
    }

    private void updateRotation(float delta) {
        rotationTime += delta;
        // Wraps the timer into one 1.5 s lap; for example, 1.6 becomes 0.1, giving t of about
        // 0.067. pow2 is slow at each end of a lap and fastest in the middle, with t = 0.5 giving
        // 180 degrees.
        rotationTime %= TOTAL_TIME;
        float t = rotationTime / TOTAL_TIME;
        float rotation = Interpolation.pow2.apply(t) * 360;
        angleWithBase = (rotation + angleBase) % 360;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public void reset() {
        super.reset();
    }

    //吸附
    public void absorb() {
        absorbed = true;
    }

    public boolean isAbsorbed() {
        return absorbed;
    }
}
