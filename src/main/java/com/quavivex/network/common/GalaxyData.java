/*
 * Bundles a fixed set of values into one object: two int counters, per-item boolean and int
 * arrays, two-dimensional grids, int sets and int-to-int maps, and a group of depot numbers. The
 * static factory reads every value from the global setting data at call time and passes them by
 * position to the constructor, and the getters hand them back. Arrays, sets and maps are stored as
 * the same instances they arrive as. Changes made to those instances, whether through a getter's
 * result or at the source, therefore show up here. With no setters, the primitive fields keep the
 * values they were built with.
 */
package com.quavivex.network.common;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.constants.Constant;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.managers.SupplyDepotManager;

public class GalaxyData {

    /**
     * The factory fills this from getProp(2), and star from getProp with the named star id; both
     * use the same lookup with different keys.
     */
    int crystal;
    int star;

    /**
     * Neither the constructor nor the factory checks that this array and its related per-item
     * arrays below have matching lengths or are non-null.
     */
    boolean[] planeList;
    int[] planeBulletLevelList;
    int[] planeLevelMaxList;
    /**
     * Two-dimensional arrays may be ragged, because only the outer reference is stored and no row
     * lengths are checked.
     */
    boolean[][] planeSkinOwnerList;
    int[][] planeSkinLevelList;

    boolean[] droneList;
    int[] droneLevelList;

    boolean[][] levelPassList;
    int[][] bossDiamondList;
    int[][] bossSkinPiecesList;
    boolean[][] bossPassList;
    boolean[] bossAppearList;
    int[] dailyLevelMaxUnlockedList;

    boolean[] salePurchased;

    /**
     * These three come from the single special-event storage object read once in the factory.
     */
    IntSet startedEvent;
    IntIntMap collectItemCount;
    IntIntMap claimedRewards;

    IntSet purchasedOneTimeOfferShopItems;

    int[] props;
    int[][] normalExtraItemClaimed;
    int[][] bossExtraItemClaimed;

    /**
     * These are primitives, so their values are copied in. Unlike the arrays above, they do not
     * follow later changes in the depot storage.
     */
    int currentDepotId;
    int currentPriceId;
    double coinLimit;
    double currentCoin;
    long lastFullTipTimestamp;

    /**
     * Stores each argument as given, with no null or range checks, so a null array simply becomes
     * a null field and later readers must handle it.
     */
    public GalaxyData(int crystal, int star, boolean[] planeList, int[] planeBulletLevelList, int[] planeLevelMaxList,
            boolean[][] planeSkinOwnerList, int[][] planeSkinLevelList, boolean[] droneList, int[] droneLevelList,
            boolean[][] levelPassList, int[][] bossDiamondList, int[][] bossSkinPiecesList, boolean[][] bossPassList,
            boolean[] bossAppearList, int[] dailyLevelMaxUnlockedList, boolean[] salePurchased, IntSet startedEvent,
            IntIntMap collectItemCount, IntIntMap claimedRewards, IntSet purchasedOneTimeOfferShopItems, int[] props,
            int[][] normalExtraItemClaimed, int[][] bossExtraItemClaimed, int currentDepotId, int currentPriceId,
            double coinLimit, double currentCoin, long lastFullTipTimestamp) {
        this.crystal = crystal;
        this.star = star;
        this.planeList = planeList;
        this.planeBulletLevelList = planeBulletLevelList;
        this.planeLevelMaxList = planeLevelMaxList;
        this.planeSkinOwnerList = planeSkinOwnerList;
        this.planeSkinLevelList = planeSkinLevelList;
        this.droneList = droneList;
        this.droneLevelList = droneLevelList;
        this.levelPassList = levelPassList;
        this.bossDiamondList = bossDiamondList;
        this.bossSkinPiecesList = bossSkinPiecesList;
        this.bossPassList = bossPassList;
        this.bossAppearList = bossAppearList;
        this.dailyLevelMaxUnlockedList = dailyLevelMaxUnlockedList;
        this.salePurchased = salePurchased;
        this.startedEvent = startedEvent;
        this.collectItemCount = collectItemCount;
        this.claimedRewards = claimedRewards;
        
        this.purchasedOneTimeOfferShopItems = purchasedOneTimeOfferShopItems;
        this.props = props;
        this.normalExtraItemClaimed = normalExtraItemClaimed;
        this.bossExtraItemClaimed = bossExtraItemClaimed;
        this.currentDepotId = currentDepotId;
        this.currentPriceId = currentPriceId;
        this.coinLimit = coinLimit;
        this.currentCoin = currentCoin;
        this.lastFullTipTimestamp = lastFullTipTimestamp;
    }

