/*
 * Describes one shop offer: a spend type, a float price, a main and a one-offer reward group id,
 * an icon name, an ad-free flag and a special flag. These stay zero, false or null unless set from
 * outside.
 */
package com.quavivex.config.shop;

public class ShopItem {
    private int id;
    private int spendType;
    private float price;
    private int rewardGroupId;
    private int oneOfferRewardGroupId;
    private String iconName;
    private boolean adFree;
    private int specialFlag;

    public int getId() {
        return id;
    }

    public int getSpendType() {
        return spendType;
    }

    public float getPrice() {
        return price;
    }

    public int getRewardGroupId() {
        return rewardGroupId;
    }

    public String getIconName() {
        return iconName;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public int getOneOfferRewardGroupId() {
        return oneOfferRewardGroupId;
    }

    public int getSpecialFlag() {
        return specialFlag;
    }
}
