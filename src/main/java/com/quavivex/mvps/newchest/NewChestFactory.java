/*
 * Builds the new chest screen. It creates the view and a presenter bound to that view, the shared
 * manager singletons and the loaded configuration, links the two, and returns the view to the
 * caller.
 */
package com.quavivex.mvps.newchest;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.ChestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyAdsRewardManager;
import com.quavivex.managers.PacksManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.RewardsManager;

public class NewChestFactory {


    public NewChestView create(Group root, NewChestView.Adapter adapter) {
        NewChestView view = new NewChestView(root, adapter);
        NewChestPresenter presenter = new NewChestPresenter(view
            , ChestManager.getInstance()
            , Configuration.settingData
            , Assets.instance.gameConfig.getPackageConfig()
            , PacksManager.getInstance()
            , ABTestManager.getInstance()
            , RewardVideoManager.getInstance()
            , DailyAdsRewardManager.getInstance()
            , DDNAManager.getInstance()
            , RewardsManager.getInstance());
        // Hands the presenter to the view, since the view receives no presenter through its
        // constructor. Without this call, clicks would have nowhere to go.
        presenter.setupDependency();
        return view;
    }
}
