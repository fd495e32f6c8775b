/*
 * Manages the single coin ad whose id comes from the daily ads config, building on
 * DailyAdsRewardManager. It decides whether the ad can be watched or should show a red dot, grants
 * its rewards after a watch, and supplies the pending action to run. The ad item is resolved once
 * in the constructor, so the game config must be loaded before the first getInstance call. Granted
 * items go through Storage.obtainItem and are reported to DDNAManager under track id 28.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.Array;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.config.dailyads.DailyAdsItem;
import com.quavivex.utils.ItemObtainer;

public class CoinAdManager {
    private static CoinAdManager instance;

    public static CoinAdManager getInstance() {
        if(instance == null) {
            instance = new CoinAdManager(
                    new SettingDataStorage(),
                    RewardsManager.getInstance(),
                    RewardVideoManager.getInstance(),
                    DDNAManager.getInstance(),
                    DailyAdsRewardManager.getInstance()
            );
        }
        return instance;
    }

    interface Storage {
        int getCoinDailyAdId();

        int getPlayerLevel();

        ItemObtainer.Result obtainItem(int itemId, int itemCount);
    }
    private final Storage storage;
    private final RewardsManager rewardsManager;
    private final RewardVideoManager rewardVideoManager;
    private final DDNAManager ddnaManager;
    private final DailyAdsRewardManager dailyAdsRewardManager;
    /**
     * Looked up once at construction; every later call uses this item's id, limits and reward
     * group.
     */
    private final DailyAdsItem dailyAdItem;

    CoinAdManager(Storage storage, RewardsManager rewardsManager, RewardVideoManager rewardVideoManager, DDNAManager ddnaManager, DailyAdsRewardManager dailyAdsRewardManager) {
        this.storage = storage;
        this.rewardsManager = rewardsManager;
        this.rewardVideoManager = rewardVideoManager;
        this.ddnaManager = ddnaManager;
        this.dailyAdsRewardManager = dailyAdsRewardManager;
        this.dailyAdItem = dailyAdsRewardManager.getDailyAdsItem(storage.getCoinDailyAdId());
    }

    /**
     * The displayed coin amount is the minimum amount of the first reward bean in the ad's reward
     * group. The group must therefore contain at least one bean.
     */
    public int getRewardCount() {
        return rewardsManager.getRewardBean(dailyAdItem.getRewardGroupId()).first().getMinNum();
    }

    /**
     * The red dot shows only while the ad is watchable and has not been watched yet today.
     */
    public boolean shouldShowRedDot() {
        return canWatch()
                && dailyAdsRewardManager.getTodayWatchedCount(dailyAdItem.getId()) <= 0;
    }

    public boolean canWatch() {
        return dailyAdsRewardManager.isWatchable(dailyAdItem);
    }

    /**
     * Returns the amount of the first granted item, or 0 when this watch yields no reward. For
     * example, a reward list of one item with amount 50 returns 50.
     */
    public int onAdWatched() {
        Array<DailyAdsRewardManager.Result> items = dailyAdsRewardManager.onAdWatched(dailyAdItem.getId());
        // no reward this time (limit reached or progress not yet complete)
        if(items == null) {
            return 0;
        }
        for(int i = 0; i < items.size; i++) {
            DailyAdsRewardManager.Result result = items.get(i);
            // The obtained id and count can differ from the requested ones, so tracking reports
            // what ItemObtainer returned.
            ItemObtainer.Result obtained = storage.obtainItem(result.itemId, result.itemNum);
            ddnaManager.onItemGet(obtained.id, obtained.count, 28);
        }

        // Only the first item's amount is returned, even when several items were granted.
        if(items.size > 0) {
            return items.first().itemNum;
        }
        return 0;
    }

    public PendingAction getPendingAction() {
        return dailyAdsRewardManager.getVideoAdPendingAction(dailyAdItem.getId());
    }

    /**
     * Storage that reads the player data from the global setting data and the coin ad id from the
     * loaded game config.
     */
    static class SettingDataStorage implements Storage {
        private SettingData getSettingData() {
            return Configuration.settingData;
        }
        @Override
        public ItemObtainer.Result obtainItem(int itemId, int itemCount) {
            return ItemObtainer.obtainItem(itemId, itemCount, getSettingData());
        }

        @Override
        public int getPlayerLevel() {
            return getSettingData().getPlayerLevel();
        }

        @Override
        public int getCoinDailyAdId() {
            return Assets.instance.gameConfig.getDailyAdsConfig().getCoinAdId();
        }
    }
}
