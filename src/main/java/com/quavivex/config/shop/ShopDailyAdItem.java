/*
 * Links a daily ad id to how the shop shows it: a display type and an icon name.
 */
package com.quavivex.config.shop;

public class ShopDailyAdItem {
    private int dailyAdId;
    private int displayType;
    private String iconName;

    public int getDailyAdId() {
        return dailyAdId;
    }

    public String getIconName() {
        return iconName;
    }

    public int getDisplayType() {
        return displayType;
    }
}
