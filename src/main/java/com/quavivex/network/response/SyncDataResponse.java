/*
 * Holds a player-state snapshot: crystal and star counts; owned planes, skins and drones with
 * their levels; level and boss progress; sale and offer purchases; event, collect-item and reward
 * bookkeeping; props; and depot, price and coin values. Nothing in the class writes its fields
 * beyond their initializers, so every value comes from outside. The getters hand back the stored
 * arrays and collections themselves rather than copies. toString flattens all of it into one line
 * for logging.
 */
package com.quavivex.network.response;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;

import java.util.Arrays;

public class SyncDataResponse {
    /**
     * status is private, unlike the other fields, so other classes can read it only through
     * getStatus.
     */
    private int status;
    /**
     * These package-private fields can be assigned directly by other classes in
     * com.quavivex.network.response; no code here writes them.
     */
    int crystal;
    boolean[] plane;
    int[] planeBulletLevel;
    int[] planeLevelMax;
    boolean[][] planeSkinOwner;
    int[][] planeSkinLevel;
    boolean[] drone;
    int[] droneLevel;
    boolean[][] levelPass;
    int star;
    int[][] bossDiamond;
    int[][] bossSkinPieces;
    boolean[][] bossPass;
    boolean[] bossAppear;
    int[] dailyLevelMaxUnlocked;
    boolean[] salePurchased;
    /**
     * IntSet and IntIntMap are libGDX primitive collections; reading an IntIntMap needs a default
     * for absent keys, and these fields stay null unless something assigns them.
     */
    IntSet startedEvent;
    IntIntMap collectItemCount;
    IntIntMap claimedRewards;
    IntSet purchasedOneTimeOfferShopItems;
    int[] props;
    int[][] normalExtraItemClaimed;
    int[][] bossExtraItemClaimed;
    /**
     * Starts at Integer.MIN_VALUE rather than 0, so a response where this is never assigned can be
     * told apart from one that carries id 0.
     */
    int currentDepotId = Integer.MIN_VALUE;
    int currentPriceId;
    double coinLimit;
    double currentCoin;
    long lastFullTipTimestamp;

    public int getStatus() {
        return status;
    }

    public int getCrystal() {
        return crystal;
    }

    /**
     * Like every array and collection getter here, this returns the stored object itself, so any
     * change the caller makes shows up in this response.
     */
    public boolean[] getPlane() {
        return plane;
    }

    public int[] getPlaneBulletLevel() {
        return planeBulletLevel;
    }

    public int[] getPlaneLevelMax() {
        return planeLevelMax;
    }

    public boolean[][] getPlaneSkinOwner() {
        return planeSkinOwner;
    }

    public int[][] getPlaneSkinLevel() {
        return planeSkinLevel;
    }

    public boolean[] getDrone() {
        return drone;
    }

    public int[] getDroneLevel() {
        return droneLevel;
    }

    public boolean[][] getLevelPass() {
        return levelPass;
    }

    public int getStar() {
        return star;
    }

    public int[][] getBossDiamond() {
        return bossDiamond;
    }

    public int[][] getBossSkinPieces() {
        return bossSkinPieces;
    }

    public boolean[][] getBossPass() {
        return bossPass;
    }

    public boolean[] getBossAppear() {
        return bossAppear;
    }

    public int[] getDailyLevelMaxUnlocked() {
        return dailyLevelMaxUnlocked;
    }

    public boolean[] getSalePurchased() {
        return salePurchased;
    }

    public IntSet getStartedEvent() {
        return startedEvent;
    }

    public IntIntMap getCollectItemCount() {
        return collectItemCount;
    }

    public IntIntMap getClaimedRewards() {
        return claimedRewards;
    }

    public IntSet getPurchasedOneTimeOfferShopItems() {
        return purchasedOneTimeOfferShopItems;
    }

    public int[] getProps() {
        return props;
    }

    public int[][] getNormalExtraItemClaimed() {
        return normalExtraItemClaimed;
    }

    public int[][] getBossExtraItemClaimed() {
        return bossExtraItemClaimed;
    }

    public int getCurrentDepotId() {
        return currentDepotId;
    }

    public int getCurrentPriceId() {
        return currentPriceId;
    }

    public double getCoinLimit() {
        return coinLimit;
    }

    public double getCurrentCoin() {
        return currentCoin;
    }

    public long getLastFullTipTimestamp() {
        return lastFullTipTimestamp;
    }

    @Override
    public String toString() {
        // One-dimensional arrays go through Arrays.toString to list their elements, while the
        // libGDX collections rely on their own toString.
        return "SyncDataResponse{" +
                "status=" + status +
                ", crystal=" + crystal +
                ", plane=" + Arrays.toString(plane) +
                ", planeBulletLevel=" + Arrays.toString(planeBulletLevel) +
                ", planeLevelMax=" + Arrays.toString(planeLevelMax) +
                ", planeSkinOwner=" + Arrays.toString(planeSkinOwner) +
                ", planeSkinLevel=" + Arrays.toString(planeSkinLevel) +
                ", drone=" + Arrays.toString(drone) +
                ", droneLevel=" + Arrays.toString(droneLevel) +
                ", levelPass=" + Arrays.toString(levelPass) +
                ", star=" + star +
                ", bossDiamond=" + Arrays.toString(bossDiamond) +
                ", bossSkinPieces=" + Arrays.toString(bossSkinPieces) +
                ", bossPass=" + Arrays.toString(bossPass) +
                ", bossAppear=" + Arrays.toString(bossAppear) +
                ", dailyLevelMaxUnlocked=" + Arrays.toString(dailyLevelMaxUnlocked) +
                ", salePurchased=" + Arrays.toString(salePurchased) +
                ", startedEvent=" + startedEvent +
                ", collectItemCount=" + collectItemCount +
                ", claimedRewards=" + claimedRewards +
                ", purchasedOneTimeOfferShopItems=" + purchasedOneTimeOfferShopItems +
                ", props=" + Arrays.toString(props) +
                ", normalExtraItemClaimed=" + Arrays.toString(normalExtraItemClaimed) +
                ", bossExtraItemClaimed=" + Arrays.toString(bossExtraItemClaimed) +
                ", currentDepotId=" + currentDepotId +
                ", currentPriceId=" + currentPriceId +
                ", coinLimit=" + coinLimit +
                ", currentCoin=" + currentCoin +
                ", lastFullTipTimestamp=" + lastFullTipTimestamp +
                '}';
    }
}
