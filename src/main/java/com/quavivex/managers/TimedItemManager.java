/*
 * Tracks items that stay active for a limited time, storing a start time and a total duration in
 * seconds per item id. Adding an item either restarts its window if it has lapsed or extends the
 * current one, and hasItem and expireAt read those two values back. Time comes from the Storage
 * clock, divided down from milliseconds.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.assets.Configuration;
import com.quavivex.utils.IntLongMap;

public class TimedItemManager {

    private static final int DEFAULT_DURATION_UNIT_SECONDS = 60; // one minute

    private final Storage storage;
    private static TimedItemManager instance;

    public static TimedItemManager getInstance() {
        if (instance == null) {
            instance = new TimedItemManager(new SettingDataStorage());
        }
        return instance;
    }

    TimedItemManager(Storage storage) {
        this.storage = storage;
    }

    /**
     * Example: start 1000 s, duration 600 s, now 1200 s; adding 5 minutes extends the duration to
     * 900 s, so it ends at 1900 s. An unknown item reads as start 0 and duration 0 and is expired
     * for any positive time, so it starts fresh.
     */
    public void addItem(int itemId, int durationInMinutes) {
        long nowSeconds = storage.getCurrentTimeMillis() / 1000;
        long durationInSeconds = durationInMinutes * DEFAULT_DURATION_UNIT_SECONDS;
        if (isExpired(itemId, nowSeconds)) {
            storage.setItemStartTime(itemId, nowSeconds);
            storage.setItemDuration(itemId, durationInSeconds);
        } else {
            long duration = storage.getItemDuration(itemId);
            storage.setItemDuration(itemId, duration + durationInSeconds);
        }
    }

    public boolean hasItem(int itemId) {
        return !isExpired(itemId, storage.getCurrentTimeMillis() / 1000);
    }

    /**
     * Strict comparison, so the item counts as active through the exact end second.
     */
    private boolean isExpired(int itemId, long nowSeconds) {
        return storage.getItemStartTime(itemId) + storage.getItemDuration(itemId) < nowSeconds;
    }

    /**
     * Converts the stored end time back to milliseconds for comparison with the system clock.
     */
    public long expireAt(int itemId) {
        return (storage.getItemStartTime(itemId) + storage.getItemDuration(itemId)) * 1000;
    }

    interface Storage {
        void setItemStartTime(int itemId, long startTime);
        long getItemStartTime(int itemId);
        void setItemDuration(int itemId, long duration);
        long getItemDuration(int itemId);
        long getCurrentTimeMillis();
    }

    public static class SettingDataStorage implements Storage {
        @Override
        public void setItemStartTime(int itemId, long startTime) {
            data().startedTime.put(itemId, startTime);
        }

        @Override
        public long getItemStartTime(int itemId) {
            return data().startedTime.get(itemId, 0);
        }

        @Override
        public void setItemDuration(int itemId, long duration) {
            data().duration.put(itemId, duration);
        }

        @Override
        public long getItemDuration(int itemId) {
            return data().duration.get(itemId, 0);
        }

        @Override
        public long getCurrentTimeMillis() {
            return TimeUtils.millis();
        }

        Data data() {
            return Configuration.settingData.getTimedItemData();
        }

        public static class Data {
            public IntLongMap startedTime = new IntLongMap();
            public IntLongMap duration = new IntLongMap();
        }
    }
}
