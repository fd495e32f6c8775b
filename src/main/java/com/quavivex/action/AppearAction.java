/*
 * Moves a mob plane along a supplied path once a start delay has passed, and hands it to the
 * standby phase when the path tracker reports the end. The constructor puts the plane in Begin and
 * makes the path's final point its base position. Once the delay is over, act switches the plane
 * to Appear, feeds each frame's delta to the tracker and centres the plane on the tracked point.
 * The appear effect runs at most once, gated by a flag that the tracker's loop callback also sets.
 */
package com.quavivex.action;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.animations.MobAppearAnimation;
import com.quavivex.assets.Configuration;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.PathTracker;

public class AppearAction extends BaseAction implements PathTracker.Listener {
    private boolean createAnimation;
    private final PathTracker pathTracker;
    private float time;
    private float delayTime;
    private final float speed;

    public AppearAction(MobPlane plane, float delayTime, float[] path, float speed, int loopType) {
        super(plane);
        this.delayTime = delayTime;
        pathTracker = new PathTracker(this, path, speed, loopType, null);
        time = 0;
        this.speed = speed;
        plane.setEnemyState(MobPlane.EnemyState.Begin);
        // The last x,y pair of the flat path array is the spot the plane rests at after appearing.
        plane.setBasePositionX(path[path.length - 2]);
        plane.setBasePositionY(path[path.length - 1]);
        if (loopType == 1 || loopType == 2) {
            plane.setLoopAppear(true);
        } else {
            plane.setLoopAppear(false);
        }
    }

    public boolean isDelaying(float delta) {
        if (time < 0) time = 0;
        // Checks before advancing: with delayTime 1, time 0.9 and delta 0.2 it returns false and
        // leaves time at 0.9. A negative delta counts as zero here.
        if (time + Math.max(0, delta) > delayTime) {
            return false;
        } else {
            time += delta;
            return true;
        }
    }

    @Override
    public void act(float delta) {
        time += delta;
        if (time - delayTime > 0) {
            if (plane.getEnemyState() == MobPlane.EnemyState.Begin) {
                plane.setEnemyState(MobPlane.EnemyState.Appear);
            }
            pathTracker.updatePosition(delta);
            plane.setPosition(pathTracker.getPositionX(), pathTracker.getPositionY(), Align.center);
        }
        checkCreateAnimation();
    }

    private void checkCreateAnimation() {
        // The flag is set even when the plane is off screen, so a plane that enters Appear outside
        // the view never fades in later.
        if (!createAnimation && plane.getEnemyState() == MobPlane.EnemyState.Appear) {
            if (plane.inScreen()) {
                if (!Configuration.poor) {
                    MobAppearAnimation mobAppearAnim = Pools.obtain(MobAppearAnimation.class);
                    mobAppearAnim.setPosition(plane.getX(Align.center), plane.getY(Align.center));
                    mobAppearAnim.setAnimation(0, "animation", false);
                    GameScreen.getGamePanel().addMobAppearAnimation(mobAppearAnim);
                }
                // Fades from fully transparent to opaque over 0.3 seconds.
                plane.addAction(Actions.sequence(
                        Actions.alpha(0f),
                        Actions.alpha(1f, 0.3f)));
            }
            createAnimation = true;
        }
    }

    @Override
    public boolean checkEnd() {
        if (pathTracker.isEnded()) {
            plane.setEnemyState(MobPlane.EnemyState.StandBy);
            return true;
        }
        return false;
    }

    @Override
    public void onLoopStarted() {
        // Setting the flag stops the appear effect from being started once the path starts over.
        createAnimation = true;
    }

    public float[] getPath() {
        return pathTracker.getPath();
    }

    public float getDelay() {
        return delayTime;
    }

    public float getSpeed() {
        return speed;
    }
}
