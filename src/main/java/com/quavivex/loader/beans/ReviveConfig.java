/*
 * Holds four int arrays of revive settings: diamond amounts, gold amounts and two booster arrays.
 * Each getter returns the stored array itself, not a copy.
 */
package com.quavivex.loader.beans;

public class ReviveConfig {
    public int[] revive_diamond_num;
    public int[] revive_gold_num;
    public int[] revive_Booster_Nomax;
    public int[] revive_Booster_max;

    public int[] getReviveDiamondNum() {
        return revive_diamond_num;
    }

    public int[] getReviveGoldNum() {
        return revive_gold_num;
    }

    public int[] getReviveBoosterNomax() {
        return revive_Booster_Nomax;
    }

    public int[] getReviveBoosterMax() {
        return revive_Booster_max;
    }
}
