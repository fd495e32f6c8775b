/*
 * Reports how long a plane's trial stays on cooldown after it was last tried, using a per-plane
 * timestamp in seconds and the cooldown from the plane's unlock bean. planeTried stamps the
 * current time, and getPlaneTryLeftTime subtracts now from stamp plus cooldown.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.SpaceshipUnlockBean;
import com.quavivex.utils.IntLongMap;

public class TryPlaneManager {

    private final Storage storage;

    public static TryPlaneManager getInstance() {
        if (instance == null) {
            instance = new TryPlaneManager(new SettingDataStorage());
        }
        return instance;
    }

    private static TryPlaneManager instance;

    TryPlaneManager(Storage storage) {
        this.storage = storage;
    }

    /**
     * Seconds remaining, zero or negative once the cooldown is over: tried at 1000 with a 3600
     * cooldown and now 2000 gives 2600. A plane never tried reads a timestamp of -1, so the result
     * is far below zero.
     */
    public long getPlaneTryLeftTime(int planeId) {
        long now = TimeUtils.millis() / 1000;
        return storage.getPlaneTimestamp(planeId) + storage.getUnlockBean(planeId).getTryResetCd() - now;
    }

    public void planeTried(int planeId) {
        long now = TimeUtils.millis() / 1000;
        storage.setPlaneTimestamp(planeId, now);
    }

    public interface Storage {
        void setPlaneTimestamp(int id, long timestamp);

        long getPlaneTimestamp(int id);

        SpaceshipUnlockBean getUnlockBean(int id);
    }

    public static class SettingDataStorage implements Storage {

        @Override
        public SpaceshipUnlockBean getUnlockBean(int id) {
            return Assets.instance.spaceshipUnlockBeans.get(id);
        }

        @Override
        public void setPlaneTimestamp(int id, long timestamp) {
            data().planeTimestamps.put(id, timestamp);
        }

        @Override
        public long getPlaneTimestamp(int id) {
            // -1 marks a plane with no recorded trial.
            return data().planeTimestamps.get(id, -1);
        }

        Data data() {
            return Configuration.settingData.getTryPlaneData();
        }

        public static class Data {
            public IntLongMap planeTimestamps = new IntLongMap();
        }
    }
}
