/*
 * Periodically makes a standby mob plane swap formation spots with another randomly chosen standby
 * plane. Starting three seconds in, act tries a swap every three seconds. change picks a partner
 * with up to ten random draws and then queues mirrored scene2d sequences on both planes. Each
 * plane is set to Attack while flying, switched to BackUp once its base position has taken the
 * other's, and returned to StandBy after a further backTime.
 */
package com.quavivex.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quavivex.objects.mobObject.EnemyAttack;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.screen.GameScreen;

public class ChangeMoveAction extends BaseAction {
    private float time;
    private int num;
    private float BEGIN_TIME = 3f;
    private float LOOP_TIME = 3f;
    private float CHANGE_TIME = 1.5f;

    public ChangeMoveAction(MobPlane plane) {
        super(plane);
    }

    @Override
    public void act(float delta) {

        // The timer does not advance while the plane is appearing, so the first try comes three
        // seconds after it leaves Appear.
        if (plane.getEnemyState() == MobPlane.EnemyState.Appear) return;
        // num counts attempts, not successful swaps, so a skipped swap still puts the next try a
        // full LOOP_TIME later.
        if (time > BEGIN_TIME + num * LOOP_TIME){
            change();
            num++;
        }
        time += delta;
    }

    private void change() {
        if (plane.getEnemyState() != MobPlane.EnemyState.StandBy) return;
        MobPlane targetPlane = null;
        // A draw is rejected if it is this plane, dead, not in StandBy, or already changing
        // position. After ten rejections no swap happens.
        for (int i = 0; i < 10; i++) {
            targetPlane = GameScreen.getGamePanel().getRandomMobPlane();
            if (targetPlane == plane || !targetPlane.alive || targetPlane.getEnemyState() != MobPlane.EnemyState.StandBy || targetPlane.isChangePosition()) {
                targetPlane = null;
            } else {
                break;
            }
        }
        if (targetPlane != null) {
            change(plane, targetPlane);
        }
    }

    private void change(final MobPlane plane, final MobPlane targetPlane) {
        plane.setEnemyState(MobPlane.EnemyState.Attack);
        // Captured now because each plane's callback overwrites its own base with the other's. If
        // the callbacks read base positions when they run, the second one would read the already
        // swapped value and both planes would end up sharing one base.
        final float planeBasePositionX = plane.getBasePositionX();
        final float planeBasePositionY = plane.getBasePositionY();
        final float targetPlaneBasePositionX = targetPlane.getBasePositionX();
        final float targetPlaneBasePositionY = targetPlane.getBasePositionY();
        // The two moveBy actions cover the distance from the current centre to the partner's base
        // over CHANGE_TIME. The nested sequence rises 75 units over the first third and falls 75
        // over the rest, so the arc adds no net vertical change.
        plane.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(targetPlane.getBasePositionX() - plane.getX(Align.center), 0, CHANGE_TIME, Interpolation.pow2Out),
                        Actions.moveBy(0, targetPlane.getBasePositionY() - plane.getY(Align.center), CHANGE_TIME, Interpolation.pow2Out),
                        Actions.sequence(
                                Actions.moveBy(0, 75, CHANGE_TIME / 3, Interpolation.pow2Out),
                                Actions.moveBy(0, -75, CHANGE_TIME / 3 * 2, Interpolation.pow2)
                        ),
                        Actions.delay(Math.max(CHANGE_TIME - EnemyAttack.backTime, 0.1f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after CHANGE_TIME minus backTime, but no earlier than 0.1
                                // seconds, so the base switch and the BackUp state come while the
                                // plane is still flying.
                                plane.setBasePositionX(targetPlaneBasePositionX);
                                plane.setBasePositionY(targetPlaneBasePositionY);
                                plane.setEnemyState(MobPlane.EnemyState.BackUp);
                            }
                        }))
                ),
                Actions.delay(EnemyAttack.backTime),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        plane.setEnemyState(MobPlane.EnemyState.StandBy);
                    }
                })
        ));
        // The partner gets the mirror image of the same sequence, moving toward this plane's base.
        targetPlane.setEnemyState(MobPlane.EnemyState.Attack);
        targetPlane.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(plane.getBasePositionX() - targetPlane.getX(Align.center), 0, CHANGE_TIME, Interpolation.pow2Out),
                        Actions.moveBy(0, plane.getBasePositionY() - targetPlane.getY(Align.center), CHANGE_TIME, Interpolation.pow2Out),
                        Actions.sequence(
                                Actions.moveBy(0, 75, CHANGE_TIME / 3, Interpolation.pow2Out),
                                Actions.moveBy(0, -75, CHANGE_TIME / 3 * 2, Interpolation.pow2)
                        ),
                        Actions.delay(Math.max(CHANGE_TIME - EnemyAttack.backTime, 0.1f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                targetPlane.setBasePositionX(planeBasePositionX);
                                targetPlane.setBasePositionY(planeBasePositionY);
                                targetPlane.setEnemyState(MobPlane.EnemyState.BackUp);
                            }
                        }))
                ),
                Actions.delay(EnemyAttack.backTime),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        targetPlane.setEnemyState(MobPlane.EnemyState.StandBy);
                    }
                })
        ));
    }

    @Override
    public boolean checkEnd() {
        return false;
    }
}
