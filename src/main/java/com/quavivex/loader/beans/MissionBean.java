package com.quavivex.loader.beans;

/**
 * Holds one mission row with group, type, description, target, prerequisite and reward ids. It
 * also holds a vipX table read by index through getVipX.
 */
public class MissionBean {

    int id;
    int group_id;
    int mission_type;
    String description;
    int target;
    int pre_id;
    int rewards_id;

    /**
     * Starts as eleven zeros, so getVipX returns 0 unless this array is replaced.
     */
    int[] vipX = new int[11];

    public int getId() {
        return id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public int getMission_type() {
        return mission_type;
    }

    public String getDescription() {
        return description;
    }

    public int getTarget() {
        return target;
    }

    public int getPre_id() {
        return pre_id;
    }

    public int getRewardsId() {
        return rewards_id;
    }

    /**
     * An index at or past the array length falls back to slot 0. For example, with eleven slots, 5
     * returns vipX[5] and 12 returns vipX[0]. A negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getVipX(int averageMissionCount) {
        if (averageMissionCount >= vipX.length) return vipX[0];
        return vipX[averageMissionCount];
    }
}
