/*
 * Turns a completed purchase id into granted items and returns what was granted.
 * obtainPurchaseReward finds the id's position in PurchaseConstant.GOOD_ID, reads
 * PurchaseConstant.TYPE at that position and dispatches to one handler per purchase type. The
 * handlers update Configuration.settingData (props, planes, ad-free flag, purchase markers) and
 * build an IntIntMap of item id to count for the caller. Shop and package purchases expand a
 * reward group through RewardsManager and ItemObtainer. Sale, holiday and event-shop purchases
 * read item lists from beans in Assets.instance, and supply-depot purchases take their coins from
 * SupplyDepotManager.
 */
package com.quavivex.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.config.pkg.PackageItem;
import com.quavivex.config.shop.ShopConfig;
import com.quavivex.config.shop.ShopItem;
import com.quavivex.constants.PurchaseConstant;
import com.quavivex.loader.beans.HolidaySaleBean;
import com.quavivex.loader.beans.SaleBean;
import com.quavivex.loader.beans.SpaceshipUnlockBean;
import com.quavivex.loader.beans.SpecialEventShopBean;
import com.quavivex.utils.ItemObtainer;
import com.quavivex.utils.WebTime;

public class PurchaseManager {
    // Types of Purchase
    public static final int PURCHASE_TYPE_SHOP = 1;
    /**
     * These values are matched against PurchaseConstant.TYPE in obtainPurchaseReward, and any TYPE
     * entry outside 1..7 ends in an AssertionError there.
     */
    public static final int PURCHASE_TYPE_SALE = 2;
    public static final int PURCHASE_TYPE_SUPPLY_DEPOT = 3;
    public static final int PURCHASE_TYPE_UNLOCK_PLANE = 4;
    public static final int PURCHASE_TYPE_HOLIDAY = 5;
    public static final int PURCHASE_TYPE_EVENT_SHOP = 6;
    public static final int PURCHASE_TYPE_PACKAGE = 7;

    // Shop Type
    public static final int SHOP_TYPE_BUY_DIAMOND = 1;
    public static final int SHOP_TYPE_BUY_COIN = 2;
    public static final int SHOP_TYPE_BUY_PACKAGE = 4;

    private static PurchaseManager instance;
    /**
     * Coin amount granted by the most recent supply-depot purchase in this session, 0 until one
     * happens.
     */
    private int lastSupplyDepotCoinGet;
    /**
     * Stays null until getPlaneIdBySkuId first runs, then is built once from
     * Assets.instance.spaceshipUnlockBeans and never rebuilt.
     */
    private IntIntMap skuIdToShipId;

    /**
     * Creates the single instance on first call, wired to the SaleManager and SupplyDepotManager
     * singletons, and returns that same object afterwards.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager(
                    SaleManager.getInstance(),
                    SupplyDepotManager.getInstance());
        }

        return instance;
    }

    private final SaleManager saleManager;
    private final SupplyDepotManager supplyDepotManager;
    /**
     * Maps each purchase id to its index in the parallel PurchaseConstant arrays GOOD_ID, PRICE
     * and TYPE; if GOOD_ID repeated an id, the later index would win.
     */
    private final IntIntMap mPurchaseIdToIndex = new IntIntMap(PurchaseConstant.GOOD_ID.length);

    /**
     * Package-private; getInstance is the path that passes in the singleton managers.
     */
    PurchaseManager(SaleManager saleManager, SupplyDepotManager supplyDepotManager) {
        for (int i = 0; i < PurchaseConstant.GOOD_ID.length; i++) {
            mPurchaseIdToIndex.put(PurchaseConstant.GOOD_ID[i], i);
        }

        this.saleManager = saleManager;
        this.supplyDepotManager = supplyDepotManager;
    }

    /**
     * Returns -1f for an id not in GOOD_ID, so callers must treat a negative price as unknown.
     */
    public float getPrice(int purchaseId) {
        int index = mPurchaseIdToIndex.get(purchaseId, -1);
        if (index == -1) return -1f;
        return PurchaseConstant.PRICE[index];
    }

    /**
     * Logs and returns null for an id not in GOOD_ID; handleUnlockPlane can also return null.
     * Example: if GOOD_ID[3] is X and TYPE[3] is 2, obtainPurchaseReward(X) runs
     * handleSalePurchase(X). The returned map goes from granted item id to count.
     */
    public IntIntMap obtainPurchaseReward(int purchaseId) {
        int index = mPurchaseIdToIndex.get(purchaseId, -1);
        if (index == -1) {
            Gdx.app.log("PurchaseManager", "unknown id " + purchaseId);
            return null;
        }

        // Check the type of purchase and handle according to different type
        switch (PurchaseConstant.TYPE[index]) {
            case PURCHASE_TYPE_SHOP:
                return handleShopPurchase(purchaseId);
            case PURCHASE_TYPE_SALE:
                return handleSalePurchase(purchaseId);
            case PURCHASE_TYPE_SUPPLY_DEPOT:
                return handleSupplyDepotPurchase(purchaseId);
            case PURCHASE_TYPE_UNLOCK_PLANE:
                return handleUnlockPlane(purchaseId);
            case PURCHASE_TYPE_HOLIDAY:
                return handleHolidaySale(purchaseId);
            case PURCHASE_TYPE_EVENT_SHOP:
                return handleEventShopPurchase(purchaseId);
            case PURCHASE_TYPE_PACKAGE:
                return handlePackagePurchase(purchaseId);
        }

        throw new AssertionError();
    }

