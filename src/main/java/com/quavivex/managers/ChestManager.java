/*
 * Tracks the player's chests as prop counts in storage, lets chests be bought with prop 2 or
 * opened for random rewards, and grants a free chest when a configured level is passed. Each
 * public operation first finds the ChestItem for a chest id by scanning the chest config, then
 * reads or changes props through the Storage interface. Each item gain is reported to DDNAManager
 * with a fixed track id for its source. getInstance builds one shared instance wired to the
 * setting data, while the package-private constructor accepts any Storage and managers.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.Array;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.config.chests.ChestConfig;
import com.quavivex.config.chests.ChestItem;

/**
 * 宝箱管理器
 */
public class ChestManager {
    /**
     * Chest type ids. They are matched against config item ids and mapped to track ids 23, 24 and
     * 25 when a chest is opened.
     */
    public static final int CHEST_TYPE_RARE = 1;
    public static final int CHEST_TYPE_EPIC = 2;
    public static final int CHEST_TYPE_LEGEND = 3;

    /**
     * 每种宝箱免费发放的数量
     */
    private static final int FREE_CHEST_COUNT = 1;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ChestManager instance;

    public static ChestManager getInstance() {
        if(instance == null) {
            instance = new ChestManager(
                    new SettingDataStorage(),
                    DDNAManager.getInstance(),
                    RewardsManager.getInstance()
            );
        }
        return instance;
    }

    /**
     * Everything the manager reads or persists goes through this interface, so another
     * implementation can be passed to the package-private constructor.
     */
    interface Storage {
        int getFreeChestClaimedCount(int chestId);

        void setFreeChestClaimedCount(int chestId, int freeChestClaimedCount);

        boolean subProp(int propId, int delta);

        void addProp(int propId, int delta);

        int getProp(int propId);

        ChestConfig getChestConfig();

        boolean isLevelPassed(int levelId);
    }
    private final Storage storage;
    private final DDNAManager ddnaManager;
    private final RewardsManager rewardsManager;

    ChestManager(Storage storage, DDNAManager ddnaManager, RewardsManager rewardsManager) {
        this.storage = storage;
        this.ddnaManager = ddnaManager;
        this.rewardsManager = rewardsManager;
    }

    /**
     * The chest count is the stored amount of the chest's prop. chestId must name a configured
     * item, because the looked-up item is used without a null check.
     */
    public int getChestCount(int chestId) {
        ChestItem item = getChestItem(chestId);
        int propId = item.getPropId();
        return storage.getProp(propId);
    }

    public int getChestPrice(int chestId) {
        ChestItem item = getChestItem(chestId);
        return item.getPrice();
    }

    /**
     * Spends one chest and grants its rewards only when storage.subProp reports success. Otherwise
     * it returns null and changes nothing here.
     */
    public Result [] openChest(int chestId) {
        ChestItem item = getChestItem(chestId);
        int propId = item.getPropId();
        if(storage.subProp(propId, 1)) {
            int rewardsGroupId = item.getRewardsGroupId();
            // Rewards are drawn from the chest's reward group, and each result is added to storage
            // before tracking runs.
            Array<RewardsManager.Result> results = rewardsManager.getReward(rewardsGroupId, true);
            for(RewardsManager.Result result : results) {
                storage.addProp(result.itemId, result.count);
            }

            // Tracking runs after the props are already stored. A chestId outside 1 to 3 throws
            // AssertionError at this point, but the granted rewards stay.
            recordOpenChest(chestId, results);

            // Copies each reward into a Result, with cardType carried over as rarity. For example,
            // three drawn rewards give an array of length 3 in the same order.
            Result [] ret = new Result[results.size];
            for(int i = 0; i < results.size; i++) {
                ret[i] = new Result();
                RewardsManager.Result result = results.get(i);
                ret[i].itemId = result.itemId;
                ret[i].itemCount = result.count;
                ret[i].rarity = result.cardType;
            }

            return ret;
        }
        return null;
    }

