/*
 * Fires a mob plane's gun on a schedule from its bullet bean. Time counts only outside the Begin
 * state, and also outside Attack and BackUp when shooting pauses during attacks. Shots fall at
 * beginTime plus whole multiples of a randomly drawn cycle, at most one per frame.
 */
package com.quavivex.action;

import com.badlogic.gdx.math.MathUtils;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.unityUtils.mob.MobBulletBean;

public class ShootAction extends BaseAction{
 
    private float time = 0;
    private float beginTime;
    private float cycleTime;
    private float bulletNum = 0;
    private final boolean pauseBulletWhileAttacking;

    MobBulletBean mobBulletBean;

    public ShootAction(MobPlane plane, MobBulletBean mobBulletBean, boolean pauseBulletWhileAttacking) {
        super(plane);
        this.plane = plane;
        this.mobBulletBean = mobBulletBean;
        beginTime = mobBulletBean.getBeginTime();
        cycleTime = MathUtils.random(mobBulletBean.getLoopTime()[0], mobBulletBean.getLoopTime()[1]);
        this.pauseBulletWhileAttacking = pauseBulletWhileAttacking;
    }

    @Override
    public void act(float delta) {
        if (pauseBulletWhileAttacking) {
            if (plane.getEnemyState() != MobPlane.EnemyState.Begin
                    && plane.getEnemyState() != MobPlane.EnemyState.Attack
                    && plane.getEnemyState() != MobPlane.EnemyState.BackUp) {
                time += delta;
            }
        } else {
            if (plane.getEnemyState() != MobPlane.EnemyState.Begin) {
                time += delta;
            }
        }
        // The 0.05 floor keeps a zero or negative schedule from firing at time zero.
        float shouldShootTime =Math.max(beginTime + bulletNum * cycleTime, 0.05f);
        // For positive bullet types the shoot animation is requested on every frame from half a
        // second before each shot. With beginTime 1 and a cycle of 2, those windows open at 0.5,
        // 2.5 and 4.5.
        if (mobBulletBean.getType() > 0 && time >= shouldShootTime - 0.5f && plane.getEnemyState() != MobPlane.EnemyState.Begin) {
            plane.showShootAnimation();
        }
        if (time >= shouldShootTime) {
            plane.getGun().shoot(mobBulletBean.getType(), mobBulletBean.getSpeedMult(), mobBulletBean.getInfo1());
            bulletNum++;
        }
    }

    @Override
    public boolean checkEnd() {
        return false;
    }
}
