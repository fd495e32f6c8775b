/*
 * Bullet that follows a path of offsets measured from where it stands on its first move, instead
 * of moving in a straight line. initPath must be called after initBullet, because the tracker
 * takes the current speed. It must also be called before the first act(), or pathTracker is null.
 * When the path ends, the bullet shows its hit animation and removes itself.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.quavivex.utils.PathTracker;

public class PlayerPathBullet extends PlayerBullet {

    private PathTracker pathTracker;
    private float[] path;
    private float pathTime;

    private final Vector2 initPosition = new Vector2();
    private boolean initPositionDecided = false;

    public PlayerPathBullet() {
        super();
    }

    @Override
    public void initBullet(float atk, float speed, float direction) {
        super.initBullet(atk, speed, direction);
        // Clearing the flag makes the next firing capture a fresh origin.
        initPositionDecided = false;
    }

    public void initPath(float[] path) {
        this.path = path;
        this.pathTracker = new PathTracker(null, path, speed, 0, null);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (pathTracker.isEnded()){
            addMobHitAnimation(null);
            removeBullet();
        }
    }

    @Override
    protected void updateMove(float delta) {
        // The origin is captured once per firing. Every tracker position is then added to it.
        if (!initPositionDecided) {
            initPositionDecided = true;
            initPosition.set(getX(Align.center), getY(Align.center));
        }
        pathTracker.updatePosition(delta);
        setPosition(pathTracker.getPositionX() + initPosition.x, pathTracker.getPositionY() + initPosition.y, Align.center);
    }
}
