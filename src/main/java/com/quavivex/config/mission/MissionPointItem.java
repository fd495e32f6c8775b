/*
 * Describes one mission point entry with an id, a target value, a reward group id and a fallback
 * reward group id, all read-only.
 */
package com.quavivex.config.mission;

public class MissionPointItem {
    private int id;
    private int target;
    private int rewardGroupId;
    private int fallbackRewardGroupId;

    public int getId() {
        return id;
    }

    public int getTarget() {
        return target;
    }

    public int getRewardGroupId() {
        return rewardGroupId;
    }

    public int getFallbackRewardGroupId() {
        return fallbackRewardGroupId;
    }
}
