/*
 * Runs the post-game mission-hint flow. onGameStarted snapshots progress in a fresh
 * MissionStateTracker; onGameFinished turns that snapshot into hint items with reward beans filled
 * and then drops it. claimItem grants rewards for a finished mission or duty by setting its
 * claimed ("gray") flag in SettingData, applying the rewards through ItemObtainer and logging the
 * claim. The tracker field is shared state: a new day or a failed game clears it, so hints come
 * back only if onGameStarted ran since the last reset. getInstance wires the game-wide
 * dependencies, and the constructor lets other ones be passed in.
 */
package com.quavivex.missionhints;

import com.badlogic.gdx.utils.Array;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.UserEventTracker;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.config.mission.MissionPointItem;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.MissionBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.MissionTrackManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.utils.ItemObtainer;

public class MissionHintManager {

    private final MissionStateTracker.Factory stateTrackerFactory;
    private final SettingData settingData;
    private final MissionEventLogger missionEventLogger;
    private final RewardsManager rewardsManager;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MissionHintManager instance;
    /**
     * Null whenever no game is being tracked.
     */
    private MissionStateTracker missionStateTracker;

    public MissionHintManager(
            MissionStateTracker.Factory stateTrackerFactory, SettingData settingData,
            MissionEventLogger missionEventLogger,
            RewardsManager rewardsManager) {
        this.stateTrackerFactory = stateTrackerFactory;
        this.settingData = settingData;
        this.missionEventLogger = missionEventLogger;
        this.rewardsManager = rewardsManager;
    }

    public void onNewDayBegun() {
        // A game that is still running when the day changes will get no hints, because
        // onGameFinished then finds no tracker.
        missionStateTracker = null;
    }

    public void onGameStarted() {
        // Replaces any earlier snapshot, so the baseline is the progress at this game's start.
        missionStateTracker = stateTrackerFactory.create();
    }

    /**
     * @param succeed if we finished a game successfully
     * @return the mission hints with their reward beans filled, or null if the game failed or no game was tracked
     */
    public Array<HintItem> onGameFinished(boolean succeed) {
        if (!succeed) {
            missionStateTracker = null;
            return null;
        }
        MissionStateTracker tracker = missionStateTracker;
        if (tracker != null) {
            // The reward beans are filled here so callers can read getRewardBeans straight away.
            final Array<HintItem> hintMissions = tracker.getHintMissions();
            for (HintItem hintItem : hintMissions) {
                hintItem.fillRewardBeans(rewardsManager);
            }
            // Clearing the tracker makes a second call return null instead of comparing against a
            // stale baseline.
            missionStateTracker = null;
            return hintMissions;
        } else {
            return null;
        }
    }

    public boolean claimItem(HintItem item) {
        // The finished flag was computed when the game ended; both claim methods below recheck the
        // current SettingData before granting anything.
        if (!item.finished) {
            return false;
        }
        if (item.isMission) {
            return claimMission(item);
        } else {
            return claimDuty(item);
        }
    }

    boolean claimDuty(HintItem item) {
        final MissionPointItem pointItem = item.missionPointItem;
        // A duty whose activity flag is already gray was claimed before.
        if (settingData.getDailyMissionActivityGray(pointItem.getId())) {
            return false;
        }
        // Counts only claimed (gray) missions in slots 1 to MISSION_NUM. The tracker also counted
        // finished but unclaimed missions when it marked the duty finished, so such a duty becomes
        // claimable only after those missions are claimed. For example, a target of 3 with 2 gray
        // missions is rejected.
        int count = 0;
        for (int i = 1; i <= Constant.MISSION_NUM; i++) {
            if (settingData.getDailyMissionGray(i)) {
                count++;
            }
        }
        if (pointItem.getTarget() <= count) {
            // The duty is marked claimed before its rewards are granted.
            settingData.setDailyMissionActivityGray(pointItem.getId(), true);
            final Array<RewardsManager.Result> rewards;
            if(item.dutyFallback){
                rewards=rewardsManager.getReward(pointItem.getFallbackRewardGroupId(), true);
            }else{
                rewards=rewardsManager.getReward(pointItem.getRewardGroupId(), true);
            }
            ItemObtainer.obtainRewardResults(rewards, settingData);
            // The results are kept on the item so the caller can show what was granted.
            item.setClaimRewards(rewards);
            missionEventLogger.onMissionDutyClaimed(pointItem, rewards);
            return true;
        } else {
            return false;
        }
    }

    private boolean claimMission(HintItem item) {
        final int missionIdx = item.missionId;
        final MissionBean missionBean = item.missionBean;

        // The slot must still hold this mission; if SettingData now assigns a different mission id
        // to the slot, the claim fails.
        final int sindex = settingData.getDailyMissionInt(missionIdx);
        if (missionBean.getId() != sindex) {
            return false;
        }
        if (settingData.getDailyMissionGray(missionIdx)) {
            // already claimed
            return false;
        }
        // Progress is checked against the target again at claim time. For example, a target of 5
        // with 6 obtained today passes.
        if (settingData.getTodayGameObtain(missionBean.getMission_type()) >= missionBean.getTarget()) {
            // Setting gray here is what claimDuty later counts toward duty targets.
            settingData.setDailyMissionGray(missionIdx, true);

            final Array<RewardsManager.Result> rewards = rewardsManager.getReward(missionBean.getRewardsId(), true);
            ItemObtainer.obtainRewardResults(rewards, settingData);
            item.setClaimRewards(rewards);

            missionEventLogger.onMissionClaimed(missionBean, rewards);
            return true;
        } else {
            return false;
        }
    }

    public static MissionHintManager getInstance() {
        // The singleton is built from global state: Configuration.settingData, the launcher's
        // event tracker and other manager singletons.
        if (instance == null) {
            MissionEventLogger missionEventLogger = new MissionEventLogger(DDNAManager.getInstance(),
                    GalaxyAttackGame.launcherListener.getUserEventTracker(),
                    MissionTrackManager.getInstance());
            instance = new MissionHintManager(new MissionStateTracker.Factory(),
                    Configuration.settingData, missionEventLogger, RewardsManager.getInstance());
        }
        return instance;
    }

    /**
     * Reports a successful claim to the analytics and tracking managers.
     */
    static class MissionEventLogger {
        private final DDNAManager ddnaManager;
        private final UserEventTracker userEventTracker;
        private final MissionTrackManager missionTrackManager;

        MissionEventLogger(DDNAManager ddnaManager, UserEventTracker userEventTracker, MissionTrackManager missionTrackManager) {
            this.ddnaManager = ddnaManager;
            this.userEventTracker = userEventTracker;
            this.missionTrackManager = missionTrackManager;
        }

        void onMissionClaimed(MissionBean missionBean, Array<RewardsManager.Result> rewards) {
            for (RewardsManager.Result result : rewards) {
                // Every reward result is reported item by item with the same fixed source value
                // that duty claims use.
                ddnaManager.onItemGet(result.itemId, result.count, 3);
            }
            userEventTracker.logUserAction("MissionClaimed", Integer.toString(missionBean.getId()));
            ddnaManager.onMissionClaimed(missionBean.getId());
            missionTrackManager.onMissionClaimed();
        }

        /**
         * Unlike mission claims, duty claims skip userEventTracker and missionTrackManager.
         */
        void onMissionDutyClaimed(MissionPointItem pointItem, Array<RewardsManager.Result> rewards) {
            for (RewardsManager.Result result : rewards) {
                ddnaManager.onItemGet(result.itemId, result.count, 3);
            }
            ddnaManager.onMissionDutyClaimed(pointItem.getId());
        }

    }
}
