/*
 * Decides when to ask the player for a rating: true after the third victory within one local
 * calendar day, unless the player has already rated. A rate click is routed to in-app review when
 * GalaxyAttackGame.launcherListener supports it, and to the rate page otherwise. The rated flag,
 * the first victory time of the day and the victory count persist in Configuration.settingData
 * through Storage.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Configuration;

import java.util.Calendar;

public class RateManager {
    private final Storage mStorage;
    private static RateManager instance;

    public static RateManager getInstance() {
        if(instance == null) {
            instance = new RateManager(new SettingDataStorage());
        }

        return instance;
    }

    public static final int SHOW_RATE_COUNT = 3;

    private RateManager(Storage storage) {
        this.mStorage = storage;
    }

    /**
     * @return true if should show rate screen
     */
    public boolean onVictory() {
        if(mStorage.isRated())
            return false;

        long currentTime = TimeUtils.millis();
        long firstVictoryTimeToday = mStorage.getTodayFirstVictoryTime();
        if(isSameDay(currentTime, firstVictoryTimeToday)) {
            int victoryCount = mStorage.getTodayVictoryCount();
            mStorage.setTodayVictoryCount(++victoryCount);
            return victoryCount == SHOW_RATE_COUNT;
        } else {
            mStorage.setTodayVictoryCount(1);
            mStorage.setTodayFirstVictoryTime(currentTime);
            return false;
        }
    }

    /**
     * Both rate paths set the rated flag first, after which onVictory always returns false.
     */
    public void startInAppRate() {
        mStorage.setRated();
        GalaxyAttackGame.launcherListener.inAppReview();
    }

    public void gotoRate() {
        mStorage.setRated();
        GalaxyAttackGame.launcherListener.rate();
    }

    /**
     * Compares year and day of year in the default Calendar's time zone, so the day boundary is
     * local midnight.
     */
    private boolean isSameDay(long time1, long time2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time1);
        int year1 = calendar.get(Calendar.YEAR);
        int dayOfYear1 = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(time2);
        int year2 = calendar.get(Calendar.YEAR);
        int dayOfYear2 = calendar.get(Calendar.DAY_OF_YEAR);

        return year1 == year2 && dayOfYear1 == dayOfYear2;
    }

    public void onRateDialogRateClicked(){
        if(GalaxyAttackGame.launcherListener.isInAppReviewSupported()){
            startInAppRate();
        } else {
            gotoRate();
        }
    }

    interface Storage {
        void setRated();
        boolean isRated();

        long getTodayFirstVictoryTime();
        void setTodayFirstVictoryTime(long todayFirstVictoryTime);

        int getTodayVictoryCount();
        void setTodayVictoryCount(int todayVictoryCount);
    }

    /**
     * Reads and writes the rate fields inside Configuration.settingData's rate manager data, which
     * start as not rated, time 0 and count 0.
     */
    public static class SettingDataStorage implements Storage {
        public static class Data {
            public boolean rated = false;
            public long todayFirstVictoryTime = 0;
            public int todayVictoryCount = 0;
        }

        @Override
        public void setRated() {
            Configuration.settingData.getRateManagerData().rated = true;
        }

        @Override
        public boolean isRated() {
            return Configuration.settingData.getRateManagerData().rated;
        }

        @Override
        public long getTodayFirstVictoryTime() {
            return Configuration.settingData.getRateManagerData().todayFirstVictoryTime;
        }

        @Override
        public void setTodayFirstVictoryTime(long todayFirstVictoryTime) {
            Configuration.settingData.getRateManagerData().todayFirstVictoryTime = todayFirstVictoryTime;
        }

        @Override
        public int getTodayVictoryCount() {
            return Configuration.settingData.getRateManagerData().todayVictoryCount;
        }

        @Override
        public void setTodayVictoryCount(int todayVictoryCount) {
            Configuration.settingData.getRateManagerData().todayVictoryCount = todayVictoryCount;
        }
    }
}