    /**
     * Builds a snapshot from Configuration.settingData. Arguments are positional, and several
     * neighbours share a type, such as the int[][] boss grids and the boolean[] lists. A swapped
     * pair would still compile and silently store the wrong data, so this call must be kept in
     * step with the constructor's parameter order.
     */
    public static GalaxyData newGalaxyData() {
        // Read once into a local, so every value below comes from the same SettingData instance
        // even if the static field is reassigned meanwhile.
        SettingData settingData = Configuration.settingData;
        // Each nested storage object is fetched once, so its fields are all read from the same
        // Data instance.
        SpecialEventManager.SettingDataStorage.Data specialEventData = settingData.getSpecialEventData();
        SupplyDepotManager.SettingDataStorage.Data supplyDepotManagerData = settingData.getSupplyDepotManagerData();
        // The daily-level value is taken from the levelMaxUnlocked field of the daily level data
        // rather than from a getter.
        return new GalaxyData(settingData.getProp(2),
                settingData.getProp(Constant.PROP_STAR_ID), settingData.getPlane(), settingData.getPlaneBulletLevel(),
                settingData.getPlaneLevelMax(), settingData.getPlaneSkinOwner(), settingData.getPlaneSkinLevel(),
                settingData.getDrone(), settingData.getDroneLevel(), settingData.getLevelPass(),
                settingData.getBossDiamond(),
                settingData.getBossSkinPieces(), settingData.getBossPass(), settingData.getBossAppear(),
                settingData.getDailyLevelData().levelMaxUnlocked, settingData.getSalePurchased(),
                specialEventData.startedEvent, specialEventData.collectItemCount, specialEventData.claimedRewards,
                settingData.getPurchasedOneTimeOfferShopItems(),
                settingData.getProps(), settingData.getNormalExtraItemClaimed(), settingData.getBossExtraItemClaimed(),
                supplyDepotManagerData.currentDepotId, supplyDepotManagerData.currentPriceId,
                supplyDepotManagerData.coinLimit, supplyDepotManagerData.currentCoin,supplyDepotManagerData.lastFullTipTimestamp);
    }

    //--- Getters
    public int getCrystal() {
        return crystal;
    }



    public int getStar() { return star; }

    /**
     * Like every array, set and map getter here, this returns the stored instance itself, so
     * writes by a caller change this snapshot.
     */
    public boolean[] getPlaneList() {
        return planeList;
    }

    public int[] getPlaneBulletLevelList() {
        return planeBulletLevelList;
    }

    public int[] getPlaneLevelMaxList() {
        return planeLevelMaxList;
    }

    public boolean[][] getPlaneSkinOwnerList() {
        return planeSkinOwnerList;
    }

    public int[][] getPlaneSkinLevelList() {
        return planeSkinLevelList;
    }

    public boolean[] getDroneList() {
        return droneList;
    }

    public int[] getDroneLevelList() {
        return droneLevelList;
    }

    public boolean[][] getLevelPassList() {
        return levelPassList;
    }

    public int[][] getBossDiamondList() {
        return bossDiamondList;
    }

    public int[][] getBossSkinPiecesList() {
        return bossSkinPiecesList;
    }

    public boolean[][] getBossPassList() { return bossPassList; }

    public boolean[] getBossAppearList() {
        return bossAppearList;
    }

    public int[] getDailyLevelMaxUnlockedList() {
        return dailyLevelMaxUnlockedList;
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

    /**
     * This value was copied as a primitive at construction, so it stays fixed for the life of this
     * object.
     */
    public long getLastFullTipTimestamp() {
        return lastFullTipTimestamp;
    }

}
