/*
 * Runs the purchase rules behind the energy panel. Until start is called, clicks and per-frame
 * updates are ignored; start then loads prices and ad availability from the gain-energy manager
 * into the view. A diamond click pays and grants energy at once. An ad click only enters a waiting
 * state, and the energy is granted when onAdWatched follows. After each purchase the matching
 * values are read again from the manager.
 */
package com.quavivex.mvps.buyenergy;

import com.quavivex.assets.SettingData;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.GainEnergyManager;
import com.quavivex.managers.RewardVideoManager;

public class BuyEnergyPresenter implements BuyEnergyContracts.Presenter {
    /**
     * INIT lasts until start. STARTED accepts clicks. WAITING_AD lasts from a successful ad launch
     * until its watched or skipped callback.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_WAITING_AD = 2;
    private final BuyEnergyContracts.View view;
    private final RewardVideoManager rewardVideoManager;
    private final EnergyManager energyManager;
    private final SettingData settingData;
    private final GainEnergyManager gainEnergyManager;

    /**
     * Cached by updateAd and updateDiamond; clicks use these cached values rather than asking the
     * manager again.
     */
    private int adGain;
    private boolean canShowEnergyAd;
    private int diamondCost;
    private int diamondGain;
    private int state = STATE_INIT;

    BuyEnergyPresenter(BuyEnergyContracts.View view,
                       RewardVideoManager rewardVideoManager,
                       EnergyManager energyManager, SettingData settingData,
                       GainEnergyManager gainEnergyManager) {
        this.view = view;
        this.rewardVideoManager = rewardVideoManager;
        this.energyManager = energyManager;
        this.settingData = settingData;
        this.gainEnergyManager = gainEnergyManager;
    }

    public void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void onDiamondClicked() {
        if (state != STATE_STARTED) {
            return;
        }
        // A false result from subProp leads to the shortfall branch: a cost of 50 with 30 held
        // opens the buy-diamond dialog with 20.
        if (settingData.subProp(2, diamondCost)) {
            gainEnergy(diamondGain, BuyEnergyContracts.View.DIAMOND);
            gainEnergyManager.onUserPurchaseDiamond();
            // DDNA
            DDNAManager.getInstance().onBuyEnergy(2, diamondCost);
            DDNAManager.getInstance().onItemGet(22,
                    diamondGain,
                    21);
            updateDiamond();
        } else { //钻石不足
            int lack = diamondCost - settingData.getProp(2);
            view.showBuyDiamondDialog(lack);
        }
    }

    @Override
    public void onAdClicked() {
        if (state != STATE_STARTED) {
            return;
        }
        // Short-circuit order means showVideoAd is attempted only when the ad purchase is
        // available and an ad is ready. The state changes only if the view reports the ad was
        // shown, so a failed launch stays in STARTED.
        if (canShowEnergyAd &&
                rewardVideoManager.isVideoAdReady() && view.showVideoAd()) {
            state = STATE_WAITING_AD;
        }
    }

    @Override
    public void onAdWatched() {
        // Ignores watched callbacks that do not follow a launch from this panel, so each launch
        // grants energy at most once.
        if (state == STATE_WAITING_AD) {
            settingData.addTodayGameObtain(34);
            gainEnergy(adGain, BuyEnergyContracts.View.AD);
            gainEnergyManager.onUserPurchaseAd();
            // ddna log
            DDNAManager.getInstance().onItemGet(22,
                    adGain,
                    22);
            updateAd();
            state = STATE_STARTED;
        }
    }

    private void gainEnergy(int gain, int purchaseType) {
        energyManager.increaseEnergy(gain);
        view.showGainItemAnimation(22, gain, purchaseType);
        view.updateScreen();
    }

    @Override
    public void onAdSkipped() {
        state = STATE_STARTED;
    }

    @Override
    public void start() {
        state = STATE_STARTED;
        updateAd();
        updateDiamond();
    }

    private void updateDiamond() {
        diamondGain = gainEnergyManager.getDiamondPurchaseEnergyGain();
        diamondCost = gainEnergyManager.getDiamondPurchaseDiamondCost();
        view.setDiamondInfo(diamondGain, diamondCost);
    }

    protected void updateAd() {
        adGain = gainEnergyManager.getAdPurchaseAdGain();
        canShowEnergyAd = gainEnergyManager.isAdPurchaseAvailable();
        view.setAdInfo(adGain);
        view.setAdVisible(canShowEnergyAd);
    }

    @Override
    public void act(float delta) {
        if (state == STATE_INIT) {
            return;
        }
        // When the ad purchase is unavailable the ad panel is hidden, so readiness is not polled.
        // Otherwise the button tracks ad readiness every frame.
        if (!canShowEnergyAd) {
            return;
        }
        view.setAdButtonEnabled(rewardVideoManager.isVideoAdReady());
    }
}