    /**
     * Requires a package config entry whose id equals purchaseId, since getPackageItem yields null
     * otherwise and isAdFree then throws NullPointerException. The ad-free flag, last buy time and
     * purchased marker are stored before the reward group is rolled. Ids and counts in the
     * returned map are taken from each ItemObtainer result, not from the rolled reward.
     */
    private IntIntMap handlePackagePurchase(int purchaseId) {
        PackageItem packageItem = getPackageItem(purchaseId);

        if (packageItem.isAdFree())
            Configuration.settingData.setAdFree(true);

        Configuration.settingData.setShopItemLastBuyTime(WebTime.getNowTime(), purchaseId);

        Configuration.settingData.setShopItemPurchased(purchaseId);

        Array<RewardsManager.Result> rewards;
        RewardsManager rewardsManager = RewardsManager.getInstance();

        int routeGroupId = packageItem.getRewardGroupId();
        rewards = rewardsManager.getReward(routeGroupId, true);

        int[] itemIds = new int[rewards.size];
        int[] itemCounts = new int[rewards.size];
        for (int i = 0; i < rewards.size; i++) {
            RewardsManager.Result r = rewards.get(i);
            ItemObtainer.Result result = ItemObtainer.obtainItem(r.itemId, r.count, Configuration.settingData);
            itemIds[i] = result.id;
            itemCounts[i] = result.count;
        }

        return createIntIntMap(itemIds, itemCounts);
    }

    /**
     * Linear scan that returns the first package whose id matches, or null when none does.
     */
    private PackageItem getPackageItem(int purchaseId) {
        for (PackageItem item : Assets.instance.gameConfig.getPackageConfig().getPackageItems()) {
            if (item.getId() == purchaseId)
                return item;
        }

        return null;
    }

    /**
     * Grants through obtainProps, so a reward id in 10000..20000 unlocks a plane. No purchase
     * marker is stored for event-shop items.
     */
    private IntIntMap handleEventShopPurchase(int purchaseId) {
        SpecialEventShopBean specialEventShopBean = Assets.instance.specialEventShopBeans.get(purchaseId);

        int rewardId = specialEventShopBean.getRewardId();
        int rewardCount = specialEventShopBean.getRewardCount();
        obtainProps(new int[]{rewardId}, new int[]{rewardCount});

        return createSingleIntIntMap(rewardId, rewardCount);
    }

    /**
     * Marks the holiday sale purchased before granting its items; ids and nums are indexed in
     * parallel, so nums must be at least as long as ids.
     */
    private IntIntMap handleHolidaySale(int purchaseId) {
        HolidaySaleBean holidaySaleBean = Assets.instance.holidaySaleBeans.get(purchaseId);
        if (holidaySaleBean == null) {
            throw new IllegalArgumentException("unknown holiday sale id " + purchaseId);
        }
        int[] ids = holidaySaleBean.getItemIds();
        int[] nums = holidaySaleBean.getItemCounts();

        Configuration.settingData.setHolidaySalePurchased(purchaseId);

        obtainProps(ids, nums);

        return createIntIntMap(ids, nums);
    }

    /**
     * Example: if the sku maps to ship 7, plane 7 is obtained and the result is {10007: 1}. An
     * unmapped sku returns null and grants nothing.
     */
    private IntIntMap handleUnlockPlane(int purchaseId) {

        int planeId = getPlaneIdBySkuId(purchaseId);
        if(planeId >= 0){
            Configuration.settingData.obtainPlane(planeId);
            return createSingleIntIntMap(getPlaneItemIdByPlaneId(planeId), 1);
        }else{
            return null;
        }
    }

    /**
     * Returns -1 for an unknown sku; if two beans share a sku id, the one iterated last wins.
     */
    private int getPlaneIdBySkuId(int skuId){
        if(skuIdToShipId == null){
            skuIdToShipId = new IntIntMap();
            for(SpaceshipUnlockBean b: Assets.instance.spaceshipUnlockBeans.values()){
                skuIdToShipId.put(b.getSkuId(), b.getSpaceship_id());
            }
        }

        return skuIdToShipId.get(skuId, -1);
    }

    /**
     * The coin amount is read from SupplyDepotManager before its onPurchased is called, and that
     * same amount is both added as prop 1 and returned.
     */
    private IntIntMap handleSupplyDepotPurchase(int purchaseId) {
        int coinAmount = (int) supplyDepotManager.getCoin();
        // item id 1 is the coin
        Configuration.settingData.addProp(1, coinAmount);

        supplyDepotManager.onPurchased();
        lastSupplyDepotCoinGet = coinAmount;
        return createSingleIntIntMap(1, coinAmount);
    }

