/*
 * Tracks regenerating energy lazily. Only a stored amount and a timestamp are kept, and regained
 * units are derived from elapsed time in whole energyDuration periods, capped at maxRegainEnergy.
 * Every change first folds the regained units into the stored amount and backdates the timestamp,
 * so progress toward the next unit survives the write. A separate unlimited window, defined by
 * start time and duration, makes decreaseEnergy free while it lasts. The -1 sentinels in Data mean
 * unset: stored energy reads as full, and an unset unlimited duration is replaced by the default
 * at construction.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.EnergyConfig;

public class EnergyManager {

    private final long energyDuration;
    private final int maxRegainEnergy;
    private final long defaultUnlimitedEnergyDuration;
    private final Storage storage;
    private static EnergyManager instance;

    private final static long MILLISECONDS_IN_MINUTE = 1000L * 60L;

    EnergyManager(Storage storage, EnergyConfig energyConfig) {
        this.storage = storage;
        this.energyDuration = energyConfig.energyRegainDuration;
        this.maxRegainEnergy = energyConfig.maxRegainEnergy;
        this.defaultUnlimitedEnergyDuration = energyConfig.unlimitedEnergyDuration;

        // Only replaces the -1 sentinel. The start time stays -1, so no unlimited window becomes
        // active here.
        resetEnergyUnlimitedDuration();
    }

    public long getEnergyDuration() {
        return energyDuration;
    }

    public int getMaxRegainEnergy() {
        return maxRegainEnergy;
    }

    public int getCurrentEnergy() {
        return getTotalEnergy(storage.getCurrentMillis());
    }

    public boolean isFull() {
        final long currentMillis = storage.getCurrentMillis();
        return getTotalEnergy(currentMillis) >= maxRegainEnergy;
    }

    public int getNextEnergyMilliseconds() {
        final long currentMillis = storage.getCurrentMillis();
        return getNextEnergyMillisecondsInternal(currentMillis);
    }

    /**
     * @return 小于0为不增加体力了
     */
    private int getNextEnergyMillisecondsInternal(long currentMillis) {
        // The result is the time left in the current period. With a 300000 ms period and 660000 ms
        // elapsed, 660000 % 300000 = 60000, so 240000 ms remain.
        final long energyStartTime = storage.getStoredTimestamp();
        final long deltatime = currentMillis - energyStartTime;
        final int totalEnergy = getTotalEnergy(currentMillis);
        int time;
        if (totalEnergy < maxRegainEnergy) {
            time = (int) (energyDuration - (deltatime % energyDuration));
        } else {
            time = -1;
        }

        return time;
    }

    /**
     * An unset stored amount (-1) counts as full, so a fresh save starts at maxRegainEnergy.
     */
    private int getTotalEnergy(long currentMillis) {
        int storedEnergy = storage.getStoredEnergy();
        if(storedEnergy < 0){
            storedEnergy = maxRegainEnergy;
        }
        return getNonStoredEnergy(currentMillis) + storedEnergy;
    }

    /**
     * Adding can push the stored amount above maxRegainEnergy; regeneration then adds nothing
     * until it falls below.
     */
    public void increaseEnergy(int needIncreaseEnergy) {
        final long currentMillis = storage.getCurrentMillis();
        final int storeEnergy = getTotalEnergy(currentMillis);
        storeCurrentEnergy(storeEnergy + needIncreaseEnergy, currentMillis);
    }

    /**
     * @return 小于0为满体力了
     */
    public long getNextFullRemainingTime() {
        final long currentMillis = storage.getCurrentMillis();
        final int nextEnergyTime = getNextEnergyMillisecondsInternal(currentMillis);
        if (nextEnergyTime < 0) {
            return -1;
        }
        // Here remaining whole periods are counted after the one in progress. At 3 of 5 energy
        // with 120000 ms left, need is 1, giving one period plus 120000 ms.
        final int need = maxRegainEnergy - getTotalEnergy(currentMillis) - 1;
        return need * energyDuration + nextEnergyTime;
    }

    /**
     * @return true为成功
     */
    public boolean decreaseEnergy(int needDecreaseEnergy) {
        final long currentMillis = storage.getCurrentMillis();
        // While an unlimited window is active nothing is deducted and the call reports success.
        if (getUnlimitedEnergyLeftTimeInternal(currentMillis) < 0) {
            final int totalEnergy = getTotalEnergy(currentMillis);
            if (totalEnergy < needDecreaseEnergy) {
                return false;
            } else {
                storeCurrentEnergy(totalEnergy - needDecreaseEnergy, currentMillis);
            }
        }

        return true;
    }

    public void startDefaultUnlimitedEnergy() {
        addUnlimitedEnergyInternal(defaultUnlimitedEnergyDuration);
    }

    public void addUnlimitedEnergyDuration(int minutes) {
        addUnlimitedEnergyInternal(minutes * MILLISECONDS_IN_MINUTE);
    }

    private void addUnlimitedEnergyInternal(long duration) {
        final long currentTime = storage.getCurrentMillis();
        // Starting or extending unlimited energy first tops energy up to at least the maximum,
        // keeping any surplus.
        storeCurrentEnergy(Math.max(getTotalEnergy(currentTime), maxRegainEnergy), currentTime);
        // An active window is extended by adding to its duration and keeping its start time.
        // Otherwise a new window starts now with just the given duration.
        if (getUnlimitedEnergyLeftTimeInternal(currentTime) > 0) {
            duration += storage.getUnlimitedEnergyDuration();
            storage.setUnlimitedEnergyDuration(duration);
        } else {
            storage.setUnlimitedEnergyDuration(duration);
            storage.setUnlimitedEnergyStartTime(currentTime);
        }
    }

    /**
     * @return 小于0为没有
     */
    public long getUnlimitedEnergyLeftTime() {
        final long currentTime = storage.getCurrentMillis();
        return getUnlimitedEnergyLeftTimeInternal(currentTime);
    }

    private long getUnlimitedEnergyLeftTimeInternal(long currentTime) {
        final long startTime = storage.getUnlimitedEnergyStartTime();

        if (startTime < 0) {
            return -1;
        }

        long deltatime = currentTime - startTime;
        final long duration = storage.getUnlimitedEnergyDuration();
        // A start time in the future, for example after the device clock moved back, counts as no
        // active window.
        if (deltatime < 0 || deltatime >= duration) {
            return -1;
        }

        return duration - deltatime;
    }

    /**
     * The timer is read before the new amount is written, so it reflects the previous stored
     * state. The timestamp is moved back by the progress already made toward the next unit: with
     * 240000 of 300000 ms left, it is set 60000 ms before now. When full, progress restarts from
     * now.
     */
    private void storeCurrentEnergy(int currentEnergy, long currentMillis) {
        int nextEnergyMilliseconds = getNextEnergyMillisecondsInternal(currentMillis);
        if (nextEnergyMilliseconds < 0) {
            storage.setStoredTimestamp(currentMillis);
        } else {
            storage.setStoredTimestamp(currentMillis - (energyDuration - nextEnergyMilliseconds));
        }
        storage.setStoredEnergy(currentEnergy);
    }

    /**
     * Regained units are floor(elapsed / energyDuration), reduced so stored plus regained does not
     * exceed the maximum. When the stored amount already exceeds the maximum, the reduction goes
     * negative and is raised to 0.
     */
    private int getNonStoredEnergy(long currentMillis) {
        final long energyStartTime = storage.getStoredTimestamp();
        int nonStoredEnergy = (int) ((currentMillis - energyStartTime) / energyDuration);

        int storedEnergy = storage.getStoredEnergy();
        if(storedEnergy < 0){
            storedEnergy = maxRegainEnergy;
        }
        int totalEnergy = storedEnergy + nonStoredEnergy;
        if (totalEnergy >= maxRegainEnergy) {
            nonStoredEnergy = maxRegainEnergy - storedEnergy;
        }
        nonStoredEnergy = Math.max(nonStoredEnergy, 0);
        return nonStoredEnergy;
    }

    public void resetEnergyUnlimitedDuration() {
        if (storage.getUnlimitedEnergyDuration() == -1) {
            storage.setUnlimitedEnergyDuration(defaultUnlimitedEnergyDuration);
        }
    }

    public static EnergyManager getInstance() {
        return instance;
    }

    public static void create(EnergyConfig energyConfig) {
        instance = new EnergyManager(new SettingDataStorage(), energyConfig);
    }

    interface Storage{
        int getStoredEnergy();
        long getStoredTimestamp();
        void setStoredEnergy(int storedEnergy);
        void setStoredTimestamp(long storedTimestamp);
        void setUnlimitedEnergyStartTime(long unlimitedStartTime);
        long getUnlimitedEnergyStartTime();
        void setUnlimitedEnergyDuration(long unlimitedDuration);
        long getUnlimitedEnergyDuration();
        long getCurrentMillis();
    }

    public static class SettingDataStorage implements Storage{

        public static class Data{

            public int storedEnergy = -1;
            public long storedTimestamp = 0;
            public long unlimitedStartTime = -1;
            public long unlimitedDuration  = -1;
        }

        @Override
        public long getCurrentMillis() {
            // Wall-clock time from the device, so changing the system clock changes regained
            // energy.
            return TimeUtils.millis();
        }

        @Override
        public int getStoredEnergy() {
            return Configuration.settingData.getEnergyManagerData().storedEnergy;
        }

        @Override
        public long getStoredTimestamp() {
            return Configuration.settingData.getEnergyManagerData().storedTimestamp;
        }

        @Override
        public void setStoredEnergy(int storedEnergy) {
            Configuration.settingData.getEnergyManagerData().storedEnergy = storedEnergy;
        }

        @Override
        public void setStoredTimestamp(long storedTimestamp) {
            Configuration.settingData.getEnergyManagerData().storedTimestamp = storedTimestamp;
        }

        @Override
        public void setUnlimitedEnergyStartTime(long unlimitedStartTime) {
            Configuration.settingData.getEnergyManagerData().unlimitedStartTime = unlimitedStartTime;
        }

        @Override
        public long getUnlimitedEnergyStartTime() {
            return Configuration.settingData.getEnergyManagerData().unlimitedStartTime;
        }

        @Override
        public void setUnlimitedEnergyDuration(long unlimitedDuration) {
            Configuration.settingData.getEnergyManagerData().unlimitedDuration = unlimitedDuration;
        }

        @Override
        public long getUnlimitedEnergyDuration() {
            return Configuration.settingData.getEnergyManagerData().unlimitedDuration;
        }
    }
}
