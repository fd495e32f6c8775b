/*
 * Runs the spin wheel as a small state machine. start picks the spin type and fills the wheel;
 * act, called each frame, chooses which of the free, ad or coin buttons to show and refreshes the
 * cooldown. A free or coin tap gets results from the spin manager, grants the first one at once
 * and enters STATE_WAITING_SPIN. The ad button instead waits in STATE_WAITING_AD_FINISH for the ad
 * callback. onSpinFinished returns to STATE_NORMAL and shows the item, and setState enables the
 * buttons only in STATE_NORMAL.
 */
package com.quavivex.mvps.spin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.managers.SpinManager;

public class SpinPresenter implements SpinContracts.Presenter {

    /**
     * STATE_UNINITED lasts until start; every tap handler and callback checks for its expected
     * state, so none of them acts before start.
     */
    private static final int STATE_UNINITED = -1;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_WAITING_SPIN = 1;
    private static final int STATE_WAITING_AD_FINISH = 2;

    private static final int COIN_PROP_ID = 1;

    private final DDNAManager ddnaManager;
    private final SpinManager spinManager;
    private final RewardVideoManager rewardVideoManager;
    private final SpinContracts.View view;
    /**
     * Wheel slot index of the pending result, or -1 when no spin is pending.
     */
    private int pendingTarget;
    private int state;
    private Array<RewardBean> rewards;
    /**
     * Result already granted when the spin started, shown to the player when onSpinFinished
     * arrives.
     */
    private RewardsManager.Result pendingResult;
    /**
     * Starts at -1 so the first act always pushes a button type to the view.
     */
    private int btnType;
    private int spinType;

    SpinPresenter(SpinContracts.View view, DDNAManager ddnaManager, SpinManager spinManager, RewardVideoManager rewardVideoManager) {
        this.view = view;
        btnType = -1;
        this.ddnaManager = ddnaManager;
        this.spinManager = spinManager;
        this.rewardVideoManager = rewardVideoManager;
        pendingTarget = -1;
        state = STATE_UNINITED;
    }

