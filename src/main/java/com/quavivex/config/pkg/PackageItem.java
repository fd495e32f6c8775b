/*
 * Describes one package whose price is kept as a String, along with a reward group id, a display
 * type and two flags; the one-time flag is read through isOneTime.
 */
package com.quavivex.config.pkg;

public class PackageItem {
    private int id;
    private String price;
    private int rewardGroupId;
    private int displayType;
    private boolean adFree;
    private boolean isOneTime;

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public int getRewardGroupId() {
        return rewardGroupId;
    }

    public int getDisplayType() {
        return displayType;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public boolean isOneTime() {
        return isOneTime;
    }
}