    /**
     * Picks the track id for the chest type, reports every granted item under it, and then reports
     * the chest opening.
     */
    private void recordOpenChest(int chestId, Array<RewardsManager.Result> results) {
        int trackId;
        switch (chestId) {
            case CHEST_TYPE_RARE: trackId = 23; break;
            case CHEST_TYPE_EPIC: trackId = 24; break;
            case CHEST_TYPE_LEGEND: trackId = 25; break;
            default: throw new AssertionError("unknown type " + chestId);
        }

        for(RewardsManager.Result result : results) {
            ddnaManager.onItemGet(result.itemId, result.count, trackId);
        }
        ddnaManager.onChestOpened(chestId);
    }

    /**
     * Linear scan that returns the first item with a matching id, or null when none matches.
     */
    public ChestItem getChestItem(int chestId) {
        for(ChestItem item : storage.getChestConfig().getItems()) {
            if(item.getId() == chestId) {
                return item;
            }
        }
        return null;
    }

    /**
     * The price is paid in prop 2. On success the purchase is reported, one chest prop is added
     * and tracked under id 27, and true is returned. When subProp fails, nothing is added and
     * false is returned.
     */
    public boolean buyChest(int chestId) {
        ChestItem item = getChestItem(chestId);
        if(storage.subProp(2, item.getPrice())) {
            ddnaManager.onBuyChest(2, item.getPrice(), chestId);
            storage.addProp(item.getPropId(), 1);

            ddnaManager.onItemGet(item.getPropId(), 1, 27);

            return true;
        }
        return false;
    }

    public int getChestPropId(int chestId) {
        ChestItem item = getChestItem(chestId);
        return item.getPropId();
    }

    /**
     * Walks the configured chests in order and grants at most one chest per call: the first one
     * whose free level equals levelId and whose claim count is below FREE_CHEST_COUNT. For
     * example, chest 2 with free level 5 and 0 claims makes onLevelPassed(5) record 1 claim, add
     * the chest and return 2. A second call with 5 then returns -1.
     */
    public int onLevelPassed(int levelId) {
        for(ChestItem item : storage.getChestConfig().getItems()) {
            int freeChestClaimedCount = storage.getFreeChestClaimedCount(item.getId());
            if(freeChestClaimedCount < FREE_CHEST_COUNT
                && item.getFreeChestLevelId() == levelId) {
                storage.setFreeChestClaimedCount(item.getId(), freeChestClaimedCount + 1);
                storage.addProp(item.getPropId(), 1);

                ddnaManager.onItemGet(item.getPropId(), 1, 26);

                return item.getId();
            }
        }
        return -1;
    }

    public static class Result {
        public int itemId;
        public int itemCount;
        public int rarity;
    }

    /**
     * Returns true at the first configured chest whose prop count is positive, and false if there
     * are no items or all counts are zero or less.
     */
    public boolean hasAnyChest() {
        for(ChestItem item : storage.getChestConfig().getItems()) {
            int count = storage.getProp(item.getPropId());
            if(count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Storage backed by the global setting data and the loaded game config. Free claim counts are
     * indexed directly by chest id, so ids must fall within 0 to 19.
     */
    public static class SettingDataStorage implements Storage {
        @Override
        public ChestConfig getChestConfig() {
            return Assets.instance.gameConfig.getChestConfig();
        }

        protected Data getChestManagerData() {
            return Configuration.settingData.getChestManagerData();
        }

        @Override
        public int getFreeChestClaimedCount(int chestType) {
            return getChestManagerData().freeChestClaimed[chestType];
        }

        @Override
        public void setFreeChestClaimedCount(int chestType, int count) {
            getChestManagerData().freeChestClaimed[chestType] = count;
        }

        @Override
        public boolean subProp(int propId, int delta) {
            return Configuration.settingData.subProp(propId, delta);
        }

        @Override
        public void addProp(int propId, int delta) {
            Configuration.settingData.addProp(propId, delta);
        }

        @Override
        public int getProp(int propId) {
            return Configuration.settingData.getProp(propId);
        }

        @Override
        public boolean isLevelPassed(int levelId) {
            return Configuration.settingData.checkPass(levelId);
        }

        /**
         * Persisted per-chest state. The array has 20 slots, indexed by chest id.
         */
        public static class Data {
            /** 每种宝箱已领取的免费次数 */
            int [] freeChestClaimed = new int[20];
        }
    }
}
