/*
 * Bundles an array of BossSkillTotal entries with an animation id, a recoil multiplier, an
 * optional fixed skill position and two int arrays. BossSkillGroupLoader fills the package-private
 * fields, and the array getters hand back the bean's own arrays.
 */
package com.quavivex.unityUtils.boss;

public class BossSkillGroup {

    int animationID;
    /**
     * The value 1 applies only to beans made with new, because decoding always replaces it.
     */
    float recoilMult = 1f;
    boolean fixedPosition;
    float skillPositionX;
    float skillPositionY;

    BossSkillTotal[] bossSkillTotals;
    int[]  prerequisiteBrokenParts;
    int[]  prerequisiteIntactParts;

    public int getAnimationID() {
        return animationID;
    }

    public float getRecoilMult() {
        return recoilMult;
    }

    public boolean isFixedPosition() {
        return fixedPosition;
    }

    public float getSkillPositionX() {
        return skillPositionX;
    }

    public float getSkillPositionY() {
        return skillPositionY;
    }

    public BossSkillTotal[] getBossSkillTotals() {
        return bossSkillTotals;
    }

    public int[] getPrerequisiteBrokenParts() {
        return prerequisiteBrokenParts;
    }

    public int[] getPrerequisiteIntactParts() {
        return prerequisiteIntactParts;
    }
}
