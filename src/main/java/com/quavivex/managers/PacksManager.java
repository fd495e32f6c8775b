/*
 * Spends and grants pack props and rolls pack rewards for a table of pack items loaded from
 * configuration. Each action first tries to subtract a cost through the Storage interface and
 * continues only when that subtraction returns true. A successful open draws from the pack's
 * reward group in RewardsManager, adds each result to storage and reports it to DDNAManager.
 * Purchases spend prop 2 at the pack's price, and purchase and open events are sent to analytics
 * with codes chosen by pack id.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.config.packs.PackItem;
import com.quavivex.config.packs.PacksConfig;

public class PacksManager {
    public static final int CARD_TYPE_COMMON = 1;
    public static final int CARD_TYPE_RARE = 4;
    public static final int CARD_TYPE_LEGEND = 5;
    private static PacksManager instance;

    private final PacksConfig config;
    /**
     * Reads and writes prop counts; the public constructor accepts any Storage, while getInstance
     * supplies the one backed by the player's setting data.
     */
    private final PacksManager.Storage storage;
    private final RewardsManager rewardsManager;
    private final DDNAManager ddnaManager;

    private final IntMap<PackItem> packItems;

    /**
     * Built lazily on first call from the game config and the other managers' singletons, so those
     * must be ready by then.
     */
    public static PacksManager getInstance() {
        if (instance == null) {
            instance = new PacksManager(Assets.instance.gameConfig.getPacksConfig(), new PacksManager.SettingDataStorage(), RewardsManager.getInstance(), DDNAManager.getInstance());
        }
        return instance;
    }


    public PacksManager(PacksConfig config, PacksManager.Storage storage, RewardsManager rewardsManager, DDNAManager ddnaManager) {
        this.config = config;
        this.storage = storage;
        this.rewardsManager = rewardsManager;
        this.ddnaManager = ddnaManager;

        // Indexes items by id for lookups; if two items share an id, the one later in the config
        // array replaces the earlier one.
        packItems = new IntMap<>(this.config.getItems().length);
        for (PackItem item : this.config.getItems()) {
            packItems.put(item.getId(), item);
        }
    }

    public PackItem[] getPacksItems() {
        return config.getItems();
    }

    public PackItem getPackItemById(int id) {
        return packItems.get(id);
    }

    /**
     * Costs one of the pack's own prop; returns null and grants nothing when subProp returns
     * false. packId must be a configured id, otherwise packItem is null and the next line throws.
     */
    public Array<RewardsManager.Result> open(int packId) {
        PackItem packItem = packItems.get(packId);
        if (storage.subProp(packItem.getPropId(), 1)) {
            return openInternal(packItem);
        } else {
            return null;
        }
    }

    protected Array<RewardsManager.Result> openInternal(PackItem packItem) {
        return addProp(rewardsManager.getReward(packItem.getRewardGroupId(), true), packItem);
    }

    /**
     * Every result is stored and reported with the same obtain reason, and the list passed in is
     * returned as is.
     */
    private Array<RewardsManager.Result> addProp(Array<RewardsManager.Result> resultList, PackItem packItem) {
        for (RewardsManager.Result result : resultList) {
            storage.addProp(result.itemId, result.count);
            ddnaManager.onItemGet(result.itemId, result.count, getItemObtainReason(packItem));
        }
        return resultList;
    }

    /**
     * Ids 4 and 5 map to 36 and 37; ids 1 to 3 and any other id fall through to 35.
     */
    private int getItemObtainReason(PackItem packItem) {
        int id = packItem.getId();
        switch (id) {
            case 1:
            case 2:
            case 3:
            default:
                return 35;
            case 4:
                return 36;
            case 5:
                return 37;

        }

    }

    /**
     * Trades the pack price in prop 2 for one unopened pack prop; nothing is rolled here.
     */
    public boolean buyCardBag(int packId) {
        PackItem packItem = getPackItemById(packId);
        if (storage.subProp(2, packItem.getPrice())) {
            storage.addProp(packItem.getPropId(), 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Spends getBulkCount packs at once and rolls the bulk reward group instead of the single one.
     */
    public Array<RewardsManager.Result> bulkOpen(int packId) {
        PackItem packItem = packItems.get(packId);
        if (storage.subProp(packItem.getPropId(), config.getBulkCount())) {
            return bulkOpenInternal(packItem);
        } else {
            return null;
        }
    }

    public int getCardBulkCount() {
        return config.getBulkCount();
    }

    protected Array<RewardsManager.Result> bulkOpenInternal(PackItem packItem) {
        return addProp(rewardsManager.getReward(packItem.getBulkRewardGroupId(), true), packItem);
    }

    /**
     * Unlike buyCardBag, the pack is paid for and opened directly, so the pack prop count never
     * changes.
     */
    public Array<RewardsManager.Result> purchaseThenOpen(int packId) {
        PackItem packItem = packItems.get(packId);
        if (storage.subProp(2, packItem.getPrice())) {
            ddnaManager.onUserPurchasePacks(2, packItem.getPrice(), getPurchasePackUsageType(packId, false));
            return openInternal(packItem);
        } else {
            return null;
        }
    }

    /**
     * Charges the bulk purchase price, which is a separate config value from price times bulk
     * count.
     */
    public Array<RewardsManager.Result> bulkPurchaseThenOpen(int packId) {
        PackItem packItem = packItems.get(packId);
        if (storage.subProp(2, packItem.getBulkPurchasePrice())) {
            ddnaManager.onUserPurchasePacks(2, packItem.getBulkPurchasePrice(), getPurchasePackUsageType(packId, true));
            return bulkOpenInternal(packItem);
        } else {
            return null;
        }
    }

    public int getPackCount(int packId) {
        return storage.getPropCount(packItems.get(packId).getPropId());
    }

    /**
     * Each pack id has a pair of codes, the first for a bulk purchase and the second for a single
     * one; for example id 4 gives 28 when bulk and 27 otherwise, and unknown ids use the 26/25
     * pair.
     */
    private int getPurchasePackUsageType(int id, boolean bulk) {
        switch (id) {
            case 1:
            case 2:
            case 3:
            default:
                return bulk ? 26 : 25;
            case 4:
                return bulk ? 28 : 27;
            case 5:
                return bulk ? 30 : 29;
        }
    }

    /**
     * Abstraction over prop counts so the manager can run against storage other than the global
     * setting data.
     */
    interface Storage {
        int getPropCount(int propId);

        boolean subProp(int propId, int count);

        void addProp(int propId, int count);
    }

    static class SettingDataStorage implements Storage {
        @Override
        public int getPropCount(int propId) {
            return Configuration.settingData.getProp(propId);
        }

        @Override
        public boolean subProp(int propId, int count) {
            return Configuration.settingData.subProp(propId, count);
        }

        @Override
        public void addProp(int propId, int count) {
            Configuration.settingData.addProp(propId, count);
        }
    }
}
