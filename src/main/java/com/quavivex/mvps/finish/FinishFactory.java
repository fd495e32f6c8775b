/*
 * Assembles the finish screen. It builds the view on the given group, then builds a reward-video
 * helper from the settings data and the reward-video manager. It constructs the presenter over
 * that view with the helper and the shared manager singletons, runs setupDependency, and hands
 * back only the view.
 */
package com.quavivex.mvps.finish;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.BattleSpinManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.GainEnergyManager;
import com.quavivex.managers.RateManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.ShowSaleManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.managers.SupplyDepotManager;
import com.quavivex.missionhints.MissionHintManager;

public class FinishFactory {

    public FinishView create(Group mainGroup, boolean canUseVideoButton, FinishView.Adapter adapter) {
        FinishView finishView = new FinishView(mainGroup, canUseVideoButton, adapter);

        // The helper and the presenter receive the same settings object and the same reward-video
        // manager instance, so both work on one shared state.
        FinishPresenter.RealFinishRewardVideoHelper rewardVideoHelper = new FinishPresenter.RealFinishRewardVideoHelper(Configuration.settingData, RewardVideoManager.getInstance());

        FinishPresenter finishPresenter = new FinishPresenter(
                finishView,
                MissionHintManager.getInstance(),
                DDNAManager.getInstance(),
                RateManager.getInstance(),
                ShowSaleManager.getInstance(),
                rewardVideoHelper,
                Configuration.settingData,
                RewardVideoManager.getInstance(),
                EnergyManager.getInstance(),
                GainEnergyManager.getInstance(),
                BattleSpinManager.getInstance(),
                new FinishPresenter.AssetStorage(),
                ABTestManager.getInstance(),
                DailyLevelManager.getInstance(),
                SupplyDepotManager.getInstance(),
                SpecialEventManager.getInstance());

        // The presenter is neither stored nor returned. setupDependency runs before the view is
        // handed back, so whatever linking it does is in place before the caller uses the view.
        finishPresenter.setupDependency();

        return finishView;
    }

}
