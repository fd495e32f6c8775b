/*
 * Request object whose fields mirror the values held by the snapshot class in the common package.
 * It adds a client version, a user id and an overwrite flag. Its constructor stores every argument
 * as given, sharing array, set and map instances rather than copying them, and passes the request
 * name to LambdaRequest.
 */
package com.quavivex.network.request;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.quavivex.network.LambdaRequest;

public class SyncDataRequest extends LambdaRequest {
    private static final int CLIENT_VERSION = 4; // used for data sync
    /**
     * Field initializers run after super returns and before the constructor body, so every
     * instance carries the constant without the constructor touching it.
     */
    int clientVersion = CLIENT_VERSION;
    String userid;
    /**
     * Stored exactly as passed; nothing in this class reads or changes it.
     */
    boolean overwrite;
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
    IntSet startedEvent;
    IntIntMap collectItemCount;
    IntIntMap claimedRewards;
    
    IntSet purchasedOneTimeOfferShopItems;
    int[] props;
    int[][] normalExtraItemClaimed;
    int[][] bossExtraItemClaimed;
    int currentDepotId;
    int currentPriceId;
    double coinLimit;
    double currentCoin;
    long lastFullTipTimestamp;

    /**
     * The parameter order differs from the snapshot constructor: crystal comes right after
     * overwrite, and star comes after levelPass instead of after crystal. When filling this from a
     * snapshot, each argument must be matched by getter name, because crystal and star are both
     * int and a swap would still compile.
     */
    public SyncDataRequest(String requestName, String userid, boolean overwrite, int crystal, boolean[] plane,
            int[] planeBulletLevel, int[] planeLevelMax, boolean[][] planeSkinOwner, int[][] planeSkinLevel,
            boolean[] drone, int[] droneLevel, boolean[][] levelPass, int star, int[][] bossDiamond,
            int[][] bossSkinPieces, boolean[][] bossPass, boolean[] bossAppear, int[] dailyLevelMaxUnlocked,
            boolean[] salePurchased, IntSet startedEvent, IntIntMap collectItemCount, IntIntMap claimedRewards,
            IntSet purchasedOneTimeOfferShopItems, int[] props, int[][] normalExtraItemClaimed,
            int[][] bossExtraItemClaimed, int currentDepotId, int currentPriceId, double coinLimit, double currentCoin,
            long lastFullTipTimestamp) {
        // Java requires the super call first, so the request name is set before any field here is
        // assigned.
        super(requestName);
        this.userid = userid;
        this.overwrite = overwrite;
        this.crystal = crystal;
        this.plane = plane;
        this.planeBulletLevel = planeBulletLevel;
        this.planeLevelMax = planeLevelMax;
        this.planeSkinOwner = planeSkinOwner;
        this.planeSkinLevel = planeSkinLevel;
        this.drone = drone;
        this.droneLevel = droneLevel;
        this.levelPass = levelPass;
        this.star = star;
        this.bossDiamond = bossDiamond;
        this.bossSkinPieces = bossSkinPieces;
        this.bossPass = bossPass;
        this.bossAppear = bossAppear;
        this.dailyLevelMaxUnlocked = dailyLevelMaxUnlocked;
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
        // This is the last assignment. None of the fields has a setter in this class, so they keep
        // these references and values after construction.
        this.lastFullTipTimestamp = lastFullTipTimestamp;
    }
}