    public void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        setState(STATE_NORMAL);
        spinType = spinManager.getBigSpinType();
        view.setSpinType(spinType);
        rewards = spinManager.getRewards(spinType);
        int[] itemIds = new int[rewards.size];
        int[] minNums = new int[rewards.size];
        for (int i = 0; i < rewards.size; ++i) {
            RewardBean rewardBean = rewards.get(i);
            itemIds[i] = rewardBean.getItemId();
            minNums[i] = rewardBean.getMinNum();
        }
        view.setItems(itemIds, minNums);
        view.setSpinCoinCount(getSpinCoinCount());
    }

    @Override
    public void act(float delta) {
        updateSpinBtnState();
        updateFreeSpinCD();
    }

    /**
     * While the free button is shown the cooldown label is hidden; otherwise the remaining
     * cooldown is rounded to whole seconds, so 12.6 becomes 13.
     */
    private void updateFreeSpinCD() {
        if (btnType == SpinContracts.BTN_FREE) {
            view.setSpinCD(false, 0);
        } else {
            float freeSpinRemainCD = spinManager.getFreeSpinRemainCD(spinType);
            view.setSpinCD(true, Math.round(freeSpinRemainCD));
        }
    }

    private void updateSpinBtnState() {
        int newBtnType = getNewBtnType();
        if (newBtnType != btnType) {
            btnType = newBtnType;
            view.setBtnType(newBtnType);
        }
    }

    /**
     * Priority is free spin, then ad spin when the manager allows one and an ad is ready and
     * allowed, else the coin button. The coin button appears even if the player lacks coins;
     * onCoinBtnClicked handles that case.
     */
    private int getNewBtnType() {
        if (spinManager.isFreeSpinAvailable(spinType)) {
            return SpinContracts.BTN_FREE;
        }
        if (spinManager.isAdSpinAvailable(spinType)
                && rewardVideoManager.isVideoAdReady()
                && rewardVideoManager.canShowRewardAd(6)) {
            return SpinContracts.BTN_AD;
        }
        return SpinContracts.BTN_COIN;
    }

    @Override
    public void onAdFinished() {
        // Ignores ad callbacks that arrive while this presenter is not waiting for an ad.
        if (state != STATE_WAITING_AD_FINISH) {
            return;
        }
        rewardVideoManager.onRewardAdShown(6);
        ddnaManager.onUserSpin(2);
        startSpin(spinManager.adSpin(spinType));
    }

    @Override
    public void onAdSkipped() {
        if (state != STATE_WAITING_AD_FINISH) {
            return;
        }
        // A skipped ad grants nothing and only re-enables the buttons.
        setState(STATE_NORMAL);
    }

    @Override
    public void onSpinFinished() {
        if (state != STATE_WAITING_SPIN) {
            return;
        }
        setState(STATE_NORMAL);
        // The item was already added in startSpin; this only plays its fly animation from the
        // winning slot.
        view.showItemGet(pendingTarget, pendingResult.itemId, pendingResult.count);
        pendingTarget = -1;
    }

    @Override
    public void onBtnClicked(int btnType) {
        switch (btnType) {
            case SpinContracts.BTN_FREE:
                onFreeBtnClicked();
                break;
            case SpinContracts.BTN_AD:
                onAdBtnClicked();
                break;
            case SpinContracts.BTN_COIN:
                onCoinBtnClicked();
                break;
        }
    }

    private int getSpinCoinCount() {
        return spinManager.getSpinCoinCost(spinType);
    }

    private void onCoinBtnClicked() {
        if (state != STATE_NORMAL) {
            return;
        }
        int spinCoinCount = getSpinCoinCount();
        // A true result from subProp lets the spin go ahead, and the label then re-reads the
        // manager's cost. Otherwise the buy-coins dialog is opened with the full spin cost.
        if (Configuration.settingData.subProp(COIN_PROP_ID, spinCoinCount)) {
            ddnaManager.onBuySpinChance(1, spinCoinCount);
            Array<RewardsManager.Result> results = spinManager.coinSpin(spinType);
            view.update();
            ddnaManager.onUserSpin(3);
            startSpin(results);
            view.setSpinCoinCount(getSpinCoinCount());
        } else {
            view.showBuyCoinsDialog(COIN_PROP_ID, spinCoinCount);
        }
    }

    private void onAdBtnClicked() {
        if (state != STATE_NORMAL) {
            return;
        }
        // These repeat the checks in getNewBtnType because the button type is refreshed only in
        // act, so conditions may have changed since the button was shown.
        if (!spinManager.isAdSpinAvailable(spinType)) {
            return;
        }
        if (!rewardVideoManager.isVideoAdReady()) {
            return;
        }
        if (!rewardVideoManager.canShowRewardAd(6)) {
            return;
        }
        // The state changes only when the ad was actually shown; if it was not, the buttons stay
        // enabled.
        if (showVideoAds()) {
            setState(STATE_WAITING_AD_FINISH);
        }
    }

    private boolean showVideoAds() {
        return GalaxyAttackGame.showVideoAds(PendingAction.spin);
    }

    private void onFreeBtnClicked() {
        if (state != STATE_NORMAL) {
            return;
        }
        if (spinManager.isFreeSpinAvailable(spinType)) {
            Array<RewardsManager.Result> results = spinManager.freeSpin(spinType);
            ddnaManager.onUserSpin(1);
            startSpin(results);
        }
    }

    /**
     * Maps a result to its wheel slot by reward id; an id missing from rewards falls back to slot
     * 0.
     */
    private int getResultIndex(RewardsManager.Result result) {
        for (int i = 0; i < rewards.size; ++i) {
            if (rewards.get(i).getId() == result.rewardId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * results must not be empty, because first() throws on an empty Array. The reward is added to
     * settings before the wheel turns, so it is kept even if onSpinFinished never comes. The view
     * is told the same item and count so its fly animation can account for them.
     */
    private void startSpin(Array<RewardsManager.Result> results) {
        setState(STATE_WAITING_SPIN);
        RewardsManager.Result result = results.first();
        pendingTarget = getResultIndex(result);
        Gdx.app.log("SpinPresenter", "target " + pendingTarget);
        pendingResult = result;
        Configuration.settingData.onSpinStarted();
        Configuration.settingData.addProp(result.itemId, result.count);
        ddnaManager.onItemGet(pendingResult.itemId, pendingResult.count, 17);
        view.startSpin(pendingTarget);
        view.addItemGetAnimationPendingCount(pendingResult.itemId, pendingResult.count);
        view.update();
    }

    private void setState(int state) {
        this.state = state;
        view.setButtonsEnabled(state == STATE_NORMAL);
    }

    /**
     * True while a spin or an ad is pending, and also before start.
     */
    @Override
    public boolean shouldKeepFocusOnSpin() {
        return state != STATE_NORMAL;
    }
}
