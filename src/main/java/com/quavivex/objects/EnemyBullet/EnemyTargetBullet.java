/*
 * Flies to a random point below its start using a scene2d move action, and calls boom whenever it
 * is removed. The first act picks the destination and sets duration to the travel time, so
 * EnemyBullet ends the bullet on arrival. It also points the bullet along the path. Subclasses
 * override boom and may widen angleLimit.
 */
package com.quavivex.objects.EnemyBullet;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quavivex.utils.InterpolationZyb;

public class EnemyTargetBullet extends EnemyBullet {

    /**
     * The largest angle, in degrees from straight down, at which a chosen destination may lie.
     */
    protected float angleLimit = 30;
    protected float copySpeed = 0;
    private boolean start;

    private void start() {
        float startX = getX(Align.center);
        float startY = getY(Align.center);

        float destX = 360;
        float destY = 0;

        // pick a random destination whose direction lies within angleLimit of straight down
        for (int i = 0; i < 50; i++) {
            // Up to 50 tries are made, and if none falls inside angleLimit the last point is used
            // anyway. Adding 90 makes straight down 0: from (360, 800) to (360, 300), atan2 gives
            // -90, so 0, which passes.
            destX = MathUtils.random(20, 700);
            destY = MathUtils.random(75, Math.min(getY(Align.center), 640));

            float newAngle = (MathUtils.atan2((destY - startY), (destX - startX)) * MathUtils.radiansToDegrees) + 90;

            if (newAngle >= -angleLimit && newAngle <= angleLimit) break;
        }

        float yDistance = destY - startY;
        float xDistance = destX - startX;


        float distance = (float) Math.sqrt((yDistance * yDistance) + (xDistance * xDistance));


        // The travel time matches the given speed: 500 units at speed 250 take 2 seconds, which
        // also becomes the life duration.
        float time = distance / speed;

        duration = time;

        copySpeed = speed;
        // Speed is kept in copySpeed for subclasses to reuse when they boom, then zeroed.
        speed = 0;


        addAction(Actions.moveToAligned(destX, destY, Align.center, time, checkInterPolation()));
        setRotation(MathUtils.radiansToDegrees * MathUtils.atan2(yDistance, xDistance));
    }

    protected Interpolation checkInterPolation() {
        return InterpolationZyb.powZOut;
    }


    @Override
    public void act(float delta) {
        if (!start) {
            start = true;
            start();
        }
        super.act(delta);
    }

    @Override
    public void removeBullet() {
        // boom runs before the superclass removal, while the bullet still has its position.
        boom();
        super.removeBullet();
    }

    protected void boom() {
    }

    @Override
    public void initBullet(float scale, float speed, float angle) {
        super.initBullet(scale, speed, angle);
        // Cleared so a reused bullet picks a new destination.
        start = false;
    }

    @Override
    public void reset() {
        super.reset();
        // Drops any unfinished move action, so a pooled bullet does not keep sliding toward its
        // old destination.
        this.clearActions();
    }
}
