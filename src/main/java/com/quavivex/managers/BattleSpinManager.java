/*
 * Tracks a weekly battle-spin meter: each increaseSpinPoints call adds a point, and ten points can
 * be claimed as the current round's reward, after which the round advances up to the last reward
 * group in the spin config. Weeks are seven-day windows aligned to the install time; once the
 * stored window has passed, the getters report zero and the next increase resets points and round
 * and stores the new window start. It also counts battle spins skipped today, which the caller
 * resets through onNewDayBegun. All state goes through Storage, whose default uses the setting
 * data and the system clock.
 */
package com.quavivex.managers;

import com.badlogic.gdx.math.MathUtils;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.config.spin.SpinConfig;

public class BattleSpinManager {
    /**
     * 604,800,000 milliseconds.
     */
    private static final long WEEK_DURATION = 7 * 24 * 3600 * 1000L;
    public static final int SPIN_POINT_PER_ROUND = 10;

    private static BattleSpinManager instance;

    private final Storage storage;

    public static BattleSpinManager getInstance() {
        if (instance == null) {
            instance = new BattleSpinManager(new SettingDataStorage());
        }
        return instance;
    }

    BattleSpinManager(Storage storage) {
        this.storage = storage;
    }

    /**
     * Inclusive: a time exactly one week after the start still counts as the same week.
     */
    private boolean isSameWeek(long currentTime) {
        return currentTime - getStoredWeekStartTime() <= WEEK_DURATION;
    }

    /**
     * Reports zero once the week has passed without resetting the stored points; the reset happens
     * only in increaseSpinPoints.
     */
    public int getCurrentSpinPoints() {
        if (!isSameWeek(storage.getCurrentTime())) {
            return 0;
        } else {
            return MathUtils.clamp(storage.getCurrentSpinPoints(), 0, SPIN_POINT_PER_ROUND);
        }
    }

    public int getCurrentSpinPointsRound() {
        if (!isSameWeek(storage.getCurrentTime())) {
            return 0;
        } else {
            return storage.getCurrentSpinPointsRound();
        }
    }

    /**
     * Returns -1 below ten points, otherwise the round whose reward was earned. Points are
     * cleared, and the round advances only while it is below the last index of the reward groups.
     * Example: with three groups, claims return 0, 1, 2, then 2 for every later claim. Reading the
     * raw round is safe here because an expired week already makes the points zero and returns -1.
     */
    public int claimCurrentSpinPointsRoundReward() {
        int currentSpinPoints = getCurrentSpinPoints();
        if (currentSpinPoints < SPIN_POINT_PER_ROUND) {
            return -1;
        } else {
            int currentRound = storage.getCurrentSpinPointsRound();
            storage.clearCurrentSpinPoints();
            if (currentRound < storage.getSpinConfig().getBattleSpinPointsRewardGroupIds().length - 1) {
                storage.increaseCurrentSpinPointsRound();
            }
            return currentRound;
        }
    }

    /**
     * On a new week the old points and round are cleared before this call's point is added, so the
     * first battle of a week starts at one point.
     */
    public void increaseSpinPoints() {
        long currentTime = storage.getCurrentTime();
        if (isSameWeek(currentTime)) {
            storage.addCurrentSpinPoints();
        } else {
            long newWeekStartTime = getNewWeekStartTime(currentTime);
            storage.clearCurrentSpinPoints();
            storage.clearCurrentSpinPointsRound();
            storage.addCurrentSpinPoints();
            storage.setWeekStartTime(newWeekStartTime);
        }
    }

    // Weeks are counted in whole periods from the install time
    private long getNewWeekStartTime(long currentTime) {
        long installTime = storage.getInstallTime();
        // Integer division drops partial weeks. Example: install at day 0, now at day 16 gives 16
        // / 7 = 2, so the week starts at day 14.
        return installTime + (currentTime - installTime) / WEEK_DURATION * WEEK_DURATION;
    }

