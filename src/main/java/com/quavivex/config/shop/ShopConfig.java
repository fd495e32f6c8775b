/*
 * Splits the shop into three ShopItem arrays (diamond, coin and extra) plus the daily ad entries;
 * each getter returns the stored array without copying.
 */
package com.quavivex.config.shop;

public class ShopConfig {
    private ShopItem[] diamondShopItems;
    private ShopItem[] coinShopItems;
    private ShopItem[] extraItems;
    private ShopDailyAdItem[] dailyAdItems;

    public ShopItem[] getDiamondShopItems() {
        return diamondShopItems;
    }

    public ShopItem[] getCoinShopItems() {
        return coinShopItems;
    }

    public ShopItem[] getExtraItems() {
        return extraItems;
    }

    public ShopDailyAdItem[] getDailyAdItems() {
        return dailyAdItems;
    }
}
