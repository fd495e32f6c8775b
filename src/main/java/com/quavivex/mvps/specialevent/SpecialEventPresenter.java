/*
 * Drives the special-event screen. start loads the event bean and the base and loop reward lists,
 * fills the view, and builds per-reward, per-loop claim states and fallback flags from the event
 * manager; onScreenUpdated rebuilds the same data. A claim goes through the event manager, grants
 * the item via ItemObtainer, logs analytics and asks the view to animate and refresh. start must
 * run before any other callback, because eventId, bean and both reward lists are set only there.
 */
package com.quavivex.mvps.specialevent;

import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.assets.Assets;
import com.quavivex.assets.SettingData;
import com.quavivex.loader.beans.SpecialEventBean;
import com.quavivex.loader.beans.SpecialEventRewardBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.utils.ItemObtainer;

import java.util.List;

public class SpecialEventPresenter implements SpecialEventContracts.Presenter {

    private final SpecialEventManager specialEventManager;
    private final SettingData settingData;
    private final SpecialEventContracts.View view;
    private final DDNAManager ddnaManager;
    /**
     * Set by start and read by every other callback, so they hold null or zero until start has
     * run.
     */
    private int eventId;
    private SpecialEventBean bean;
    private List<SpecialEventRewardBean> rewardBeans;
    private List<SpecialEventRewardBean> loopRewardBeans;

