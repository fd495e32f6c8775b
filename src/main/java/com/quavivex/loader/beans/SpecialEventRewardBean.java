/*
 * Holds one special event reward tier: type, item count, reward and fallback reward ids with their
 * counts, a show type and an int loop step.
 */
package com.quavivex.loader.beans;

public class SpecialEventRewardBean {
    private int id;
    private int type;
    private int item_cnt;
    private int reward_id;
    private int reward_cnt;
    private int show_type;
    private int fallback_reward_id;
    private int fallback_reward_cnt;
    private int loop_step;

    public int getId() { return id; }

    public int getType() {
        return type;
    }

    public int getItemCnt() {
        return item_cnt;
    }

    /**
     * Reads the reward_id field even though the getter name says item id; the fallback getter
     * keeps the field's own name.
     */
    public int getRewardItemId() {
        return reward_id;
    }

    public int getRewardCnt() {
        return reward_cnt;
    }

    public int getShowType() {
        return show_type;
    }

    public int getFallbackRewardId() {
        return fallback_reward_id;
    }

    public int getFallbackRewardCnt() {
        return fallback_reward_cnt;
    }

    public int getLoopStep() { return loop_step; }
}
