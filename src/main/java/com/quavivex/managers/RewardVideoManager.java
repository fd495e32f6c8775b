/*
 * Tracks rewarded video ads: how many are loaded and ready in memory, and how many of each type
 * were shown on the current local calendar day. canShowRewardAd checks both the type's own daily
 * cap and the overall cap in AD_LIMIT. onRewardAdShown adds one to the type's count and to the
 * total, and a count from an earlier day starts again at 1. Show counts and last-shown times
 * persist in Configuration.settingData through Storage; the ready count is not persisted.
 */
package com.quavivex.managers;

import com.badlogic.gdx.Gdx;
import com.quavivex.assets.Configuration;

import java.util.Calendar;

public class RewardVideoManager {
    private static RewardVideoManager instance;

    public static RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager(new SettingDataStorage());
        }

        return instance;
    }

    /** total */
    public final static int TYPE_RV_TOTAL = 0;
    public final static int TYPE_RV_REVIVE = 1;
    public final static int TYPE_RV_SLOT = 2;
    public final static int TYPE_RV_SHOP = 3;
    public final static int TYPE_RV_BOSS = 4;
    public final static int TYPE_RV_LEVEL_FINISH = 5;
    public final static int TYPE_RV_SPIN = 6;
    public final static int TYPE_RV_BATTLE_END_SPIN = 7;

    public static final int TYPE_RV_REVIVE_INITIAL_LIMIT = 4;

    /**
     * Size of the persisted per-type arrays; only indices 0..7 have an entry in AD_LIMIT.
     */
    private final static int TOTAL_RV_TYPES = 20;
    /** Day's watch limit, types rely on each index's RV type  */
    static final int[] AD_LIMIT = {36, 999, 5, 5, 15, 6, 5 ,5};

    private final Storage mStorage;
    /**
     * Shared by isSameDay and getNextRewardAdAvailableTime, and each call overwrites its time.
     */
    private final Calendar mCalendar;

    /**
     * Raised by onVideoAdReady and lowered by onVideoAdPlayed with no bound, and isVideoAdReady is
     * true only while it is above zero.
     */
    private int mAvailableVideoAds = 0;

    RewardVideoManager(Storage storage) {
        this.mStorage = storage;
        this.mCalendar = Calendar.getInstance();
        this.mAvailableVideoAds = 0;
    }

    public void onVideoAdReady(){
        mAvailableVideoAds++;
        Gdx.app.log("RewardVideoManager", "currently available ads " + mAvailableVideoAds);
    }

    public boolean isVideoAdReady(){
        return mAvailableVideoAds > 0;
    }

    /**
     * Example: with 5 spin videos shown today, the spin cap of 5 returns false; a type still under
     * its own cap also returns false once 36 videos in total were shown today.
     */
    public boolean canShowRewardAd(int rewardVideoType){
        long currentTime = mStorage.getCurrentTime();

        int todayCount =getTodayShowedAd(rewardVideoType, currentTime);
        if(todayCount >= AD_LIMIT[rewardVideoType]) {
            return false;
        }
        if(getTodayShowedAd(TYPE_RV_TOTAL, currentTime) >= AD_LIMIT[TYPE_RV_TOTAL]) {
            return false;
        }

        return true;
    }

    /**
     * Returns local midnight after the last total show; a show at 15:30 gives 00:00 of the
     * following day. With no show yet, time 0 gives midnight after the epoch day.
     */
    public long getNextRewardAdAvailableTime() {
        mCalendar.setTimeInMillis(mStorage.getLastShownTime(TYPE_RV_TOTAL));
        mCalendar.add(Calendar.DAY_OF_YEAR, 1);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return mCalendar.getTimeInMillis();
    }

    /**
     * A count stored on an earlier day is read as 0 without being cleared from storage.
     */
    private int getTodayShowedAd(int rewardVideoType, long currentTime) {
        long lastAdShowedTime = mStorage.getLastShownTime(rewardVideoType);
        if (isSameDay(lastAdShowedTime, currentTime)) {
           return mStorage.getTodayShowCount(rewardVideoType);
        }

        return 0;
    }

    private boolean isSameDay(long time1, long time2) {
        mCalendar.setTimeInMillis(time1);
        int year1 = mCalendar.get(Calendar.YEAR);
        int dayOfYear1 = mCalendar.get(Calendar.DAY_OF_YEAR);

        mCalendar.setTimeInMillis(time2);
        int year2 = mCalendar.get(Calendar.YEAR);
        int dayOfYear2 = mCalendar.get(Calendar.DAY_OF_YEAR);

        return year1 == year2 && dayOfYear1 == dayOfYear2;
    }

    /**
     * Stores one show for the type and one for the total; the total's last time is also what
     * getNextRewardAdAvailableTime uses.
     */
    public void onRewardAdShown(int rewardVideoType) {
        long currentTime = mStorage.getCurrentTime();

        increaseAdCount(rewardVideoType, currentTime);
        increaseAdCount(TYPE_RV_TOTAL, currentTime);

        mStorage.setLastPlayTime(rewardVideoType, currentTime);
    }

    /**
     * The previous time must be read before setLastPlayTime overwrites it, or the comparison would
     * always see the same day and never reset to 1.
     */
    private void increaseAdCount(int videoType, long currentTime) {
        long lastAdShownTime = mStorage.getLastShownTime(videoType);
        mStorage.setLastPlayTime(videoType, currentTime);

        if(isSameDay(currentTime, lastAdShownTime)){
            Gdx.app.log("RewardVideoManager", "same day set " + videoType + " " + (mStorage.getTodayShowCount(videoType) + 1));
            mStorage.setTodayShowCount(videoType, mStorage.getTodayShowCount(videoType) + 1);
        }else{
            Gdx.app.log("RewardVideoManager", "new day set " + videoType + " 1");
            mStorage.setTodayShowCount(videoType, 1);
        }
    }

    public void onVideoAdPlayed() {
        mAvailableVideoAds--;
        Gdx.app.log("RewardVideoManager", "currently available ads " + mAvailableVideoAds);
    }

    public boolean isRewardVideoShownToday(int rewardVideoType) {
        return getTodayShowedAd(rewardVideoType, mStorage.getCurrentTime()) > 0;
    }

    public long getLastRewardVideoShownTime(int rewardVideoType) {
        return mStorage.getLastShownTime(rewardVideoType);
    }

    public int getRewardAdTodayShowedTimes(int rewardVideoType) {
        return getTodayShowedAd(rewardVideoType, mStorage.getCurrentTime());
    }

    public int getRewardAdTimeLimit(int rewardVideoType) {
        return AD_LIMIT[rewardVideoType];
    }

    interface Storage {
        long getLastShownTime(int videoType);

        void setLastPlayTime(int videoType, long currentTime);

        int getTodayShowCount(int videoType);

        void setTodayShowCount(int videoType, int todayAdCount);
        long getCurrentTime();
    }

    /**
     * Reads and writes per-type arrays sized TOTAL_RV_TYPES inside Configuration.settingData's
     * reward video data, and takes the current time from System.currentTimeMillis.
     */
    public static class SettingDataStorage implements Storage {
        public static class Data {
            public long[] lastShowTime = new long[TOTAL_RV_TYPES];
            public int[] todayCount = new int[TOTAL_RV_TYPES];
        }

        @Override
        public int getTodayShowCount(int videoType) {
            return Configuration.settingData.getRewardVideoManagerData().todayCount[videoType];
        }

        @Override
        public void setTodayShowCount(int videoType, int count) {
            Configuration.settingData.getRewardVideoManagerData().todayCount[videoType] = count;
        }

        @Override
        public long getCurrentTime() {
            return System.currentTimeMillis();
        }

        @Override
        public long getLastShownTime(int videoType) {
            return Configuration.settingData.getRewardVideoManagerData().lastShowTime[videoType];
        }

        @Override
        public void setLastPlayTime(int videoType, long currentTime) {
            Configuration.settingData.getRewardVideoManagerData().lastShowTime[videoType] = currentTime;
        }

    }
}
