/*
 * Schedules attacks for a mob plane from its configuration bean, counting only time spent in
 * StandBy. Types other than 10 fire at beginTime plus whole multiples of a cycle length drawn once
 * at random from the bean's loop range. Type 10 rebuilds its attack on every standby frame after
 * beginTime. The current attack is then advanced each frame.
 */
package com.quavivex.action;

import com.badlogic.gdx.math.MathUtils;
import com.quavivex.objects.mobObject.EnemyAttack;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.unityUtils.mob.MobSelfBean;

public class AttackAction extends BaseAction {
    private float time = 0;
    private float beginTime;
    private float cycleTime;
    private float attackNum = 0;

    private EnemyAttack currentAttack;
    MobSelfBean mobSelfBean;

    public AttackAction(MobPlane plane, MobSelfBean mobSelfBean) {
        super(plane);
        this.mobSelfBean = mobSelfBean;
        beginTime = mobSelfBean.getBeginTime();
        // Drawn once per action, so every repeat for this plane uses the same interval.
        cycleTime = MathUtils.random(mobSelfBean.getLoopTime()[0], mobSelfBean.getLoopTime()[1]);
    }

    @Override
    public void act(float delta) {
        if (plane.getEnemyState() == MobPlane.EnemyState.StandBy) {
            time += delta;
        }
        if(mobSelfBean.getType() == 10){
            if (time >= beginTime && plane.getEnemyState() == MobPlane.EnemyState.StandBy){
                continuousTrackAttack(mobSelfBean.getSpeedMult());
            }
        }else{
            // With beginTime 2 and cycleTime 3, attacks fire at 2, 5 and 8 seconds of standby
            // time. Only one fires per frame, however far time has moved past the next slot.
            if (time >= beginTime + attackNum * cycleTime && plane.getEnemyState() == MobPlane.EnemyState.StandBy && plane.getStateTime() > 0.1f){
                attack(mobSelfBean.getType(), mobSelfBean.getSpeedMult(), mobSelfBean.getInfo1(), mobSelfBean.getInfo2());
                attackNum++;
            }
        }

        if(currentAttack != null){
            currentAttack.act(delta);
        }
    }

    public void attack(int type, float speedMult, float info1, float info2) {
        if (plane.getEnemyState() != MobPlane.EnemyState.StandBy) return;
        if (plane.getStateTime() <= 0.1f) return;

        // A new EnemyAttack is built only when none exists or the type changed; otherwise the
        // existing one is re-armed.
        if (currentAttack == null) {
            currentAttack = new EnemyAttack(plane, type, speedMult, info1, info2);
        } else if (currentAttack.getType() != type) {
            currentAttack = new EnemyAttack(plane, type, speedMult, info1, info2);
        } else {
            currentAttack.setAttackAction();
        }
    }

    public void continuousTrackAttack(float speedMult) {
        currentAttack = new EnemyAttack(plane, 10, speedMult, mobSelfBean.getInfo1(),mobSelfBean.getInfo2());
    }



    @Override
    public boolean checkEnd() {
        return false;
    }

}
