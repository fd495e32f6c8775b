/*
 * Runs one battle spin session as a small state machine. start fills the wheel and the spin-point
 * bar, and an ad or free click leads to startSpin, which draws a reward, grants it at once and
 * turns the wheel. When the view reports that the wheel stopped, the fly-in plays, a spin-point
 * round reward may be granted, and act counts down a delay before closing. The state field gates
 * every entry point, so a call in the wrong state is ignored.
 */
package com.quavivex.mvps.battlespin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.config.spin.SpinConfig;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.BattleSpinManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.RewardsManager;

public class BattleSpinPresenter implements BattleSpinContracts.Presenter {

    /**
     * start enables the free-spin path only for this invoke level, and only when freeSpinEnabled
     * is also passed.
     */
    public static final int FREE_SPIN_LEVEL = 1001;

    /**
     * Flow: UNINITED until start, NORMAL awaiting a click, WAITING_AD while a video plays,
     * SPINNING until the wheel stops, FINISH_WAITING during the delay, and FINISHED once the view
     * is told to close.
     */
    private static final int STATE_UNINITED = 0;
    private static final int STATE_NORMAL = 1;
    private static final int STATE_WAITING_AD = 2;
    private static final int STATE_SPINNING = 3;
    private static final int STATE_FINISH_WAITING = 4;
    private static final int STATE_FINISHED = 5;

    /**
     * Seconds, summed from act deltas; at 60 frames a second about 120 ticks pass before the view
     * closes.
     */
    private static final float FINISH_WAIT_DURATION = 2f;

    private final BattleSpinContracts.View view;
    private final BattleSpinManager battleSpinManager;
    private final RewardVideoManager rewardVideoManager;
    private final RewardsManager rewardsManager;
    private final DDNAManager ddnaManager;
    private final ABTestManager abTestManager;
    private final EnergyManager energyManager;
    private final SpinConfig spinConfig;
    private int[] itemIds;
    private int[] itemNums;
    private Array<RewardBean> rewardBeans;

    private int state;
    /**
     * Slot index and drawn reward, held from startSpin to onSpinFinished, then reset to -1 and
     * null.
     */
    private int pendingTarget;

    private RewardsManager.Result pendingReward;

    /**
     * adWatched turns true on any spin, adClicked only when an ad launch succeeded; both feed the
     * report in onDialogFinished.
     */
    private boolean adWatched;
    private float finishWaitingTime;
    private int invokeType;
    private int invokeLevel;
    private boolean isInvokeLevelFirstPlay;
    private boolean adClicked;
    private boolean freeSpin;

    BattleSpinPresenter(BattleSpinContracts.View view,
                        DDNAManager ddnaManager,
                        BattleSpinManager battleSpinManager,
                        RewardVideoManager rewardVideoManager,
                        ABTestManager abTestManager,
                        RewardsManager rewardsManager,
                        EnergyManager energyManager) {
        this.view = view;
        this.battleSpinManager = battleSpinManager;
        this.rewardVideoManager = rewardVideoManager;
        this.rewardsManager = rewardsManager;
        this.ddnaManager = ddnaManager;
        this.abTestManager = abTestManager;
        this.energyManager = energyManager;
        // Reads config and builds the wheel slots eagerly, so the battle spin reward group must
        // already be loaded when the factory runs.
        spinConfig = Assets.instance.gameConfig.getSpinConfig();
        createSpinItems();

        state = STATE_UNINITED;
        adClicked = false;
        adWatched = false;
    }

