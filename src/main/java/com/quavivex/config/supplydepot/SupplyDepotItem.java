/*
 * Describes one depot entry for a level, with a default and a maximum coin amount, all read-only.
 */
package com.quavivex.config.supplydepot;

public class SupplyDepotItem {
    private int id;
    private int level;
    private int defaultCoins;
    private int maxCoins;

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getDefaultCoins() {
        return defaultCoins;
    }

    public int getMaxCoins() {
        return maxCoins;
    }
}