    public int getLastSupplyDepotCoinGet() {
        return lastSupplyDepotCoinGet;
    }

    /**
     * Ids 10000 through 20000 inclusive unlock plane itemId - 10000 and ignore the count, so 10003
     * with count 5 unlocks plane 3 once. Any other id adds its count as a prop. itemNum must be at
     * least as long as itemIds.
     */
    private void obtainProps(int[] itemIds, int[] itemNum) {
        for (int i = 0; i < itemIds.length; i++) {
            int itemId = itemIds[i];
            int num = itemNum[i];

            // item ids from 10000 to 20000 stand for planes
            if (itemId >= 10000 && itemId <= 20000) {
                Configuration.settingData.obtainPlane(itemId - 10000);
            } else {
                Configuration.settingData.addProp(itemId, num);
            }
        }
    }

    /**
     * Items are granted and ad-free applied whether or not the sale is current. The sale is marked
     * purchased only when it is the active sale for its type, so buying an older sale leaves
     * SaleManager's state unchanged.
     */
    private IntIntMap handleSalePurchase(int purchaseId) {
        SaleBean saleBean = Assets.instance.saleBeans.get(purchaseId);

        final int[] itemNums = saleBean.getItemNum();

        obtainProps(saleBean.getItemId(), itemNums);

        if (saleBean.isNoAd()) {
            Configuration.settingData.setAdFree(true);
        }

        if (saleManager.getCurrentSaleId(saleBean.getType()) == saleBean.getId()) {
            saleManager.markSalePurchased(saleBean.getType());
        }

        return createIntIntMap(saleBean.getItemId(), saleBean.getItemNum());
    }

    /**
     * Searches diamond items, then extra items, then coin items, and returns the first id match,
     * or null when no list holds it.
     */
    private ShopItem findShopItem(int id) {
        ShopConfig shopConfig = Assets.instance.gameConfig.getShopConfig();
        ShopItem[][] shopItems = new ShopItem[3][];
        shopItems[0] = shopConfig.getDiamondShopItems();
        shopItems[1] = shopConfig.getExtraItems();
        shopItems[2] = shopConfig.getCoinShopItems();

        for (ShopItem[] sl : shopItems) {
            for (ShopItem shopItem : sl) {
                if (shopItem.getId() == id)
                    return shopItem;
            }
        }

        return null;
    }

    /**
     * The one-time offer group replaces the regular group only while the offer is unbought and its
     * group id is positive. Example: with regular group 10 and offer group 50, the first purchase
     * rolls group 50 and marks the offer, and later purchases roll group 10. An id absent from
     * every shop list makes shopItem null and throws.
     */
    private IntIntMap handleShopPurchase(int purchaseId) {
        ShopItem shopItem = findShopItem(purchaseId);

        int rewardGroupId = shopItem.getRewardGroupId();

        if (!Configuration.settingData.isOneTimeOfferPurchased(purchaseId)
                && shopItem.getOneOfferRewardGroupId() > 0) {
            rewardGroupId = shopItem.getOneOfferRewardGroupId();

            Configuration.settingData.markOneTimeOfferPurchased(purchaseId);
        }

        if (shopItem.isAdFree())
            Configuration.settingData.setAdFree(true);

        Configuration.settingData.setShopItemLastBuyTime(WebTime.getNowTime(), purchaseId);

        Configuration.settingData.setShopItemPurchased(purchaseId);

        Array<RewardsManager.Result> rewards;
        RewardsManager rewardsManager = RewardsManager.getInstance();

        rewards = rewardsManager.getReward(rewardGroupId, true);

        int[] itemIds = new int[rewards.size];
        int[] itemCounts = new int[rewards.size];
        for (int i = 0; i < rewards.size; i++) {
            RewardsManager.Result r = rewards.get(i);
            ItemObtainer.Result result = ItemObtainer.obtainItem(r.itemId, r.count, Configuration.settingData);
            itemIds[i] = result.id;
            itemCounts[i] = result.count;
        }

        return createIntIntMap(itemIds, itemCounts);
    }

    private static IntIntMap createSingleIntIntMap(int id, int count) {
        IntIntMap map = new IntIntMap(1);
        map.put(id, count);
        return map;
    }

    /**
     * put replaces an existing key, so if ids repeat, only the last count for that id survives;
     * itemCounts must be at least as long as ids.
     */
    private static IntIntMap createIntIntMap(int[] ids, int[] itemCounts) {
        IntIntMap map = new IntIntMap(ids.length);
        for (int i = 0; i < ids.length; i++) {
            map.put(ids[i], itemCounts[i]);
        }
        return map;
    }

    /**
     * Inverse of the 10000 offset that obtainProps uses to recognise plane item ids.
     */
    private int getPlaneItemIdByPlaneId(int planeId) {
        return planeId + 10000;
    }

}
