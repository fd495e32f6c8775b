/*
 * Builds the shop view together with its presenter, feeding the presenter shared manager
 * singletons and the global setting data. It then links the two so the view can reach its
 * presenter.
 */
package com.quavivex.mvps.shop;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyAdsRewardManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.RewardsManager;

public class ShopFactory {

  public ShopView createView(Group group, ShopView.Adapter adapter){
    ShopView shopView = new ShopView(group, adapter);
    ShopPresenter presenter = new ShopPresenter(shopView,
        Configuration.settingData,
        RewardVideoManager.getInstance(),
        DailyAdsRewardManager.getInstance(),
        ABTestManager.getInstance(),
        DDNAManager.getInstance(),
            RewardsManager.getInstance());
    // Without this the view holds no presenter, and only the view is returned to the caller.
    presenter.setupDependency();
    return shopView;
  }
}
