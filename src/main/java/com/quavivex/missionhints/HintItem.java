/*
 * Holds one row of the post-game hint list, which is either a daily mission or a duty milestone,
 * and isMission decides which. The mission factory sets missionBean and leaves missionPointItem
 * null, and the duty factory does the reverse and uses -1 as missionId. The accessors branch on
 * isMission to read whichever bean is set. After a game, MissionHintManager fills in the reward
 * beans, and a successful claim stores the granted results on the item.
 */
package com.quavivex.missionhints;

import com.badlogic.gdx.utils.Array;
import com.quavivex.config.mission.MissionPointItem;
import com.quavivex.loader.beans.MissionBean;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.managers.RewardsManager;

public class HintItem {
    public final boolean isMission;
    public final int missionId;
    /**
     * For missions, from and to are the progress at game start and at game end; for duties, from
     * is the count of missions claimed at game start and to is the count of claimed plus
     * just-finished missions.
     */
    public final int from;
    public final int to;
    public final boolean finished;
    public final MissionBean missionBean;
    public final MissionPointItem missionPointItem;
    /**
     * Only duties use this flag: it picks the fallback reward group over the primary one, and the
     * mission factory always passes false.
     */
    public final boolean dutyFallback;
    /**
     * Null until fillRewardBeans runs.
     */
    private Array<RewardBean> rewardBeans;
    /**
     * Null until a claim succeeds and calls setClaimRewards.
     */
    private Array<RewardsManager.Result> claimedRewards;

    public HintItem(boolean isMission, int missionId, int from, int to, boolean finished, MissionBean missionBean, MissionPointItem missionPointItem, boolean dutyFallback) {
        this.isMission = isMission;
        this.missionId = missionId;
        this.from = from;
        this.to = to;
        this.finished = finished;
        this.missionBean = missionBean;
        this.missionPointItem = missionPointItem;
        this.dutyFallback = dutyFallback;
    }

    /**
     * Duties report 0 here because they have no single reward id; fillRewardBeans reads their
     * groups directly instead.
     */
    public int getRewardId() {
        if (isMission) {
            return missionBean.getRewardsId();
        } else {
            return 0;
        }
    }

    public int getTarget() {
        // Calling this on an item built by a factory is fine, but a direct constructor call with
        // the wrong bean null would fail here.
        return isMission ? missionBean.getTarget() : missionPointItem.getTarget();
    }

    public String getDescription() {
        // Duties have no description of their own and get a fixed label.
        return isMission ? missionBean.getDescription() : "TOTAL COMPLETE";
    }

    public static HintItem mission(MissionBean missionBean, int missionId, int from, int to, boolean finished) {
        return new HintItem(true, missionId, from, to, finished, missionBean, null, false);
    }

    public static HintItem duty(MissionPointItem missionPointItem, int from, int to, boolean finished, boolean dutyFallback) {
        return new HintItem(false, -1, from, to, finished, null, missionPointItem, dutyFallback);
    }

    public void setClaimRewards(Array<RewardsManager.Result> rewards) {
        claimedRewards = rewards;
    }

    public Array<RewardsManager.Result> getClaimRewards() {
        return claimedRewards;
    }

    public Array<RewardBean> getRewardBeans() {
        return rewardBeans;
    }

    /**
     * The order of checks is mission, then fallback group, then primary group, so the beans shown
     * match what claimDuty grants for the same flag.
     */
    public void fillRewardBeans(RewardsManager rewardsManager) {
        if (isMission) {
            rewardBeans = rewardsManager.getRewardBean(missionBean.getRewardsId());
        } else if (dutyFallback) {
            rewardBeans = rewardsManager.getRewardBean(missionPointItem.getFallbackRewardGroupId());
        } else {
            rewardBeans = rewardsManager.getRewardBean(missionPointItem.getRewardGroupId());
        }
    }
}
