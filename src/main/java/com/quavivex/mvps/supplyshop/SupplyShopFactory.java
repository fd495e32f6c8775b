/*
 * Builds the supply shop screen. It creates a view over the given scene group, attaches a
 * presenter that uses the shared manager singletons and settings, and returns the view.
 */
package com.quavivex.mvps.supplyshop;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.SupplyShopManager;

public class SupplyShopFactory {

    public SupplyShopView create(Group root, SupplyShopView.Adapter adapter){
        SupplyShopView view = new SupplyShopView(root, adapter);
        // setupDependency hands the presenter to the view, so it must run before the view's act,
        // start or click handlers, which all call the presenter.
        new SupplyShopPresenter(
                view, SupplyShopManager.getInstance(), RewardVideoManager.getInstance(), DDNAManager.getInstance(), ABTestManager.getInstance(), Configuration.settingData
        ).setupDependency();
        return view;
    }
}
