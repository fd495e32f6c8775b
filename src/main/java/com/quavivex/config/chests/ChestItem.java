/*
 * Describes one chest as six int values with read-only getters; nothing here assigns the fields,
 * so any field not filled from outside stays zero.
 */
package com.quavivex.config.chests;

public class ChestItem {
    private int id;
    private int propId;
    private int rewardsGroupId;
    private int price;
    private int freeChestLevelId;
    private int dailyAdsRewardId;

    public int getId() {
        return id;
    }

    public int getPropId() {
        return propId;
    }

    public int getRewardsGroupId() {
        return rewardsGroupId;
    }

    public int getPrice() {
        return price;
    }

    public int getFreeChestLevelId() {
        return freeChestLevelId;
    }

    public int getDailyAdsRewardId() {
        return dailyAdsRewardId;
    }
}