    private void createSpinItems() {
        rewardBeans = rewardsManager.getRewardBean(spinConfig.getBattleSpinRewardGroupId());
        itemIds = new int[rewardBeans.size];
        itemNums = new int[rewardBeans.size];

        for (int i = 0; i < rewardBeans.size; i++) {
            RewardBean rewardBean = rewardBeans.get(i);
            itemIds[i] = rewardBean.getItemId();
            // Slots display each bean's minimum count; the granted count comes separately from
            // getReward in startSpin.
            itemNums[i] = rewardBean.getMinNum();
        }

    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void onSpinFinished() {
        // Ignored unless a spin is running, so a stray or repeated notice cannot play the reward
        // twice.
        if (state == STATE_SPINNING) {

            int pendingItemId = pendingReward.itemId;
            int pendingItemCount = pendingReward.count;
            view.showItemsGet(pendingTarget, pendingItemId, pendingItemCount);
            pendingTarget = -1;
            pendingReward = null;

            // Runs before FINISH_WAITING, so any round reward is granted and its fly-in queued
            // within the closing delay.
            checkClaim();
            setState(STATE_FINISH_WAITING);
        }
    }

    private void checkClaim() {
        int currentSpinPoints = battleSpinManager.getCurrentSpinPoints();

        // The threshold of 10 matches the view's ten progress bars and its x/10 label; below it
        // nothing is claimed.
        if (currentSpinPoints < 10) {
            return;
        }

        int claimRound = battleSpinManager.claimCurrentSpinPointsRoundReward();
        // -1 means nothing was claimed. Otherwise the round indexes the points reward group ids,
        // e.g. round 0 uses the first id.
        if (claimRound != -1) {
            int rewardGroupId = spinConfig.getBattleSpinPointsRewardGroupIds()[claimRound];
            Array<RewardsManager.Result> rewards = rewardsManager.getReward(rewardGroupId, true);
            for (RewardsManager.Result reward : rewards) {
                int itemId = reward.itemId;
                int itemCount = reward.count;
                view.showSpinPointsRewardGet(itemId, itemCount);
                // Each item is saved at once, and its count is reserved in the view for the fly
                // animation.
                Configuration.settingData.addProp(itemId, itemCount);
                ddnaManager.onItemGet(itemId, itemCount, 19);
                view.addItemGetAnimationPendingCount(itemId, itemCount);
            }

            view.update();
            updateSpinPoints();
        }
    }

    @Override
    public void onAdSpinClicked() {
        // Needs a ready ad and the non-free mode. If showVideoAds returns false, the state stays
        // NORMAL and adClicked stays unset.
        if (state == STATE_NORMAL && !freeSpin && rewardVideoManager.isVideoAdReady()) {
            if (GalaxyAttackGame.showVideoAds(PendingAction.battleSpin)) {
                adClicked = true;
                setState(STATE_WAITING_AD);
            }
        }
    }

    @Override
    public void onFreeSpinClicked() {
        if (state == STATE_NORMAL && freeSpin) {
            startSpin(false);
        }
    }

    private void setState(int state) {
        // Entering FINISH_WAITING restarts the delay timer; other states leave it as it is.
        if (state == STATE_FINISH_WAITING) {
            finishWaitingTime = 0;
        }

        this.state = state;
    }

    @Override
    public void start(int invokeType, int invokeLevel, boolean isInvokeLevelFirstPlay, boolean freeSpinEnabled) {
        this.invokeType = invokeType;
        this.invokeLevel = invokeLevel;
        // e.g. level 1001 with freeSpinEnabled false gives the ad path; any other level ignores
        // the flag.
        this.freeSpin = invokeLevel == FREE_SPIN_LEVEL && freeSpinEnabled;
        this.isInvokeLevelFirstPlay = isInvokeLevelFirstPlay;
        // Bar, buttons and slots are set before the state becomes NORMAL, so no click is accepted
        // until the view is filled.
        updateSpinPoints();
        updateSpinButtons();
        view.setSpinItems(itemIds, itemNums);

        setState(STATE_NORMAL);
    }

    private void updateSpinButtons() {
        view.setAdSpinBtnVisible(!freeSpin);
        view.setFreeSpinBtnVisible(freeSpin);
    }


    @Override
    public void onAdFinished() {
        Gdx.app.log("BattleSpinPresenter", "onAdFinished " + state);
        if (state == STATE_WAITING_AD) {
            // An ad that ends after a skip has reset the state grants nothing.
            startSpin(true);
        }
    }

    private void startSpin(boolean fromAd) {
        adWatched = true;

        // A left time of exactly zero still counts as active.
        boolean unlimitedEnergyActive = energyManager.getUnlimitedEnergyLeftTime() >= 0;

        // While unlimited energy is active, the energy item (id 22) is excluded from the draw
        RewardsManager.RewardFilter filter = rewardBean -> {
            boolean isEnergy = rewardBean.getItemId() == 22;
            return !isEnergy || !unlimitedEnergyActive;

        };

        Array<RewardsManager.Result> rewards = rewardsManager.getReward(spinConfig.getBattleSpinRewardGroupId(), true, filter);
        RewardsManager.Result reward = rewards.first();

        // If no slot has the drawn reward's id, target stays 0 and the wheel stops on the first
        // slot.
        int target = 0;

        for (int j = 0; j < rewardBeans.size; j++) {
            RewardBean rewardBean = rewardBeans.get(j);
            if (rewardBean.getId() == reward.rewardId) {
                target = j;
                break;
            }
        }

        pendingTarget = target;
        pendingReward = reward;

        // Both buttons hide as the wheel turns; only start makes them visible again.
        view.setAdSpinBtnVisible(false);
        view.setFreeSpinBtnVisible(false);
        view.startSpin(pendingTarget);

        int itemId = pendingReward.itemId;
        int itemCount = pendingReward.count;
        Configuration.settingData.addTodayGameObtain(33);
        // The reward is saved as the wheel starts turning, not when it stops; onSpinFinished only
        // plays the fly-in.
        Configuration.settingData.addProp(itemId, itemCount);
        ddnaManager.onItemGet(itemId, itemCount, 18);

        // Points rise before updateSpinPoints, so the bar already shows the new count.
        battleSpinManager.increaseSpinPoints();

        if (fromAd) {
            rewardVideoManager.onRewardAdShown(7);
        }

        updateSpinPoints();
        view.update();
        view.addItemGetAnimationPendingCount(itemId, itemCount);

        // SPINNING is set last, so the wheel-stop notice takes effect only after all of the steps
        // above.
        setState(STATE_SPINNING);
    }

    private void updateSpinPoints() {

        int currentSpinPoints = battleSpinManager.getCurrentSpinPoints();
        int currentSpinPointsRound = battleSpinManager.getCurrentSpinPointsRound();
        // The current round indexes the points reward group ids, and the bar shows that group's
        // first bean at its minimum count.
        int rewardGroupId = spinConfig.getBattleSpinPointsRewardGroupIds()[currentSpinPointsRound];
        RewardBean rewardBean = rewardsManager.getRewardBean(rewardGroupId).first();

        int itemId = rewardBean.getItemId();
        int itemCount = rewardBean.getMinNum();

        view.setClaimProgress(currentSpinPoints);
        view.setClaimReward(itemId, itemCount);

    }

    @Override
    public void onAdSkipped() {
        if (state == STATE_WAITING_AD) {
            setState(STATE_NORMAL);
        }
    }

    @Override
    public void act(float delta) {
        // Checked every frame, so the ad button follows ad availability and stays disabled outside
        // NORMAL.
        view.setAdSpinBtnEnabled(state == STATE_NORMAL && rewardVideoManager.isVideoAdReady());
        if (state == STATE_FINISH_WAITING) {
            finishWaitingTime += delta;

            // e.g. deltas of 0.5 reach 2 on the fourth tick. That tick closes the view once and
            // moves to FINISHED, so the count stops.
            if (finishWaitingTime >= FINISH_WAIT_DURATION) {
                setState(STATE_FINISHED);
                view.finish();
            }
        }
    }

    @Override
    public boolean canFinish() {
        // Reports false during UNINITED, SPINNING and FINISH_WAITING, that is, mid-spin or before
        // the fly-in delay ends.
        return state == STATE_NORMAL || state == STATE_FINISHED || state == STATE_WAITING_AD;
    }

    @Override
    public void onDialogFinished() {
        // A session that never spun is reported to the manager as skipped.
        if (!adWatched) {
            battleSpinManager.onUserSkippedBattleSpin();
        }

        // The free path sends no adClicked flag; the ad path passes both flags.
        if (freeSpin) {
            ddnaManager.onFreeSpecialSpinFinished(invokeLevel, isInvokeLevelFirstPlay, invokeType, adWatched);
        } else {
            ddnaManager.onSpecialSpinFinished(invokeLevel, isInvokeLevelFirstPlay, invokeType, adClicked, adWatched);
        }
    }
}
