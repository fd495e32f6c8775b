/*
 * Snapshots daily mission progress when a game starts and, when it ends, compares the current
 * SettingData against that snapshot to build hint items. SettingData numbers mission slots from 1,
 * while recordProgresses is indexed from 0. The constructor records per-slot progress and the
 * count of already-claimed missions. getHintMissions sorts unclaimed missions into finished or
 * progressed ones, and addMissionDuties adds the duty milestones reached. Factory supplies the
 * game-wide settings, mission beans, duty items and rewards manager.
 */
package com.quavivex.missionhints;

import com.badlogic.gdx.utils.Array;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.config.mission.MissionPointItem;
import com.quavivex.constants.Constant;
import com.quavivex.loader.MissionLoader;
import com.quavivex.loader.beans.MissionBean;
import com.quavivex.managers.RewardsManager;
import com.quavivex.utils.ItemObtainer;

class MissionStateTracker {


    private final SettingData settingData;
    private final MissionLoader.MissionBeans missionBeans;
    private final int missionCount;
    /**
     * Holds each slot's progress at game start, or -1 when the slot has no mission bean.
     */
    private final int[] recordProgresses;
    /**
     * Becomes the from value of every duty hint.
     */
    private final int recordClaimedMissions;
    private final MissionPointItem[] missionPointItems;
    private final RewardsManager rewardsManager;

    MissionStateTracker(int dailyMissionCount, SettingData settingData, MissionLoader.MissionBeans missionBeans, MissionPointItem[] missionPointItems, RewardsManager rewardsManager) {
        this.missionCount = dailyMissionCount;
        this.settingData = settingData;
        this.missionBeans = missionBeans;
        this.missionPointItems = missionPointItems;
        this.rewardsManager = rewardsManager;
        recordProgresses = new int[dailyMissionCount];
        int recordClaimedMissions = 0;
        for (int i = 0; i < dailyMissionCount; i++) {
            final MissionBean missionBean = missionBeans.get(settingData.getDailyMissionInt(i + 1));
            if (missionBean != null) {
                recordProgresses[i] = settingData.getTodayGameObtain(missionBean.getMission_type());
                if (settingData.getDailyMissionGray(i + 1)) {
                    recordClaimedMissions++;
                }
            } else {
                // Because of -1, any non-negative progress later counts as having progressed if
                // that slot gains a bean.
                recordProgresses[i] = -1;
            }
        }
        this.recordClaimedMissions = recordClaimedMissions;
    }

    /**
     * @return finished missions, then mission duties, then unfinished missions that progressed; never null
     */
    public Array<HintItem> getHintMissions() {
        // The capacity covers every mission plus every duty.
        final Array<HintItem> finishedList = new Array<HintItem>(missionCount + missionPointItems.length);
        final Array<HintItem> unfinishedList = new Array<>();
        // Counts gray missions at game end, unlike recordClaimedMissions, which is taken at game
        // start.
        int claimed = 0;
        for (int i = 0; i < missionCount; i++) {
            final int index = i + 1;
            final int sindex = settingData.getDailyMissionInt(index);
            final MissionBean missionBean = missionBeans.get(sindex);
            if (missionBean == null) {
                continue;
            }

            if (settingData.getDailyMissionGray(index)) {
                claimed++;
            } else {
                final int target = missionBean.getTarget();
                final int newProgress = settingData.getTodayGameObtain(missionBean.getMission_type());
                // Reaching the target wins over merely progressing. For example, a target of 5
                // with progress going from 3 to 6 gives a finished hint from 3 to 6.
                if (newProgress >= target) {
                    finishedList.add(HintItem.mission(missionBean, index, recordProgresses[i], newProgress, true));
                } else if (recordProgresses[i] < newProgress) {
                    // we only care about "ever progressed" missions
                    unfinishedList.add(HintItem.mission(missionBean, index, recordProgresses[i], newProgress, false));
                }
            }

        }
        // At this point finishedList.size counts only finished missions, since no duties have been
        // added yet; the progressed missions are appended after the duties.
        addMissionDuties(finishedList, finishedList.size, claimed);
        finishedList.addAll(unfinishedList);
        return finishedList;
    }

    protected void addMissionDuties(Array<HintItem> hintList, int finishedCount, int claimed) {
        // unclaimed duties reached by claimed plus finished missions, and the next one if any mission was just finished
        int count = claimed + finishedCount;
        final Array<MissionPointItem> missionPointSorted = Array.with(missionPointItems);
        // Sorting by ascending target lets the loop stop at the first duty that has not been
        // reached.
        missionPointSorted.sort((o1, o2) -> o1.getTarget() - o2.getTarget());
        for (MissionPointItem pointItem : missionPointSorted) {
            // Claimed duties are skipped without ending the loop.
            if (settingData.getDailyMissionActivityGray(pointItem.getId())) {
                continue;
            }
            // When the primary group's rewards are all owned already (ItemObtainer's "obtainable"),
            // the duty shows and grants its fallback group instead.
            boolean dutyFallback = ItemObtainer.isRewardBeansObtainable(rewardsManager.getRewardBean(pointItem.getRewardGroupId()), settingData);
            // With 1 claimed and 2 finished, count is 3: duties with targets 2 and 3 are added as
            // finished, and a target-5 duty is added as unfinished only because finishedCount > 0.
            // The loop then stops.
            if (count >= pointItem.getTarget()) {
                hintList.add(HintItem.duty(pointItem, recordClaimedMissions, count, true, dutyFallback));
            } else {
                if (finishedCount > 0) {
                    hintList.add(HintItem.duty(pointItem, recordClaimedMissions, count, false, dutyFallback));
                }
                // Stopping at the first duty not reached means at most one unfinished duty is ever
                // listed.
                break;
            }
        }
    }

    static class Factory {
        /**
         * The globals are read again each time a game starts.
         */
        public MissionStateTracker create() {
            return new MissionStateTracker(Constant.MISSION_NUM,
                    Configuration.settingData, Assets.instance.missionBeans,
                    Assets.instance.gameConfig.getMissionConfig().getMissionPointItems(),
                    RewardsManager.getInstance());
        }
    }
}
