/*
 * Collects the supply depot settings: an unlock level, a purchase window in days, a maximum hint
 * cooldown, a float convertRatio, and the arrays of depot items and price items. The getters
 * return stored values with no checks or conversions.
 */
package com.quavivex.config.supplydepot;

public class SupplyDepotConfig {
    private int unlockLevel;
    private int purchaseInDays;
    private int maxHintCoolDown;
    private float convertRatio;
    private SupplyDepotItem[] supplyDepotItems;
    private SupplyDepotPriceItem[] supplyDepotPriceItems;

    public float getConvertRatio() {
        return convertRatio;
    }

    public int getMaxHintCoolDown() {
        return maxHintCoolDown;
    }

    public int getPurchaseInDays() {
        return purchaseInDays;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    public SupplyDepotItem[] getSupplyDepotItems() {
        return supplyDepotItems;
    }

    public SupplyDepotPriceItem[] getSupplyDepotPriceItems() {
        return supplyDepotPriceItems;
    }
}
