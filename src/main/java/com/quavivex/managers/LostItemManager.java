/*
 * Grants hardcoded item packages to given user ids. checkItemGain adds props for each entry whose
 * version is newer than the stored obtained version and whose user id matches the DDNAManager
 * user. It then stores the current VERSION_CODE and saves. getInstance returns null until create
 * runs.
 */
package com.quavivex.managers;

import com.quavivex.assets.Configuration;

import java.util.ArrayList;
import java.util.List;

public class LostItemManager {

    private static LostItemManager instance;

    /**
     * Each entry pairs a version and a user id with parallel arrays of item ids and counts;
     * itemCounts needs at least as many elements as itemIds.
     */
    private static final List<LostItems> LOST_ITEMS = new ArrayList<LostItems>();

    static {
        LOST_ITEMS.add(new LostItems(16, "73175ed1-1688-4b22-a6d5-1db2078eaf82", new int[]{1, 2}, new int[]{1000000, 500}));
    }

    private final Storage storage;
    private final DDNAManager ddnaManager;

    LostItemManager(DDNAManager ddnaManager, Storage storage) {
        this.storage = storage;
        this.ddnaManager = ddnaManager;
    }

    public boolean checkItemGain() {
        String userId = ddnaManager.getUserId();
        int obtainedVersion = storage.getLostItemObtainedVersion();
        boolean hasGain = false;
        for (LostItems lostItems : LOST_ITEMS) {
            // Entries at or below the stored version were already considered by an earlier check.
            if (obtainedVersion < lostItems.version) {
                // A null user id matches no entry, so nothing is granted.
                if (!lostItems.userId.equals(userId)) {
                    continue;
                }
                int[] itemIds = lostItems.itemIds;
                int[] itemCounts = lostItems.itemCounts;
                for (int i = 0; i < itemIds.length; i++) {
                    storage.addProp(itemIds[i], itemCounts[i]);
                }
                hasGain = true;
            }
        }
        // Written even when nothing matched, so any entry whose version is at or below
        // VERSION_CODE is skipped on every later check.
        storage.setLostItemObtainedVersion(Configuration.VERSION_CODE);
        storage.saveData();
        return hasGain;
    }

    interface Storage {
        int getLostItemObtainedVersion();

        void setLostItemObtainedVersion(int version);

        void addProp(int id, int count);

        void saveData();
    }

    private static class SettingDataStorage implements Storage {
        @Override
        public int getLostItemObtainedVersion() {
            return Configuration.settingData.getLostItemObtainedVersion();
        }

        @Override
        public void setLostItemObtainedVersion(int version) {
            Configuration.settingData.setLostItemObtainedVersion(version);
        }

        @Override
        public void addProp(int id, int count) {
            Configuration.settingData.addProp(id, count);
        }

        @Override
        public void saveData() {
            Configuration.saveData();
        }
    }

    private static class LostItems {
        private final int version;
        private final String userId;
        private final int[] itemIds;
        private final int[] itemCounts;

        private LostItems(int version, String userId, int[] itemIds, int[] itemCounts) {
            this.version = version;
            this.userId = userId;
            this.itemIds = itemIds;
            this.itemCounts = itemCounts;
        }
    }

    public static LostItemManager getInstance() {
        return instance;
    }

    public static void create(DDNAManager ddnaManager) {
        instance = new LostItemManager(ddnaManager, new SettingDataStorage());
    }
}
