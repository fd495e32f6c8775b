/*
 * Holds one special event shop offer: a price string, the reward item id with its count and an
 * extra count, and an off_type value. Getters only read private fields.
 */
package com.quavivex.loader.beans;

public class SpecialEventShopBean {
    private int id;
    private String price;
    private int reward_id;
    private int reward_count;
    private int extra_reward_count;
    private int off_type;

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public int getRewardId() {
        return reward_id;
    }

    public int getRewardCount() {
        return reward_count;
    }

    public int getExtraRewardCount() {
        return extra_reward_count;
    }

    public int getOffType() {
        return off_type;
    }
}