    SpecialEventPresenter(SpecialEventContracts.View view,
                          SpecialEventManager specialEventManager,
                          SettingData settingData,
                          DDNAManager ddnaManager) {
        this.view = view;
        this.specialEventManager = specialEventManager;
        this.settingData = settingData;
        this.ddnaManager = ddnaManager;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start(int eventId) {
        this.eventId = eventId;
        bean = Assets.instance.specialEventBeans.get(eventId);
        rewardBeans = specialEventManager.getRewardBeans(eventId);
        loopRewardBeans = specialEventManager.getLoopRewardBeans(eventId);
        view.setCollectItemId(bean.getCollectItemId());
        view.setRewardItems(rewardBeans, loopRewardBeans);
        view.setPlaneIcon(settingData.getLastUsedPlaneId());
        // The collected count goes to the view first; the reward tables built next depend on the
        // same count through getMaxLoopCount.
        updateCollectedItems();
        updateRewardItems();
        // The plane animation runs from the count the manager reports for the last time to the
        // current count.
        int lastTimeCount = specialEventManager.getLastTimeCollectedItemCount(eventId);
        view.showPlaneFlyAnimation(lastTimeCount, specialEventManager.getCollectedItemsCount(eventId));
        // The red dot shows until the shop is visited today; onShopClicked hides it at once
        // without waiting for a reload.
        view.setShopRedDotVisible(!specialEventManager.isShopVisitedToday());
    }

    /**
     * Both tables cover loops 0 through the highest loop the current collected count reaches, with
     * the same reward ids and lengths, so states and fallback flags line up per reward and loop.
     */
    private void updateRewardItems() {
        int maxLoopCount = getMaxLoopCount(specialEventManager.getCollectedItemsCount(eventId));
        IntMap<IntArray> rewardStates = createRewardStates(maxLoopCount);
        view.setRewardsInfo(rewardStates);
        IntMap<BooleanArray> fallbackInfos = createRewardFallbacks(maxLoopCount);
        view.setFallbackRewards(fallbackInfos);
    }

    /**
     * Same layout as createRewardStates: reward id maps to a BooleanArray indexed by loop, true
     * where a claim at that loop would grant the fallback item and count instead of the normal
     * reward.
     */
    private IntMap<BooleanArray> createRewardFallbacks(int maxLoopCount) {
        IntMap<BooleanArray> fallbackInfos = new IntMap<>();
        for (int i = 0; i <= maxLoopCount; ++i) {
            for (SpecialEventRewardBean rewardBean : i == 0 ? rewardBeans : loopRewardBeans) {
                boolean fallbackReward = specialEventManager.isFallbackReward(rewardBean, i);
                BooleanArray value = fallbackInfos.get(rewardBean.getId());
                if (null == value) {
                    value = new BooleanArray();
                    fallbackInfos.put(rewardBean.getId(), value);
                }
                if (value.size <= i) {
                    value.setSize(i + 1);
                }
                value.set(i, fallbackReward);
            }
        }
        return fallbackInfos;
    }

    /**
     * Loop 0 walks the base reward list and loops 1 to maxLoopCount repeat the loop reward list,
     * so each loop reward id gets one entry per loop. Each array is grown to i + 1 before set,
     * because set does not extend the size. Claimed is tested before claimable, so a claimed
     * reward never shows as claimable.
     */
    private IntMap<IntArray> createRewardStates(int maxLoopCount) {
        IntMap<IntArray> rewardStates = new IntMap<>();
        for (int i = 0; i <= maxLoopCount; ++i) {
            for (SpecialEventRewardBean rewardBean : i == 0 ? rewardBeans : loopRewardBeans) {
                int claimState;
                if (specialEventManager.isRewardClaimed(rewardBean.getId(), i)) {
                    claimState = SpecialEventContracts.STATE_CLAIMED;
                } else if (specialEventManager.isRewardClaimable(rewardBean.getId(), i)) {
                    claimState = SpecialEventContracts.STATE_CLAIMABLE;
                } else {
                    claimState = SpecialEventContracts.STATE_LOCKED;
                }
                IntArray value = rewardStates.get(rewardBean.getId());
                if (null == value) {
                    value = new IntArray();
                    rewardStates.put(rewardBean.getId(), value);
                }
                if (value.size <= i) {
                    value.setSize(i + 1);
                }
                value.set(i, claimState);
            }
        }
        return rewardStates;
    }

    /**
     * Ceiling of how far the collected count runs past the last loop reward's threshold, measured
     * in loop steps. Example: threshold 100 and step 50 with 180 collected gives gap 80 and (80 +
     * 49) / 50 = 2; exactly 100 gives 0 and 101 gives 1. With no loop rewards, or a count below
     * the threshold, it returns 0, so only loop 0 is built.
     */
    private int getMaxLoopCount(int collectedItemsCount) {
        if (loopRewardBeans.isEmpty()) {
            return 0;
        }
        SpecialEventRewardBean bean = loopRewardBeans.get(loopRewardBeans.size() - 1);
        int gap = collectedItemsCount - bean.getItemCnt();
        if (gap < 0) {
            return 0;
        }
        return (gap + bean.getLoopStep() - 1) / bean.getLoopStep();
    }

    protected void updateCollectedItems() {
        int collectedItemsCount = specialEventManager.getCollectedItemsCount(eventId);
        view.setCollectItemCount(collectedItemsCount);
    }

    @Override
    public void onClaimClicked(int rewardId, int loop) {
        // The target is looked up in the base reward list only, and the scan does not stop at a
        // match, so a repeated id resolves to the last one. An unknown id, or a reward the manager
        // says is not claimable at this loop, ends the method with nothing granted.
        SpecialEventRewardBean targetReward = null;
        List<SpecialEventRewardBean> rewards = rewardBeans;
        int size = rewards.size();
        for (int i = 0; i < size; ++i) {
            SpecialEventRewardBean reward = rewards.get(i);
            if (reward.getId() == rewardId) {
                targetReward = reward;
            }
        }
        if (null == targetReward) {
            return;
        }
        if (!specialEventManager.isRewardClaimable(rewardId, loop)) {
            return;
        }
        // The fallback flag is read once, before claimReward, so the same choice is recorded with
        // the claim and picks which item and count are granted.
        boolean fallback = specialEventManager.isFallbackReward(targetReward, loop);
        specialEventManager.claimReward(targetReward.getId(), loop, fallback);
        int propId;
        int count;
        if (fallback) {
            propId = targetReward.getFallbackRewardId();
            count = targetReward.getFallbackRewardCnt();
        } else {
            propId = targetReward.getRewardItemId();
            count = targetReward.getRewardCnt();
        }
        // Analytics and the fly animation use the id and count from ItemObtainer's result rather
        // than the configured propId and count.
        ItemObtainer.Result result = ItemObtainer.obtainItem(propId, count, settingData);
        ddnaManager.onItemGet(result.id, result.count, 33);
        int collectedItemsCount = specialEventManager.getCollectedItemsCount(eventId);
        ddnaManager.onSpecialEventRewardClaimed(eventId, targetReward.getId(), collectedItemsCount);
        view.showItemFlyAnimation(targetReward.getId(), loop, result.id, result.count);
        // This method does not rebuild the reward states itself; that happens in onScreenUpdated.
        view.updateScreen();
    }

    @Override
    public void onShopClicked() {
        view.gotoShop(eventId);
        view.setShopRedDotVisible(false);
    }

    @Override
    public void onScreenExited() {
        specialEventManager.onExitEventScreen(eventId);
    }

    @Override
    public void onScreenUpdated() {
        updateCollectedItems();
        updateRewardItems();
    }

    @Override
    public void onItemSourceButtonClicked() {
        view.showItemObtainSourceDialog(bean.getCollectItemId());
    }
}
