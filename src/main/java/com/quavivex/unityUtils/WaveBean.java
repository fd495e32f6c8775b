package com.quavivex.unityUtils;

import com.quavivex.unityUtils.boss.BossBean;
import com.quavivex.unityUtils.mob.MobBean;

/**
 * One wave: its mobs, bosses and global missiles, and the idle shake the mobs start once they
 * have all arrived.
 */
public class WaveBean {
    int id;
    float shakeTime;
    int shakeSpeed;
    float[] shakeLocation;
    MobBean[] mobBeans;
    BossBean[] bossBeans;
    GlobalMissileBean[] globalMissiles;

    public int getId() {
        return id;
    }

    public float getShakeTime() {
        return shakeTime;
    }

    public int getShakeSpeed() {
        return shakeSpeed;
    }

    /**
     * x,y offset pairs from each mob's base position; null means no shake.
     */
    public float[] getShakeLocation() {
        return shakeLocation;
    }

    public MobBean[] getMobBeans() {
        return mobBeans;
    }

    /**
     * Never null in stage data: a wave without bosses carries an empty array.
     */
    public BossBean[] getBossBeans() {
        return bossBeans;
    }

    public GlobalMissileBean[] getGlobalMissileBeans() {
        return globalMissiles;
    }
}
