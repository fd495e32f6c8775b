/*
 * Keeps, for each daily ad, today's watch count, progress toward the next reward, and the last
 * watch time, and turns completed progress into random rewards from RewardsManager. onAdWatched
 * counts a watch only while under the daily limit, stamps the time, and pays out once progress
 * reaches the item's needed times, resetting progress to 0. onNewDayBegun clears only the daily
 * counts, so progress and watch times carry across days. isWatchable combines the daily limit with
 * a cooldown measured from the last watch.
 */
package com.quavivex.managers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.config.dailyads.DailyAdsConfig;
import com.quavivex.config.dailyads.DailyAdsItem;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.utils.IntLongMap;

public class DailyAdsRewardManager {
    private static DailyAdsRewardManager instance;

    public static DailyAdsRewardManager getInstance() {
        if(instance == null) {
            instance = new DailyAdsRewardManager(
                    new SettingDataStorage(),
                    RewardsManager.getInstance()
            );
        }
        return instance;
    }

    interface Storage {
        void setLastWatchTime(int id, long watchTime);

        long getLastWatchTime(int id);

        DailyAdsConfig getDailyAdsRewardConfig();

        void setWatchedToday(int id, int count);

        int getWatchedToday(int id);

        void setWatchedProgress(int id, int count);

        int getWatchedProgress(int id);

        long getCurrentTime();
    }
    private final Storage storage;
    private final RewardsManager rewardsManager;

    DailyAdsRewardManager(Storage storage, RewardsManager rewardsManager) {
        this.storage = storage;
        this.rewardsManager = rewardsManager;
    }

    /**
     * Resets only today's counts for every configured ad. Reward progress and last watch times are
     * kept.
     */
    public void onNewDayBegun() {
        DailyAdsItem [] items = storage.getDailyAdsRewardConfig().getItems();
        for(DailyAdsItem item : items) {
            int id = item.getId();
            storage.setWatchedToday(id, 0);
        }
    }

    public int getTodayWatchedCount(int id) {
        return storage.getWatchedToday(id);
    }

    public int getWatchedProgress(int id) {
        return storage.getWatchedProgress(id);
    }

    /** call this method when you've watched the video */
    public Array<Result> onAdWatched(int id) {
        // id must name a configured ad, because the item is used without a null check.
        DailyAdsItem item = getDailyAdsItem(id);

        int watchedToday = storage.getWatchedToday(id);

        // Once the daily limit is reached, the call returns null and records nothing.
        if(watchedToday >= item.getDailyTimes()) {
            return null;
        }

        // Stores the count after incrementing it, then stamps the watch time before the reward
        // check.
        storage.setWatchedToday(id, ++watchedToday);
        storage.setLastWatchTime(id, storage.getCurrentTime());

        int watchedProgress = storage.getWatchedProgress(id);
        watchedProgress += 1;

        // For example, with 3 needed watches, stored progress 2 becomes 3, so progress resets to 0
        // and a reward is returned. Stored progress 1 becomes 2, which is saved, and null is
        // returned.
        if(item.getRewardNeededTimes() <= watchedProgress) {
            storage.setWatchedProgress(id, 0);
            return getRandomItem(item);
        }
        storage.setWatchedProgress(id, watchedProgress);
        return null;
    }

    public DailyAdsItem getDailyAdsItem(int id) {
        for(DailyAdsItem item : storage.getDailyAdsRewardConfig().getItems()) {
            if(item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns 0 for an ad that has never been watched.
     */
    public long getLastWatchTimes(int id) {
        return storage.getLastWatchTime(id);
    }

    /**
     * Draws a reward from the item's reward group and copies each result into this class's Result,
     * with the array sized to the result count.
     */
    private Array<Result> getRandomItem(DailyAdsItem item) {
        Array<RewardsManager.Result> results = rewardsManager.getReward(item.getRewardGroupId(), true);
        Array<Result> ret = new Array<>(results.size);
        for(RewardsManager.Result r : results) {
            ret.add(new Result(r.itemId, r.count));
        }
        return ret;
    }

    /**
     * Returns the configured reward beans for the item's group without drawing anything.
     */
    public Array<RewardBean> getRewardsList(DailyAdsItem item) {
        int rewardGroupId = item.getRewardGroupId();
        return rewardsManager.getRewardBean(rewardGroupId);
    }

    public static class Result {
        public final int itemId;
        public final int itemNum;

        Result(int itemId, int itemNum) {
            this.itemId = itemId;
            this.itemNum = itemNum;
        }
    }

    /**
     * Storage backed by the global setting data. The per-ad arrays are indexed directly by ad id,
     * so ids must fall within 0 to 19.
     */
    public static class SettingDataStorage implements Storage {

        @Override
        public void setWatchedToday(int id, int count) {
            getData().watchedToday[id] = count;
        }

        @Override
        public int getWatchedToday(int id) {
            return getData().watchedToday[id];
        }

        @Override
        public void setWatchedProgress(int id, int count) {
            getData().watchedProgress[id] = count;
        }

        @Override
        public int getWatchedProgress(int id) {
            return getData().watchedProgress[id];
        }

        private Data getData() {
            return Configuration.settingData.getDailyAdsRewardData();
        }

        @Override
        public DailyAdsConfig getDailyAdsRewardConfig() {
            return Assets.instance.gameConfig.getDailyAdsConfig();
        }

        @Override
        public void setLastWatchTime(int id, long lastWatchTime) {
            getData().lastWatchTime.put(id, lastWatchTime);
        }

        @Override
        public long getLastWatchTime(int id) {
            return getData().lastWatchTime.get(id, 0L);
        }

        @Override
        public long getCurrentTime() {
            // Epoch milliseconds, so isWatchable adds watchCD to the last watch time in the same
            // unit.
            return TimeUtils.millis();
        }

        /**
         * Persisted per-ad state: two 20-slot arrays indexed by ad id, plus a map from ad id to
         * the last watch time.
         */
        public static class Data {
            /** 每个广告今日已观看次数 */
            int [] watchedToday = new int[20];
            /** 每看完几次广告给一次奖励，记录当前进度 */
            int [] watchedProgress = new int[20];
            IntLongMap lastWatchTime = new IntLongMap();
        }
    }

    /**
     * Source of bounded random ints. TrueRandomness delegates to MathUtils.random, which includes
     * both start and end.
     */
    interface Randomness {
        int random(int start, int end);
    }

    static class TrueRandomness implements Randomness {
        @Override
        public int random(int start, int end) {
            return MathUtils.random(start, end);
        }
    }

    /**
     * Maps ad ids 2 to 6 to the action to run after the video. Any other id gets adsPieces, the
     * same as id 5.
     */
    public PendingAction getVideoAdPendingAction(int id) {
        switch (id) {
            case 2: return PendingAction.adsSmallChest;
            case 3: return PendingAction.adsMiddleChest;
            case 4: return PendingAction.adsSuperChest;
            case 5: return PendingAction.adsPieces;
            case 6: return PendingAction.shop201;
            default: return PendingAction.adsPieces;
        }
    }

    /**
     * Both conditions must hold. For example, with 5 daily times and 5 watched today, the result
     * is false. With a last watch at 1000, a cooldown of 600 and a current time of 1500, it stays
     * false until the time reaches 1600.
     */
    public boolean isWatchable(DailyAdsItem item) {
        boolean underDailyTimes = getTodayWatchedCount(item.getId()) < item.getDailyTimes();
        boolean canWatch = storage.getCurrentTime() >= getLastWatchTimes(item.getId()) + item.getWatchCD();

        return underDailyTimes && canWatch;
    }
}
