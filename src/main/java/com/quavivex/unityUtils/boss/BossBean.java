/*
 * Holds one boss's decoded settings: hit points, per-part hit points, movement, position, drop
 * timing and drop entries, plus arrays of part, launcher and phase entries and an optional time
 * axis. Fields are package-private so BossBeanLoader in the same package can fill and write them
 * directly. Outside code reads them only through the getters, which return the stored array and
 * object references themselves, so changing a returned array changes this bean.
 */
package com.quavivex.unityUtils.boss;

import com.quavivex.unityUtils.ExtraDropBean;

public class BossBean {
    int skinId;
    int hp;
    int[] partsHp;
    int speed;
    int moveType;
    int[] position;
    BossLauncherBean[] bossLauncherBeans;
    BossPhaseBean[] bossPhaseBeans;
    BossTimeAxis bossTimeAxis;
    BossPartBean[] bossPartBeans;
    boolean drop;
    boolean diedAfterAppear;
    float delay;
    int dropTypeEnum;
    float typeDropCdMin;
    float typeDropCdMax;
    float droneDropCdMin;
    float droneDropCdMax;
    BossDropBean[] bossDropBeans;

    public int getSkinId() {
        return skinId;
    }

    public int getHp() {
        return hp;
    }

    public int[] getPartsHp() {
        return partsHp;
    }

    public int getSpeed() {
        return speed;
    }

    public int getMoveType() {
        return moveType;
    }

    public int[] getPosition() {
        return position;
    }

    public BossTimeAxis getBossTimeAxis() {
        return bossTimeAxis;
    }

    public boolean isDrop() {
        return drop;
    }

    public int getDropTypeEnum() {
        return dropTypeEnum;
    }

    public float getTypeDropCdMin() {
        return typeDropCdMin;
    }

    public float getTypeDropCdMax() {
        return typeDropCdMax;
    }

    public float getDroneDropCdMin() {
        return droneDropCdMin;
    }

    public float getDroneDropCdMax() {
        return droneDropCdMax;
    }

    public BossDropBean[] getBossDropBeans() {
        return bossDropBeans;
    }

    /**
     * True for skinId 0 to 19 and for 30 and above; for example 19 and 30 give true, while 20, 29
     * and -1 give false.
     */
    public boolean isBoss() {
        return (this.skinId <= 19 && this.skinId >= 0) || this.skinId >= 30;
    }

    public BossPartBean[] getBossPartBeans() {
        return bossPartBeans;
    }

    public BossLauncherBean[] getBossLauncherBeans() {
        return bossLauncherBeans;
    }

    public BossPhaseBean[] getBossPhaseBeans() {
        return bossPhaseBeans;
    }

    public boolean isDiedAfterAppear() {
        return diedAfterAppear;
    }

    public float getDelay() {
        return delay;
    }

    ExtraDropBean extraDropBean;

    public ExtraDropBean getExtraDropBean() {
        return extraDropBean;
    }
}
