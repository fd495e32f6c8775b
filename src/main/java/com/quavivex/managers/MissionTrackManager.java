/*
 * Detects finished achievements and daily missions from game events and reports each completion
 * once. onLoaded builds lookup tables from the loaded beans: level achievements by level, count
 * achievements by achievement type, and today's missions by mission type. Event methods look up
 * matching beans, and the finish handlers check persisted finished sets in Storage before logging
 * to UserEventTracker, and missions also to DDNAManager. onNewDailyMissionGenerated rebuilds the
 * mission table and clears finished missions.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.UserEventTracker;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.config.mission.MissionPointItem;
import com.quavivex.constants.Constant;
import com.quavivex.loader.AchievementLoader;
import com.quavivex.loader.MissionLoader;
import com.quavivex.loader.beans.AchievementBean;
import com.quavivex.loader.beans.MissionBean;

import java.util.HashSet;

public class MissionTrackManager {

    private static MissionTrackManager instance;

    /**
     * Beans with target type 1, keyed by target number, which is the level that completes them.
     */
    private final IntMap<Array<AchievementBean>> levelAchievements = new IntMap<Array<AchievementBean>>();
    /**
     * Beans with target type 2, keyed by achievement type; the target number is the count to
     * reach.
     */
    private final IntMap<Array<AchievementBean>> countAchievements = new IntMap<Array<AchievementBean>>();
    /**
     * Only today's daily missions, keyed by mission type.
     */
    private final IntMap<Array<MissionBean>> countMissions = new IntMap<Array<MissionBean>>();
    private final Storage storage;
    private final UserEventTracker userEventTracker;
    private final DDNAManager ddnaManager;

    /**
     * getInstance returns null until this runs.
     */
    public static void create(UserEventTracker userEventTracker, DDNAManager ddnaManager) {
        instance = new MissionTrackManager(new SettingDataStorage(), userEventTracker, ddnaManager);
    }

    public static MissionTrackManager getInstance() {
        return instance;
    }

    MissionTrackManager(Storage storage, UserEventTracker userEventTracker, DDNAManager ddnaManager) {
        this.storage = storage;
        this.userEventTracker = userEventTracker;
        this.ddnaManager = ddnaManager;
    }

    /**
     * Events handled before this find empty tables and finish nothing.
     */
    public void onLoaded() {
        reloadAchievements();
        reloadDailyMission();
    }

    protected void reloadAchievements() {
        levelAchievements.clear();
        countAchievements.clear();
        for (AchievementBean achievementBean : storage.getAchievementBeans().values()) {
            // Other target types go into neither table and are never finished here.
            switch (achievementBean.getTarget_type()) {
                case 1:
                    insert(levelAchievements, achievementBean.getTarget_num(), achievementBean);
                    break;
                case 2:
                    insert(countAchievements, achievementBean.getAchieve_type(), achievementBean);
                    break;
            }
        }
    }

    public void onMissionCountChanged(int missionType, int count) {
        Array<MissionBean> missionBeans = countMissions.get(missionType);
        if (missionBeans != null) {
            for (MissionBean missionBean : missionBeans) {
                // Finishes every mission of this type whose target is reached in one call: targets
                // 3 and 5 with count 5 finish both, and ones already finished are filtered in
                // onMissionFinished.
                if (count >= missionBean.getTarget()) {
                    onMissionFinished(missionBean.getId());
                }
            }
        }
    }

    public void onNewDailyMissionGenerated() {
        reloadDailyMission();
        // Clears finished missions so the new day's missions, even with repeated ids, can finish
        // and be reported again.
        storage.clearMissionFinished();
    }

    protected void reloadDailyMission() {
        countMissions.clear();
        int count = storage.getTotalDailyMissionCount();
        // Slots are numbered from 1 up to the total count; a slot whose id has no bean is skipped.
        for (int i = 1; i <= count; i++) {
            int dailyMission = storage.getDailyMissionId(i);
            MissionBean missionBean = storage.getMissionBeans().get(dailyMission);
            if (missionBean == null) {
                continue;
            }
            int missionType = missionBean.getMission_type();
            insert(countMissions, missionType, missionBean);
        }
    }

    /**
     * Appends to the list under the key, creating it on first use, so several beans can share a
     * key.
     */
    private <T> void insert(IntMap<Array<T>> arrays, int key, T item) {
        Array<T> arrayFound = arrays.get(key);
        if (arrayFound == null) {
            arrayFound = new Array<T>();
            arrays.put(key, arrayFound);
        }
        arrayFound.add(item);
    }

    public void onLevelPassed(int level) {
        Array<AchievementBean> achievementBeans = levelAchievements.get(level);
        if (achievementBeans != null) {
            for (AchievementBean achievementBean : achievementBeans) {
                onAchievementFinished(achievementBean.getId());
            }
        }
    }

    public void onAchievementCountChanged(int achieveType, int count) {
        Array<AchievementBean> achievementBeans = countAchievements.get(achieveType);
        if (achievementBeans != null) {
            for (AchievementBean achievementBean : achievementBeans) {
                if (count >= achievementBean.getTarget_num()) {
                    onAchievementFinished(achievementBean.getId());
                }
            }
        }
    }

    private void onAchievementFinished(int achievementId) {
        // The persisted finished set makes repeat events a no-op after the first completion.
        if (!storage.isAchievementFinished(achievementId)) {
            storage.markAchievementFinished(achievementId);
            userEventTracker.logUserAction("AchievementFinished", Integer.toString(achievementId));
        }
    }

    private void onMissionFinished(int missionId) {
        if (!storage.isMissionFinished(missionId)) {
            storage.markMissionFinished(missionId);
            userEventTracker.logUserAction("MissionFinished", Integer.toString(missionId));
            ddnaManager.onMissionFinished(missionId);
        }
    }

    /**
     * Reports each duty item whose target equals the claimed count exactly, so a milestone fires
     * only on the claim that reaches it: targets 3 and 6 with 3 claimed report only the first. It
     * reports through DDNAManager.getInstance() rather than the injected field.
     */
    public void onMissionClaimed() {
        int claimedMissionCount = storage.getClaimedMissionCount();
        for (MissionPointItem item : storage.getMissionDutyItems()) {
            if (item.getTarget() == claimedMissionCount) {
                DDNAManager.getInstance().onMissionDutyFinished(item.getId());
            }

        }
    }

    interface Storage {
        void markAchievementFinished(int achievementId);

        void markMissionFinished(int missionId);

        void clearMissionFinished();

        boolean isAchievementFinished(int achievementId);

        boolean isMissionFinished(int missionId);

        int getTotalDailyMissionCount();

        int getDailyMissionId(int index);

        AchievementLoader.AchievementBeans getAchievementBeans();

        MissionLoader.MissionBeans getMissionBeans();

        MissionPointItem[] getMissionDutyItems();

        int getClaimedMissionCount();
    }

    public static class SettingDataStorage implements Storage {
        @Override
        public void markAchievementFinished(int achievementId) {
            getMissionTrackManagerData().finishedAchievement.add(achievementId);
        }

        @Override
        public void markMissionFinished(int missionId) {
            getMissionTrackManagerData().finishedDailyMissions.add(missionId);
        }

        @Override
        public void clearMissionFinished() {
            getMissionTrackManagerData().finishedDailyMissions.clear();
        }

        @Override
        public boolean isAchievementFinished(int achievementId) {
            return getMissionTrackManagerData().finishedAchievement.contains(achievementId);
        }

        @Override
        public boolean isMissionFinished(int missionId) {
            return getMissionTrackManagerData().finishedDailyMissions.contains(missionId);
        }

        protected Data getMissionTrackManagerData() {
            return Configuration.settingData.getMissionTrackManagerData();
        }

        @Override
        public int getTotalDailyMissionCount() {
            return Constant.MISSION_NUM;
        }

        @Override
        public int getDailyMissionId(int index) {
            return Configuration.settingData.getDailyMissionInt(index);
        }

        @Override
        public AchievementLoader.AchievementBeans getAchievementBeans() {
            return Assets.instance.achievementBeans;
        }

        @Override
        public MissionLoader.MissionBeans getMissionBeans() {
            return Assets.instance.missionBeans;
        }

        @Override
        public MissionPointItem[] getMissionDutyItems() {
            return Assets.instance.gameConfig.getMissionConfig().getMissionPointItems();
        }

        @Override
        public int getClaimedMissionCount() {
            return Configuration.settingData.getMissionGrayNum();
        }

        public static class Data {
            /**
             * finishedAchievement persists across days, while finishedDailyMissions is emptied by
             * clearMissionFinished.
             */
            public HashSet<Integer> finishedAchievement = new HashSet<Integer>();
            public HashSet<Integer> finishedDailyMissions = new HashSet<Integer>();
        }
    }
}
