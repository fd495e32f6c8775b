/*
 * Groups the daily ad entries with one separate coin ad id, both read-only through getters.
 */
package com.quavivex.config.dailyads;

public class DailyAdsConfig {
    private DailyAdsItem[] items;
    private int coinAdId;

    public DailyAdsItem[] getItems() {
        return items;
    }

    public int getCoinAdId() {
        return coinAdId;
    }
}
