/*
 * Describes one boss part: its slot, optional hit points, skin and collision names for normal,
 * broken and invincible states, the int arrays parentParts, invinciblePhases and launchers, and
 * hit-bar settings. It only stores values and exposes them through getters that return the stored
 * arrays themselves.
 */
package com.quavivex.unityUtils.boss;

public class BossPartBean {
    String slotName;
    boolean hasHp;
    int hp;
    String normalSkin;
    String brokenSkin;
    String invincibleSkin;
    int[] parentParts;
    int[] invinciblePhases;
    int[] launchers;
    String normalCollideName;
    String brokenCollideName;
    String invincibleCollideName;
    boolean isInvincibleCollide;
    boolean damageBossWhenInvincibleCollide;
    String brokenAnimation;
    String damagedParticle;
    String hpBarBone;
    float hpBarScale;


    /**
     * Sets every field except damageBossWhenInvincibleCollide, which stays false; parentParts and
     * invinciblePhases start as empty arrays while launchers starts null, so code reading them
     * must allow for both.
     */
    public BossPartBean(String slotName, boolean hasHp, int hp) {
        this.slotName = slotName;
        this.hasHp = hasHp;
        this.hp = hp;
        invincibleSkin = null;
        normalSkin = null;
        brokenSkin = null;
        parentParts = new int[0];
        invinciblePhases = new int[0];
        launchers = null;
        invincibleCollideName = null;
        normalCollideName = null;
        brokenCollideName = null;
        isInvincibleCollide = true;
        brokenAnimation = null;
        damagedParticle = null;
        hpBarBone = null;
        hpBarScale = 1;
    }

    /**
     * Leaves Java defaults, which differ from the other constructor: hpBarScale is 0 rather than
     * 1, isInvincibleCollide is false rather than true, and parentParts and invinciblePhases are
     * null rather than empty.
     */
    public BossPartBean() {
    }

    public boolean hasHp() {
        return hasHp;
    }

    public int getHp() {
        return hp;
    }

    public String getSlotName() {
        return slotName;
    }

    public String getInvincibleSkin() {
        return invincibleSkin;
    }

    public String getNormalSkin() {
        return normalSkin;
    }

    public String getBrokenSkin() {
        return brokenSkin;
    }

    public int[] getParentParts() {
        return parentParts;
    }

    public int[] getInvinciblePhases() {
        return invinciblePhases;
    }

    public int[] getLaunchers() {
        return launchers;
    }

    public String getInvincibleCollideName() {
        return invincibleCollideName;
    }

    public String getNormalCollideName() {
        return normalCollideName;
    }

    public String getBrokenCollideName() {
        return brokenCollideName;
    }

    public boolean isInvincibleCollide() {
        return isInvincibleCollide;
    }

    public String getBrokenAnimation() {
        return brokenAnimation;
    }

    public String getDamagedParticle() {
        return damagedParticle;
    }

    public float getHpBarScale() {
        return hpBarScale;
    }

    public String getHpBarBone() {
        return hpBarBone;
    }

    public boolean isDamageBossWhenInvincibleCollide() {
        return damageBossWhenInvincibleCollide;
    }
}
