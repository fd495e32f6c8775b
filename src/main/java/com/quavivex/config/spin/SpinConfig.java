/*
 * Gathers the spin settings: a level for the super big spin, reward group ids for the three spin
 * kinds, and three int arrays of costs and battle spin reward group ids.
 */
package com.quavivex.config.spin;

public class SpinConfig {
    private int superBigSpinLevel;
    private int superBigSpinRewardGroupId;
    private int normalBigSpinRewardGroupId;
    private int battleSpinRewardGroupId;
    private int[] normalBigSpinCost;
    private int[] superBigSpinCost;
    private int[] battleSpinPointsRewardGroupIds;

    public int getSuperBigSpinLevel() {
        return superBigSpinLevel;
    }

    public int getSuperBigSpinRewardGroupId() {
        return superBigSpinRewardGroupId;
    }

    public int getNormalBigSpinRewardGroupId() {
        return normalBigSpinRewardGroupId;
    }

    public int getBattleSpinRewardGroupId() {
        return battleSpinRewardGroupId;
    }

    /**
     * The array getters return the stored arrays, so writing to an element changes the config for
     * every reader.
     */
    public int[] getNormalBigSpinCost() {
        return normalBigSpinCost;
    }

    public int[] getSuperBigSpinCost() {
        return superBigSpinCost;
    }

    public int[] getBattleSpinPointsRewardGroupIds() {
        return battleSpinPointsRewardGroupIds;
    }
}
