/*
 * Holds the supply shop refresh settings: an int array of diamond costs and two long values,
 * refreshTime and adRefreshCoolingDownTime, with no units given here.
 */
package com.quavivex.config.supplyshop;

public class SupplyShopConfig {
    private int[] refreshDiamondCost;
    private long refreshTime;
    private long adRefreshCoolingDownTime;

    public int[] getRefreshDiamondCost() {
        return refreshDiamondCost;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public long getAdRefreshCoolingDownTime() {
        return adRefreshCoolingDownTime;
    }
}
