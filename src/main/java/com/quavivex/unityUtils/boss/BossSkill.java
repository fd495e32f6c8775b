/*
 * Holds one boss bullet skill's settings as package-private fields that BossSkillLoader reads and
 * writes directly, with getters for code in other packages. Wave, aim, line speed and
 * acceleration, angle range and the optional bulletEffects are plain values, and no getter checks
 * or converts them.
 */
package com.quavivex.unityUtils.boss;

public class BossSkill {

    String  name;
    int     hideFlags;
    int     waveNum;
    float   WaveDelay;
    boolean stopMove;
    int     aimType;
    int     skinId;
    float   lifeTime;
    /**
     * lineBulletNum starts at 1 and lineBulletDis at 50 only for a bean built with new.
     * BossSkillLoader.decode overwrites both with the stored values.
     */
    int     lineBulletNum = 1;
    float   lineBulletDis = 50;
    float   lineVel;
    float   lineAccel;
    int     randomSpeed;
    float   angleVel;
    float   angleAccel;
    int     bullType;

    /**
     * Both default to 1 for a new bean and are likewise replaced on decode.
     */
    int     typeSpeed = 1;
    int     typeAngle = 1;

    int     bullPreform;
    int     bulletNum;
    float   shotTime;     //  一段时间内发射一波子弹
    int     beginAngle;
    int     endAngle;

    int     randomAngle;  // 角度抖动
    int     specialEffect;
    /**
     * Null when the encoded presence flag was false.
     */
    BulletEffects bulletEffects;
    boolean followBoneAngle;

    public int getWaveNum() {
        return waveNum;
    }

    public float getWaveDelay() {
        return WaveDelay;
    }

    public boolean isStopMove() {
        return stopMove;
    }

    public int getAimType() {
        return aimType;
    }

    public int getSkinId() {
        return skinId;
    }

    public float getLifeTime() {
        return lifeTime;
    }

    public int getLineBulletNum() {
        return lineBulletNum;
    }

    public float getLineBulletDis() {
        return lineBulletDis;
    }

    public float getLineVel() {
        return lineVel;
    }

    public float getLineAccel() {
        return lineAccel;
    }

    public int getRandomSpeed() {
        return randomSpeed;
    }

    public float getAngleVel() {
        return angleVel;
    }

    public float getAngleAccel() {
        return angleAccel;
    }

    public int getBullType() {
        return bullType;
    }

    public int getTypeSpeed() {
        return typeSpeed;
    }

    public int getTypeAngle() {
        return typeAngle;
    }

    public int getBullPreform() {
        return bullPreform;
    }

    public int getBulletNum() {
        return bulletNum;
    }

    public float getShotTime() {
        return shotTime;
    }

    public int getBeginAngle() {
        return beginAngle;
    }

    public int getEndAngle() {
        return endAngle;
    }

    public int getRandomAngle() {
        return randomAngle;
    }

    public int getSpecialEffect() {
        return specialEffect;
    }

    /**
     * Returns the same object the bean holds, not a copy.
     */
    public BulletEffects getBulletEffects() {
        return bulletEffects;
    }

    public boolean isFollowBoneAngle() {
        return followBoneAngle;
    }
}
