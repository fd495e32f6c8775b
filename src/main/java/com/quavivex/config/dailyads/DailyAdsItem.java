/*
 * Describes one daily ad entry: its id, reward group id, dailyTimes and rewardNeededTimes counts,
 * and a long watchCD, all read-only.
 */
package com.quavivex.config.dailyads;

public class DailyAdsItem {
    private int id;
    private int rewardGroupId;
    private int dailyTimes;
    private int rewardNeededTimes;
    private long watchCD;

    public int getId() {
        return id;
    }

    public int getRewardGroupId() {
        return rewardGroupId;
    }

    public int getDailyTimes() {
        return dailyTimes;
    }

    public int getRewardNeededTimes() {
        return rewardNeededTimes;
    }

    public long getWatchCD() {
        return watchCD;
    }
}
