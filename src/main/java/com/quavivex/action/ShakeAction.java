/*
 * Sways a mob plane around its base position along a relative offset path that repeats while the
 * plane is not attacking. initPath wraps the given offsets with a zero point at each end, so each
 * pass starts and finishes on the base position. Two flags handle the return from an attack: an
 * attack clears both, and act then glides the plane toward the matching path point over backTime
 * before direct positioning resumes.
 */
package com.quavivex.action;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quavivex.objects.mobObject.EnemyAttack;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.utils.FlyPathUtils;

public class ShakeAction extends BaseAction {
    float delayTime;
    float[] path;
    float speed;
    float time;
    float offsetX;
    float offsetY;
    float pathLength;

    boolean shaking = true;
    boolean preShaking = true;

    public ShakeAction(MobPlane plane, float delayTime, float[] path, float speed) {
        super(plane);
        this.delayTime = delayTime;
        this.path = initPath(path);
        this.speed = speed;
        time = 0;
        offsetX = 0;
        offsetY = 0;
        pathLength = FlyPathUtils.getPathLength(this.path);
    }

    private float[] initPath(float[] path) {
        if (path == null) {
            // Without a path the result is four zeros. act returns at once whenever the computed
            // length is zero.
            return new float[]{0, 0, 0, 0};
        }
        // An input of {10, 5} becomes {0, 0, 10, 5, 0, 0}.
        float[] returnPath = new float[path.length + 4];
        returnPath[0] = 0;
        returnPath[1] = 0;
        for (int i = 0; i < path.length; i++) {
            returnPath[i + 2] = path[i];
        }
        returnPath[returnPath.length - 2] = 0;
        returnPath[returnPath.length - 1] = 0;
        return returnPath;
    }

    @Override
    public void act(float delta) {
        if (pathLength == 0) {
            return;
        }
        time += delta;
        if (plane.getEnemyState() == MobPlane.EnemyState.Attack) {
            if (shaking) {
                shaking = false;
                preShaking = false;
            }
            return;
        }
        float elapsed = time - delayTime;
        if (elapsed > 0) {
            if (!shaking && !preShaking) {
                // The target is sampled backTime past the current elapsed time, which is the
                // moment the glide finishes.
                Vector2 toTarget = FlyPathUtils.getTargetBySpeed(path, pathLength, speed, EnemyAttack.backTime + elapsed, true);
                offsetX = toTarget.x;
                offsetY = toTarget.y;
                preShaking = true;
                plane.addAction(Actions.sequence(
                        Actions.moveBy(offsetX, offsetY, EnemyAttack.backTime),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                shaking = true;
                            }
                        })
                ));
            }
            if (shaking) {
                Vector2 toTarget = FlyPathUtils.getTargetBySpeed(path, pathLength, speed, elapsed, true);
                offsetX = toTarget.x;
                offsetY = toTarget.y;
                // Offsets are applied to the base position, not the current one, so they do not
                // pile up from frame to frame.
                plane.setPosition(plane.getBasePositionX() + offsetX, plane.getBasePositionY() + offsetY, Align.center);
            }
        }
    }

    @Override
    public boolean checkEnd() {
        // Once speed times elapsed time exceeds one pass of the path, elapsed time is rewound to
        // zero, which loops the sway. The action is never reported as ended.
        if (((speed * (time - delayTime)) > pathLength)) {
            time = delayTime;
        }
        return false;
    }
}