    public long getWeekRemainTime() {
        long currentTime = storage.getCurrentTime();
        // The new window is only computed here, not stored. Example: install at day 0, now at day
        // 16 with an expired window gives 14 + 7 - 16 = 5 days left.
        long weekStartTime = isSameWeek(currentTime) ? getStoredWeekStartTime() : getNewWeekStartTime(currentTime);
        return weekStartTime + WEEK_DURATION - currentTime;
    }

    private long getStoredWeekStartTime() {
        long currentWeekStartTime = storage.getWeekStartTime();
        // -1 means no week has been stored yet, so the first window starts at install time.
        if (currentWeekStartTime == -1) {
            return storage.getInstallTime();
        } else {
            return currentWeekStartTime;
        }
    }

    /**
     * Counts only today's skips; the count keeps growing until onNewDayBegun resets it.
     */
    public void onUserSkippedBattleSpin() {
        int todaySpinSkippedTimes = storage.getTodaySpinSkippedTimes();
        storage.setTodaySpinSkippedTimes(todaySpinSkippedTimes + 1);
    }

    public void onNewDayBegun() {
        storage.setTodaySpinSkippedTimes(0);
    }

    public int getTodaySkippedBattleSpinTimes() {
        return storage.getTodaySpinSkippedTimes();
    }

    public static class SettingDataStorage implements Storage {
        @Override
        public long getWeekStartTime() {
            return Configuration.settingData.getBattleSpinManagerData().currentWeekStartTime;
        }

        @Override
        public long getInstallTime() {
            return Configuration.settingData.getInstallTime();
        }

        @Override
        public long getCurrentTime() {
            return System.currentTimeMillis();
        }

        @Override
        public int getCurrentSpinPoints() {
            return Configuration.settingData.getBattleSpinManagerData().currentSpinPoints;
        }

        @Override
        public void addCurrentSpinPoints() {
            Configuration.settingData.getBattleSpinManagerData().currentSpinPoints++;
        }

        @Override
        public void clearCurrentSpinPoints() {
            Configuration.settingData.getBattleSpinManagerData().currentSpinPoints = 0;
        }

        @Override
        public void setWeekStartTime(long currentWeekStartTime) {
            Configuration.settingData.getBattleSpinManagerData().currentWeekStartTime = currentWeekStartTime;
        }

        @Override
        public int getCurrentSpinPointsRound() {
            return Configuration.settingData.getBattleSpinManagerData().currentSpinRound;
        }

        @Override
        public void increaseCurrentSpinPointsRound() {
            Configuration.settingData.getBattleSpinManagerData().currentSpinRound++;
        }

        @Override
        public void clearCurrentSpinPointsRound() {
            Configuration.settingData.getBattleSpinManagerData().currentSpinRound = 0;
        }

        @Override
        public int getTodaySpinSkippedTimes() {
            return Configuration.settingData.getBattleSpinManagerData().todaySpinSkipTimes;
        }

        @Override
        public void setTodaySpinSkippedTimes(int todaySkipTimes) {
            Configuration.settingData.getBattleSpinManagerData().todaySpinSkipTimes = todaySkipTimes;
        }

        @Override
        public SpinConfig getSpinConfig() {
            return Assets.instance.gameConfig.getSpinConfig();
        }

        public static class Data {
            /**
             * Any new week start is written only by increaseSpinPoints; until then reads fall back
             * to the install time.
             */
            public long currentWeekStartTime = -1; // -1 means not initialized
            public int currentSpinPoints;
            public int currentSpinRound;
            public int todaySpinSkipTimes = 0;
        }
    }

    interface Storage {
        long getWeekStartTime();
        long getInstallTime();
        long getCurrentTime();

        int getCurrentSpinPoints();
        void addCurrentSpinPoints();
        void clearCurrentSpinPoints();
        void setWeekStartTime(long currentWeekStartTime);

        int getCurrentSpinPointsRound();
        void increaseCurrentSpinPointsRound();
        void clearCurrentSpinPointsRound();

        int getTodaySpinSkippedTimes();
        void setTodaySpinSkippedTimes(int todaySkipTimes);

        SpinConfig getSpinConfig();
    }

}
